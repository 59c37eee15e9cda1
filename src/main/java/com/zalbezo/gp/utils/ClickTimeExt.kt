package com.zalbezo.gp.utils

import android.view.View

/** Extension form of the last-click time (see ClickTime.kt). */
fun View.getLastClickTime(): Long = readClickTime(this)

fun View.setLastClickTime(time: Long) = writeClickTime(this, time)
