/*
 * Login progress, then success with the login type and user id, or an error.
 */
package com.zalbezo.gp.callback

interface AuthListener {
    fun showLoading()
    fun hideLoading()
    fun onLoginSuccess(loginType: String, userId: String)
    fun onLoginFailure(error: String)
}
