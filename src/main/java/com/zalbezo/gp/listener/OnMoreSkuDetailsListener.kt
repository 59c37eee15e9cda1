/*
 * Result of a billing SkuDetails query; the list may be null.
 */
package com.zalbezo.gp.listener

import com.android.billingclient.api.SkuDetails

interface OnMoreSkuDetailsListener {
    fun querySuccess(skuDetailsList: List<SkuDetails>?)
}
