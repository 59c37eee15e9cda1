/*
 * Sends four kinds of request to a server through HttpUtils.doRequest: one that creates an order
 * before a purchase, and three that report a receipt token. Each public method builds its fields
 * as a map or JSON object and packs them into a one-entry map under "order_info" or "payload". It
 * then hands doRequest a listener whose suspending onStart calls an EyouRepository method, and
 * whose onResult turns the reply's status, code and message into a call on the caller's callback.
 * onResult reads what onStart wrote, so the flow depends on doRequest running onStart before
 * onResult. Only startExtendedPay keeps its reply in a field of the instance.
 */
package com.zalbezo.gp.google2

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.googlepay.callback.ConsumeCallback
import com.zalbezo.gp.googlepay.callback.ExtendedPayInfo
import com.zalbezo.gp.googlepay.callback.LoginCallback
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import org.json.JSONObject

/**
 * Each request runs in two steps: onStart stores the server reply, and onResult then reads it.
 * startPay, startLogin and startSubscribe keep their reply in a variable of their own call, so
 * two of them running at once on one instance each read their own reply.
 */
class GooglePayment : SdkLauncher {
    /**
     * Built on first use and shared by all four request methods.
     */
    private val repository: EyouRepository by lazy { EyouRepository() }
    /**
     * Written by startExtendedPay's onStart and read by its onResult. Reading it before any
     * onStart has assigned it throws UninitializedPropertyAccessException. A later
     * startExtendedPay call on the same instance replaces the value.
     */
    private lateinit var googleOrderResultData: GoogleOrderResultData

    /**
     * Sends the order fields under "order_info". On the accepted branch it passes the server's
     * order id, sku and amount, plus the caller's own skuType and isConsumeOrder unchanged, to
     * onRequestGoogleOrderResult.
     */
    override fun startExtendedPay(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        cpOrderId: String,
        sku: String,
        product: String,
        amount: String,
        currency: String,
        cText: String,
        skuType: String,
        isConsumeOrder: String,
        onRequestGoogleOrderListener: ExtendedPayInfo
    ) {
        // params holds the readable fields. data holds only the string that spliceParam builds
        // from them, and data is what the repository receives.
        val params = HashMap<String, String>()
        val data = HashMap<String, String>()
        // The game id comes from the zalbezo_id string resource, not from a parameter.
        val gameId = activity.getString(R.string.zalbezo_id)
        params["game_id"] = gameId
        params["user_id"] = sdkUid
        params["server_id"] = serverId
        params["role_id"] = roleId
        params["cp_order_id"] = cpOrderId
        params["sku"] = sku
        params["product_name"] = product
        params["amount"] = amount
        params["currency"] = currency
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        params["version"] = versionName
        // Read from shared preferences under "android_device_id" with "" as the default. toString
        // also turns a stored non-string value into text.
        val androidId = SpUtils.getSpValue(activity, "android_device_id", "").toString()
        params["Ctext"] = cText
        params["hdid"] = androidId
        params["advertiserid"] = DeviceUtils.getAdvertId(activity).toString()
        val appsFlyerId: String = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params["appsflyer_id"] = appsFlyerId
        // Falls back to "en-US" when no "lang" preference is stored.
        val language = SpUtils.getSpValue(activity, "lang", "en-US").toString()
        params["host_lang"] = language
        data["order_info"] = StringUtils.spliceParam(params).toString()
        // The first log shows the plain fields. The second shows the packed "order_info" map that
        // is actually sent.
        LogUtil.d("getGoogleOrder params:$params")
        LogUtil.d("getGoogleOrder params encrypt:$data")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getGoogleOrder onStart")
                googleOrderResultData = repository.getGoogleOrder(data)
            }

            override fun onResult() {
                LogUtil.d("getGoogleOrder onResult:$googleOrderResultData")
                // The result callback is reached only by status "1" together with code "100". For
                // example, status "1" with code "200", or status "0" with any code, both go to
                // onRequestGoogleOrderError with the server's message.
                if (googleOrderResultData.status == "1") {
                    when (googleOrderResultData.code) {
                        "100" -> {
                            // The safe call makes a missing data object give the text "null" for
                            // all three values rather than throwing.
                            val eyOrderId = googleOrderResultData.data?.eyOrderId.toString()
                            val orderSku = googleOrderResultData.data?.sku.toString()
                            // The server's amount, for example "4.99".
                            val orderAmount = googleOrderResultData.data?.amount.toString()
                            onRequestGoogleOrderListener.onRequestGoogleOrderResult(
                                eyOrderId,
                                orderSku,
                                orderAmount,
                                skuType,
                                isConsumeOrder
                            )
                        }

                        else -> {
                            onRequestGoogleOrderListener.onRequestGoogleOrderError(googleOrderResultData.message.toString())
                        }
                    }
                } else {
                    onRequestGoogleOrderListener.onRequestGoogleOrderError(googleOrderResultData.message.toString())
                }
            }

            // When the request fails, the caller's listener receives neither callback.
            override fun onError() {

            }
        }, true)
    }

    /**
     * Reports a receipt token for an order under "order_info". payAccount is never sent. It is
     * only handed back through onRequestGoogleCallbackResult on the accepted branch.
     */
    override fun startPay(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String,
        payAccountRegion: String,
        payAccount: String,
        payCurrency: String,
        onRequestGoogleCallbackListener: OnRequestGoogleCallbackListener
    ) {
        val params = HashMap<String, String>()
        val data = HashMap<String, String>()
        params["package_name"] = packageName
        params["receipt_token"] = receiptToken
        params["pay_account_region"] = payAccountRegion
        params["ey_order_id"] = orderId
        params["pay_currency"] = payCurrency
        params["advertiserid"] = DeviceUtils.getAdvertId(activity).toString()
        val appsFlyerId: String = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params["appsflyer_id"] = appsFlyerId
        val language = SpUtils.getSpValue(activity, "lang", "en-US").toString()
        params["host_lang"] = language
        val intercept = StringUtils.spliceParam(params).toString()
        data["order_info"] = intercept
        LogUtil.d("getGoogleCallBack params:$params")
        // This local is captured by the listener below, so each startPay call reads only its own
        // reply.
        lateinit var googleCallbackResultData: GoogleCallbackResultData
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getGoogleCallBack onStart")
                googleCallbackResultData = repository.getGoogleCallBack(data)
            }

            override fun onResult() {
                LogUtil.d("getGoogleCallBack onResult:$googleCallbackResultData")
                if (googleCallbackResultData.status == "1") {
                    // Status "1" with code "100" gives the result callback, and every other pair
                    // passes the server's code as text. For example, status "0" with code "300"
                    // calls onRequestGoogleCallbackError(receiptToken, "300").
                    when (googleCallbackResultData.code) {
                        "100" -> {
                            onRequestGoogleCallbackListener.onRequestGoogleCallbackResult(receiptToken, payAccount)
                        }

                        else -> {
                            val code = googleCallbackResultData.code.toString()
                            onRequestGoogleCallbackListener.onRequestGoogleCallbackError(receiptToken, code)
                        }
                    }
                } else {
                    val code = googleCallbackResultData.code.toString()
                    onRequestGoogleCallbackListener.onRequestGoogleCallbackError(receiptToken, code)
                }
            }

            // Of the four onError handlers, only this one reaches its callback. It passes the
            // network_error_text resource where a server code would otherwise go.
            override fun onError() {
                // No code came back: the purchase is left unconsumed, to be verified again.
                onRequestGoogleCallbackListener.onRequestGoogleCallbackError(receiptToken, activity.getString(R.string.network_error_text))
            }
        }, true)
    }

    /**
     * Sends the order id, package name and receipt token as JSON text under "payload", passed
     * through AESEncode().encrypt. It is the only request here that passes false as doRequest's
     * last argument.
     */
    override fun startLogin(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String,
        onRequestPayBackCallbackListener: LoginCallback
    ) {
        // A JSONObject is used instead of a map, so the text that is encrypted is the JSON form of
        // these three fields.
        val params = JSONObject()
        params.put("ey_order_id", orderId)
        params.put("package_name", packageName)
        params.put("receipt_token", receiptToken)
        LogUtil.d("getPayBackCallBack params:$params")
        val data = HashMap<String, String>()
        val encrypt = AESEncode().encrypt(params.toString())
        data["payload"] = encrypt
        lateinit var googleCallbackResultData: GoogleCallbackResultData
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getPayBackCallBack onStart")
                googleCallbackResultData = repository.getPayBackCallBack(data)
            }

            override fun onResult() {
                LogUtil.d("getPayBackCallBack onResult:$googleCallbackResultData")
                if (googleCallbackResultData.status == "1") {
                    // Same mapping as startPay. Only status "1" with code "100" calls
                    // onRequestLoginCallbackResult, and anything else passes the code text to
                    // onRequestLoginCallbackError.
                    when (googleCallbackResultData.code) {
                        "100" -> {
                            onRequestPayBackCallbackListener.onRequestLoginCallbackResult(receiptToken)
                        }

                        else -> {
                            val code = googleCallbackResultData.code.toString()
                            onRequestPayBackCallbackListener.onRequestLoginCallbackError(receiptToken, code)
                        }
                    }
                } else {
                    val code = googleCallbackResultData.code.toString()
                    onRequestPayBackCallbackListener.onRequestLoginCallbackError(receiptToken, code)
                }
            }

            // When the request fails, neither LoginCallback method is called.
            override fun onError() {

            }
        }, false)
    }

    /**
     * Sends player, sku and receipt fields as an encrypted "payload". Unlike the other three
     * methods, it decides the outcome from status alone and never looks at code.
     */
    override fun startSubscribe(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        packageName: String,
        sku: String,
        receiptToken: String,
        onRequestGooglePreOrderCallbackListener: ConsumeCallback
    ) {
        //获取游戏id
        val gameId = activity.getString(R.string.zalbezo_id)
        val params = JSONObject()
        params.put("game_id", gameId)
        params.put("user_id", sdkUid)
        params.put("server_id", serverId)
        params.put("role_id", roleId)
        params.put("sku", sku)
        params.put("package_name", packageName)
        params.put("receipt_token", receiptToken)
        LogUtil.d("getGooglePreOrderReward params:$params")
        val data = HashMap<String, String>()
        // JSONObject.toString yields compact text with no surrounding whitespace, so trim leaves
        // it as it is before encryption.
        val encrypt = AESEncode().encrypt(params.toString().trim())
        data["payload"] = encrypt
        lateinit var googleCallbackResultData: GoogleCallbackResultData
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getGooglePreOrderReward onStart")
                googleCallbackResultData = repository.getGooglePreOrderReward(data)
            }

            override fun onResult() {
                LogUtil.d("getGooglePreOrderReward onResult:$googleCallbackResultData")
                // Status "1" gives the result callback with any code. Any other status sends code
                // and message joined by a colon. For example, code "300" with message "fail" gives
                // "300:fail", and a null message gives "300:null".
                if (googleCallbackResultData.status == "1") {
                    onRequestGooglePreOrderCallbackListener.onRequestConsumeCallbackResult(receiptToken)
                } else {
                    val code = googleCallbackResultData.code.toString()
                    val message = googleCallbackResultData.message.toString()
                    onRequestGooglePreOrderCallbackListener.onRequestConsumeCallbackError("$code:$message")
                }
            }

            // When the request fails, neither ConsumeCallback method is called.
            override fun onError() {

            }
        }, true)
    }

}
