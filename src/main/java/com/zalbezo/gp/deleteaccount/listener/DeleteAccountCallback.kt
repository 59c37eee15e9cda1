package com.zalbezo.gp.deleteaccount.listener

/**
 * Loading and result calls of the delete-account request.
 */
interface DeleteAccountCallback {
    fun showLoading()
    fun hideLoading()
    fun onSuccess()
    fun onError(error: String)
}
