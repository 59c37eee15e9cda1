package com.zalbezo.gp.googlepay.callback

/**
 * Result of the server verification of a pre-registration reward (GooglePayment.startSubscribe).
 */
interface ConsumeCallback {
    fun onRequestConsumeCallbackResult(receiptToken: String)

    fun onRequestConsumeCallbackError(error: String)
}
