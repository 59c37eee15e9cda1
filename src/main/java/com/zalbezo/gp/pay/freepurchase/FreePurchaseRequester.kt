/*
 * Sends free-purchase requests for a game user and reports the results to callbacks. Each request
 * builds a JSON body, encrypts it into one form field and sends it with HttpUtils.doRequest. The
 * listener's suspend onStart fetches the result through EyouRepository and stores it in a lateinit
 * field. onResult then reads that field, so onResult depends on onStart having completed. Info
 * results are cached in shared preferences and mapped to a PayCallback dialog. Action results,
 * together with loading show and hide calls, go to a PurchaseActionCallback.
 */
package com.zalbezo.gp.pay.freepurchase

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FreePurchaseActionResultData
import com.zalbezo.gp.bean.FreePurchaseInfoResultData
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.pay.listener.PayCallback
import com.zalbezo.gp.pay.listener.PurchaseActionCallback
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject
import java.util.HashMap

class FreePurchaseRequester : FreePurchaseApi {

    private val repository: EyouRepository by lazy { EyouRepository() }
    /**
     * The listener's onStart writes these and its onResult reads them, because onResult takes no
     * arguments.
     */
    private lateinit var freePurchaseInfoResultData: FreePurchaseInfoResultData
    private lateinit var freePurchaseActionResultData: FreePurchaseActionResultData

    override fun requestInfo(
        activity: Activity, serverId: String, roleId: String, sdkUid: String,
        sku: String, callback: PayCallback
    ) {
        val json = JSONObject()
        json.put("game_id", activity.getString(R.string.zalbezo_id))
        json.put("user_id", sdkUid)
        json.put("server_id", serverId)
        json.put("role_id", roleId)
        json.put("sku", sku)
        // When no "lang" value is stored, the fallback "en-US" is sent as host_lang.
        json.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        LogUtil.d("getFreePurchaseInfo params:$json")
        // The request body is sent AES-encrypted under "payload"
        val params: HashMap<String, String> = hashMapOf("payload" to AESEncode().encrypt(json.toString()))
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFreePurchaseInfo onStart")
                freePurchaseInfoResultData = repository.getFreePurchaseInfo(params)
            }

            override fun onResult() {
                LogUtil.d("getFreePurchaseInfo onResult:$freePurchaseInfoResultData")
                // Success needs both status "1" and code "100"; any other pair goes to
                // callback.onError.
                if (freePurchaseInfoResultData.status == "1" && freePurchaseInfoResultData.code == "100") {
                    // String templates turn a null field into the text "null", so a null
                    // purchaseStatus becomes "null" and matches neither branch below.
                    val bannerUrl = "${freePurchaseInfoResultData.data.bannerUrl}"
                    val isPurchasable = "${freePurchaseInfoResultData.data.isPurchasable}"
                    val purchaseStatus = "${freePurchaseInfoResultData.data.purchaseStatus}"
                    val refundStatus = "${freePurchaseInfoResultData.data.refundStatus}"
                    val giftPackStatus = "${freePurchaseInfoResultData.data.giftPackStatus}"
                    val googleOrderId = "${freePurchaseInfoResultData.data.googleOrderId}"
                    // The fields are saved before any dialog is chosen, so the stored values match
                    // the latest response even when no dialog is shown.
                    SpUtils.putSpValue(activity, "isPurchasable", isPurchasable)
                    SpUtils.putSpValue(activity, "purchaseStatus", purchaseStatus)
                    SpUtils.putSpValue(activity, "refundStatus", refundStatus)
                    SpUtils.putSpValue(activity, "giftPackStatus", giftPackStatus)
                    SpUtils.putSpValue(activity, "googleOrderId", googleOrderId)
                    // purchaseStatus "0" with isPurchasable "0" shows the expired dialog. "0" with
                    // any other isPurchasable shows the banner. "1" shows the refund dialog. Any
                    // other value shows nothing.
                    if (purchaseStatus == "0") {
                        if (isPurchasable == "0") {
                            callback.showExpiredDialog()
                        } else {
                            callback.showBannerDialog(purchaseStatus, bannerUrl)
                        }
                    } else if (purchaseStatus == "1") {
                        callback.showRefundDialog(purchaseStatus, bannerUrl)
                    }

                } else {
                    // If message is null, the user sees the text "null".
                    callback.onError("${freePurchaseInfoResultData.message}")
                }
            }

            // When the request itself fails, nothing is shown and the PayCallback is not notified.
            override fun onError() {
            }

        }, true)
    }

    /**
     * Uses the same encrypted "payload" envelope as requestInfo but carries google_order_id and an
     * action string instead of the sku.
     */
    override fun requestAction(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        orderId: String,
        action: String,
        callback: PurchaseActionCallback
    ) {
        val json = JSONObject()
        json.put("game_id", activity.getString(R.string.zalbezo_id))
        json.put("user_id", sdkUid)
        json.put("server_id", serverId)
        json.put("role_id", roleId)
        json.put("google_order_id", orderId)
        json.put("action", action)
        json.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        LogUtil.d("getFreePurchaseAction params:$json")
        val params: HashMap<String, String> = hashMapOf("payload" to AESEncode().encrypt(json.toString()))
        // Loading is shown before dispatch, and both onResult and onError hide it, so each
        // listener outcome closes it.
        callback.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFreePurchaseAction onStart")
                freePurchaseActionResultData = repository.getFreePurchaseAction(params)
            }

            override fun onResult() {
                callback.hideLoading()
                if (freePurchaseActionResultData.status == "1" && freePurchaseActionResultData.code == "100") {
                    // The action string is passed back so the caller can tell which action
                    // finished.
                    callback.onActionSuccess(action)
                } else {
                    // A null server message reaches the callback as the text "null".
                    callback.onActionFailed(action, "${freePurchaseActionResultData.message}")
                }
            }

            override fun onError() {
                callback.hideLoading()
            }

        }, true)
    }
}
