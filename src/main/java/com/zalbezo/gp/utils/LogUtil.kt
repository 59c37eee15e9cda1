package com.zalbezo.gp.utils

import android.util.Log

/**
 * Debug log of the SDK, tag "EyouSDK". Java calls it as LogUtil.d(...).
 */
object LogUtil {
    private const val TAG = "EyouSDK"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
