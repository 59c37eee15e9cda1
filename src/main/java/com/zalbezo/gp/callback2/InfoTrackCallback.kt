/*
 * Receives the outcome of install tracking: success without data, or failure with a message.
 */
package com.zalbezo.gp.callback2

interface InfoTrackCallback {
    fun onSuccess()
    fun onFailure(msg: String)
}
