/*
 * Loading state around the phone bind, then success or the failure text.
 */
package com.zalbezo.gp.bind.view

/**
 * Result of AccountOperations.bindPhone.
 */
interface BaseView {
    fun showLoading()

    fun hideLoading()

    fun onBindSuccess()

    fun onBindFail(error: String)
}
