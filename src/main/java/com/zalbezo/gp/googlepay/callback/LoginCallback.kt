package com.zalbezo.gp.googlepay.callback

/**
 * Result of the server verification of a refund re-payment (GooglePayment.startLogin).
 */
interface LoginCallback {
    fun onRequestLoginCallbackResult(receiptToken: String)

    fun onRequestLoginCallbackError(receiptToken: String, code: String)
}
