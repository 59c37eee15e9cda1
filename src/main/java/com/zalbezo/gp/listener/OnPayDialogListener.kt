/*
 * Told through onclose when a pay dialog closes.
 */
package com.zalbezo.gp.listener

interface OnPayDialogListener {
    fun onclose()
}
