package com.zalbezo.gp.googlepay.callback

/**
 * Result of the server order created before a Google purchase (GooglePayment.startExtendedPay).
 */
interface ExtendedPayInfo {
    fun onRequestGoogleOrderResult(eyOrderId: String, sku: String, amount: String, skuType: String, isConsumeOrder: String)

    fun onRequestGoogleOrderError(msg: String)
}
