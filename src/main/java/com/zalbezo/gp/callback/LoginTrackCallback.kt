/*
 * Receives login-tracking results, plus a signal to hide a loading indicator.
 */
package com.zalbezo.gp.callback

interface LoginTrackCallback {
    fun onTrackFailure(msg: String)
    fun hideLoading()
    fun onTrackSuccess()
}
