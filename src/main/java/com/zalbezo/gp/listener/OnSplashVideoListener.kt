/*
 * Called when the splash video completes, with no arguments.
 */
package com.zalbezo.gp.listener

interface OnSplashVideoListener {
    fun onCompletion()
}
