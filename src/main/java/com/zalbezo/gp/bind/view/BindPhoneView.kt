package com.zalbezo.gp.bind.view

/**
 * Result of AccountOperations.getPhoneCode: the token of the code sent, or the server's message.
 */
interface BindPhoneView {
    fun showLoading()

    fun hideLoading()

    fun onCodeSent(token: String)

    fun onError(error: String)
}
