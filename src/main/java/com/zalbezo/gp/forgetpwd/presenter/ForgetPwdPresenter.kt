/*
 * Sends a forgotten-password request for username and email and reports the result through
 * forgetPwdView.
 */
package com.zalbezo.gp.forgetpwd.presenter

import android.app.Activity
import com.zalbezo.gp.mvp.forgetpwd.listener.ForgetPwdView

interface ForgetPwdPresenter {
    fun sendForgetPwd(activity: Activity, username: String, email: String, forgetPwdView: ForgetPwdView)
}
