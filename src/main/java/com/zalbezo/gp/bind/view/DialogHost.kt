/*
 * Loading state around the password change, then success or the failure text.
 */
package com.zalbezo.gp.bind.view

/**
 * Result of AccountOperations.updatePassword.
 */
interface DialogHost {
    fun showLoading()

    fun hideLoading()

    fun onUpdateSuccess()

    fun onUpdateFail(error: String)
}
