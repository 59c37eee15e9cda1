package com.zalbezo.gp.bind.view

/**
 * Told when a dialog opened from the account center is gone, so the account center shows again.
 */
interface DialogCallback {
    fun onDismissed()
}
