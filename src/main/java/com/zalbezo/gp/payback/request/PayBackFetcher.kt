/*
 * Fetches the refunded orders for one sdkUid and reports them through PayBackListCallback.
 */
package com.zalbezo.gp.payback.request

import android.app.Activity
import com.zalbezo.gp.payback.callback.PayBackListCallback

interface PayBackFetcher {
    fun fetchPayBackList(activity: Activity, sdkUid: String, listener: PayBackListCallback)
}
