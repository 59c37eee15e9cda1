package com.zalbezo.gp.deleteaccount.listener

/**
 * Told when the user backs out of the next step of account deletion.
 */
interface OnConfirmListener {
    fun onCancel()
}
