package com.zalbezo.gp.ext

import android.annotation.StringRes
import android.content.Context
import android.widget.Toast

/** A short toast. The top-level forms toastShort(context, ...) are in Toasts.kt. */
fun Context.toastShort(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.toastShort(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
