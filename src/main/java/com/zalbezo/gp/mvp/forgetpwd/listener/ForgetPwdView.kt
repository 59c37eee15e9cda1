/*
 * Loading state around the forgotten-password request, then success or the error text.
 */
package com.zalbezo.gp.mvp.forgetpwd.listener

interface ForgetPwdView {
    fun showLoading()
    fun hideLoading()
    fun showSuccess()
    fun showError(error: String)
}
