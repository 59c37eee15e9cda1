package com.zalbezo.gp.utils

object ButtonUtil {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    /** True when called again within 500 ms of the last call that passed. */
    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        if (timeD in 0 until INTERVAL) {
            return true
        }
        lastClickTime = time
        return false
    }
}
