/*
 * Loading state around the tourist bind, then success or the failure text.
 */
package com.zalbezo.gp.bind.listener

/**
 * Result of AccountOperations.touristBind.
 */
interface BindCallback {
    fun showLoading()

    fun hideLoading()

    fun onTouristBindSuccess()

    fun onTouristBindError(error: String)
}
