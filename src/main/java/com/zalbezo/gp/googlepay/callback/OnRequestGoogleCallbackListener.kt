package com.zalbezo.gp.googlepay.callback

/**
 * Result of the server verification of a Google purchase (GooglePayment.startPay).
 */
interface OnRequestGoogleCallbackListener {
    fun onRequestGoogleCallbackResult(receiptToken: String, payAccount: String)

    fun onRequestGoogleCallbackError(receiptToken: String, code: String)
}
