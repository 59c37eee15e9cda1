/*
 * SdkButtons.handleHide passes one to FloatHideDialog; onConfirm removes the ball, and onCancel
 * does nothing.
 */
package com.zalbezo.gp.bind.listener

interface FloatHideListener {
    fun onConfirm()

    fun onCancel()
}
