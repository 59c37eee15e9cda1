package com.zalbezo.gp.bind.listener

/**
 * Result of AccountOperations.checkBindPhone, with the type the request was made for:
 * onBind when a phone is already bound, onUnBind when none is.
 */
interface AccountActionListener {
    fun showLoading()

    fun hideLoading()

    fun onBind(type: String)

    fun onUnBind(type: String)

    fun onError(error: String)
}
