package com.zalbezo.gp.ext

import android.annotation.StringRes
import android.content.Context

/** Top-level form of toastShort (same JVM names as the extensions, hence its own file). */
fun toastShort(context: Context, msg: String) = context.toastShort(msg)

fun toastShort(context: Context, @StringRes resId: Int) = context.toastShort(resId)
