/*
 * Registers a new account. register checks the input, builds the request parameters and runs the
 * call through HttpUtils.doRequest. The listener's suspend onStart fetches the server's answer
 * into the shared result field, and onResult then reads it and hands it to handleRegisterResult,
 * so onStart must finish before onResult runs. On success, handleRegisterResult stores the
 * credentials in preferences; otherwise it maps the error code to a localized message.
 */
package com.zalbezo.gp.register

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.ui.register.contract.RegisterCallback
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class RegisterPresenterImpl : RegisterPresenter {
    private val repository by lazy { EyouRepository.instance }

    /**
     * Written by onStart and read by onResult; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var result: EyouRegResultData

    override fun register(activity: Activity, username: String, pwd: String, email: String, onRequestRegisterListener: RegisterCallback) {
        // A null or empty username or password fails at once, without a request; email is not
        // checked here and may be sent empty.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            val msg = activity.getString(R.string.username_password_uncomplete_text)
            onRequestRegisterListener.onRegisterFailure(msg)
            return
        }
        val params = hashMapOf<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = username
        params["Password"] = pwd
        params["Email"] = email
        params["Os"] = "1"
        params["reg_type"] = "0"
        // If these helpers return null, toString() sends the text "null" instead of failing.
        params["android_id"] = DeviceUtils.getSettingId(activity).toString()
        params["advertiserid"] = DeviceUtils.getAdvertId(activity).toString()
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
        // Password and client secret are kept out of the log
        LogUtil.d("eyouRegister params:${params.filterKeys { it != "Password" && it != "Client_secret" }}")
        // The loading indicator shown here is hidden again in both onResult and onError.
        onRequestRegisterListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouRegister onStart")
                result = repository.registerForEyou(params)
            }

            override fun onResult() {
                LogUtil.d("eyouRegister onResult:$result")
                onRequestRegisterListener.hideLoading()
                handleRegisterResult(activity, username, pwd, result, onRequestRegisterListener)
            }

            // Only the indicator is hidden; no failure message reaches the callback on this path.
            override fun onError() {
                onRequestRegisterListener.hideLoading()
            }
        }, true)
    }


    private fun handleRegisterResult(
        activity: Activity,
        username: String,
        password: String,
        data: EyouRegResultData,
        callback: RegisterCallback
    ) {
        // Success needs both fields. For example, code "100" with status "0" falls to the else
        // branch, which has no "100" case, so the server's msg is reported.
        if (data.code == "100" && data.status == "1") {
            callback.onRegisterSuccess(data.uid.toString())
            // These writes run after onRegisterSuccess returns, so the callback still sees the
            // previously stored values; the password is stored through AESEncode().encrypt rather
            // than as typed.
            SpUtils.putSpValue(activity, "userId", data.uid.toString())
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
            SpUtils.putSpValue(activity, "istour", "0")
        } else {
            when (data.code) {
                "103" -> callback.onRegisterFailure(activity.getString(R.string.password_verification_failure_text))
                "105" -> callback.onRegisterFailure(activity.getString(R.string.email_verification_failure_text))
                "101" -> callback.onRegisterFailure(activity.getString(R.string.username_verification_failure_text))
                "102" -> callback.onRegisterFailure(activity.getString(R.string.program_error_text))
                "401" -> callback.onRegisterFailure(activity.getString(R.string.username_already_exists_text))
                else -> callback.onRegisterFailure(data.msg.toString())
            }
        }
    }

}
