package com.zalbezo.gp.pay.listener

/**
 * Progress and result of a free-purchase action ("1" refund, "2" gift back).
 */
interface PurchaseActionCallback {
    fun showLoading()

    fun hideLoading()

    fun onActionSuccess(action: String)

    fun onActionFailed(action: String, error: String)
}
