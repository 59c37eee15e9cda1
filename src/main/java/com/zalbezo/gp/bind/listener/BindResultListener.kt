/*
 * Loading state around the Eyou account bind, then success or the failure text.
 */
package com.zalbezo.gp.bind.listener

/**
 * Result of AccountOperations.eyouAccountBind.
 */
interface BindResultListener {
    fun showLoading()

    fun hideLoading()

    fun onBindSuccess()

    fun onBindError(error: String)
}
