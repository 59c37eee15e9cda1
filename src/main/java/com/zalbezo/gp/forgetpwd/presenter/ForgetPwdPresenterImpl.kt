/*
 * Validates the forgot-password form and, if it passes, sends the username, email, game id and
 * stored language to the repository through HttpUtils. The reply then becomes a success or error
 * call on the ForgetPwdView. sendForgetPwd stops at the first failing check and shows its
 * localized message without making any request. The reply is kept in a field between the onStart
 * and onResult callbacks, and handleResult maps it to the view.
 */
package com.zalbezo.gp.forgetpwd.presenter

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.mvp.forgetpwd.listener.ForgetPwdView
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class ForgetPwdPresenterImpl : ForgetPwdPresenter {

    private val repository by lazy { EyouRepository.instance }
    /**
     * Written in onStart and read in onResult; because it is lateinit, reading it before onStart
     * has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var result: EyouForgetPwdResultData

    override fun sendForgetPwd(
        activity: Activity,
        username: String,
        email: String,
        forgetPwdView: ForgetPwdView
    ) {
        // Checks run in order and only the first failure is reported: for example, an empty
        // username together with a badly formed email shows only the username message.
        when {
            StringUtils.isNullOrEmpty(username) -> {
                val message = activity.getString(R.string.account_username_input_text)
                forgetPwdView.showError(message)
                return
            }

            StringUtils.isNullOrEmpty(email) -> {
                val message = activity.getString(R.string.email_uncomplete_text)
                forgetPwdView.showError(message)
                return
            }

            !StringUtils.isEmail(email) -> {
                val message = activity.getString(R.string.email_verification_failure_text)
                forgetPwdView.showError(message)
                return
            }

            else -> {
                val params = HashMap<String, String>().apply {
                    put("username", username)
                    put("email", email)
                    put("game_id", activity.getString(R.string.zalbezo_id))
                    // "en-US" is the default handed to SpUtils for when no language value is
                    // stored under "lang".
                    put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
                }
                LogUtil.d("forgetPwd params:$params")
                // Loading is hidden again in onResult or in onError, depending on which callback
                // HttpUtils invokes.
                forgetPwdView.showLoading()
                HttpUtils.doRequest(activity, object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("forgetPwd onStart")
                        // The suspend call's reply is kept in the field so that onResult, which
                        // takes no arguments, can read it.
                        result = repository.forgetPwd(params)
                    }

                    override fun onResult() {
                        LogUtil.d("forgetPwd onResult:$result")
                        forgetPwdView.hideLoading()
                        handleResult(activity, result, forgetPwdView)
                    }

                    override fun onError() {
                        forgetPwdView.hideLoading()
                    }

                }, true)
            }
        }
    }

    private fun handleResult(
        activity: Activity,
        result: EyouForgetPwdResultData,
        forgetPwdView: ForgetPwdView
    ) {
        // Success needs both status "1" and code "100"; status "1" with any other code still goes
        // to the error branch.
        if (result.status == "1" && result.code == "100") {
            forgetPwdView.showSuccess()
        } else {
            // Known server error codes get a localized message, others show the server's text
            when (result.code) {
                "308" -> {
                    val message = activity.getString(R.string.email_error_code_303_text)
                    forgetPwdView.showError(message)
                }
                "310" -> {
                    val message = activity.getString(R.string.email_error_code_307_text)
                    forgetPwdView.showError(message)
                }
                else -> {
                    val message = result.msg.toString()
                    forgetPwdView.showError(message)
                }
            }
        }
    }
}
