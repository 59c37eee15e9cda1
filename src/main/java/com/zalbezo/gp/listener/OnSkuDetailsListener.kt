/*
 * Receives a SKU's price as one string, on success only.
 */
package com.zalbezo.gp.listener

interface OnSkuDetailsListener {
    fun onSuccess(price: String)
}
