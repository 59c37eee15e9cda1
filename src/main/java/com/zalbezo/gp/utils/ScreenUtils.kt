/*
 * Reads orientation and pixel width from the context's resources on each call, so results follow
 * the current configuration.
 */
package com.zalbezo.gp.utils

import android.content.Context
import android.content.res.Configuration

/**
 * Stateless helpers; the context only supplies resources, so an Activity or the Application both
 * work, though only an Activity context is sure to reflect that window's configuration.
 */
object ScreenUtils {
    /** True in landscape. */
    fun isScreenChange(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Screen width in pixels. */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
