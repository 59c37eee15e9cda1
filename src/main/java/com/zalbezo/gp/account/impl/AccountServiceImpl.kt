/*
 * Requests a customer-service token and registers new accounts by sending parameter maps through
 * HttpUtils.doRequest. Each request passes a listener whose suspending onStart fetches through the
 * shared repository and stores the reply in a lateinit field, which onResult then reads. A reply
 * counts as success only when code is "100" and status is "1". Every other outcome is reported to
 * the caller's callback as a failure.
 */
package com.zalbezo.gp.account.impl

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account.callback.LoginCallback
import com.zalbezo.gp.bean.CustomerTokenData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.register.contract.callback.RegisterCallback
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class AccountServiceImpl : AccountService {

    /**
     * Created on first use and then shared by both requests made through this instance.
     */
    private val repository by lazy { EyouRepository() }

    /**
     * Assigned in the token listener's onStart and read in its onResult; reading it before any
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var customerTokenData: CustomerTokenData

    /**
     * Follows the same pattern as customerTokenData, but for the registration listener.
     */
    private lateinit var eyouRegResultData: EyouRegResultData

    override fun requestCustomerToken(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        callback: LoginCallback
    ) {
        // Request time in whole seconds: for example, 1700000000123 ms becomes "1700000000". This
        // same string is used both in the signature source and in the rtime parameter, so the two
        // always agree.
        val rtime = (System.currentTimeMillis() / 1000).toString()
        val androidId = DeviceUtils.getAndroidId(activity)
        val params = hashMapOf<String, String>()
        // Joins game id, device id, role, time, server and user in exactly this order, then a
        // trailing constant. Reordering the parts changes the MD5, and the sign would then no
        // longer match the fields sent.
        val sourceStr = activity.getString(R.string.zalbezo_id) +
                androidId +
                roleId +
                rtime +
                serverId +
                sdkUid +
                "YOUR_SIGN_SECRET_KEY"
        params["userid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["hdinfo"] = androidId.toString()
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["rtime"] = rtime
        params["sign"] = MD5Utils.md5Sign(sourceStr)
        // Uses the language saved in preferences, or "en-US" when none has been saved.
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()

        LogUtil.d("getCustomerToken params:${params}")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getCustomerToken onStart")
                // Overwrites the field on each call, so a later request replaces the stored result
                // of an earlier one.
                customerTokenData = repository.getCustomerToken(params)
            }

            override fun onResult() {
                LogUtil.d("getCustomerToken onResult:${customerTokenData}")
                // Both checks must pass; for example, code "100" with status "0" falls through to
                // onLoginFailed.
                if (customerTokenData.code == "100") {
                    if (customerTokenData.status == "1") {
                        callback.onTokenReceived(customerTokenData.token.toString())
                        return
                    }
                }
                callback.onLoginFailed()
            }

            // A request failure produces the same onLoginFailed as a rejected reply, so the
            // callback cannot tell the two apart.
            override fun onError() {
                callback.onLoginFailed()
            }
        }, true)
    }

    override fun eyouRegister(
        activity: Activity,
        username: String,
        pwd: String,
        email: String,
        callback: RegisterCallback
    ) {
        //判断是否为空
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            callback.onError(activity.getString(R.string.username_password_uncomplete_text))
            return
        }

        val params = hashMapOf<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = username
        params["Password"] = pwd
        params["Email"] = email
        params["Os"] = "1"
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()

        // Logs every parameter except Password and Client_secret.
        LogUtil.d("eyouRegister params:${params.filterKeys { it != "Password" && it != "Client_secret" }}")
        // The listener calls onLoginFinish first in both onResult and onError, so each start is
        // paired with one finish.
        callback.onLoginStart()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouRegister onStart")
                eyouRegResultData = repository.registerForEyou(params)
            }

            override fun onResult() {
                LogUtil.d("eyouRegister onResult:${eyouRegResultData}")
                callback.onLoginFinish()
                if (eyouRegResultData.code == "100") {
                    if (eyouRegResultData.status == "1") {
                        callback.bindUserId(eyouRegResultData.uid.toString())
                        return
                    }
                }
                // On rejection, the server's code string is passed as the error text, whereas
                // onError passes a localized network error message.
                callback.onError(eyouRegResultData.code.toString())
            }

            override fun onError() {
                callback.onLoginFinish()
                callback.onError(activity.getString(R.string.network_error_text))
            }
        }, true)
    }
}
