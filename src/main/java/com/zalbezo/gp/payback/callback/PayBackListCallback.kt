package com.zalbezo.gp.payback.callback

import com.zalbezo.gp.bean.PayBackListResultItem

/**
 * Result of the refunded-orders list request.
 */
interface PayBackListCallback {
    fun onSuccess(data: MutableList<PayBackListResultItem>, limitTime: String)

    fun onError(message: String)
}
