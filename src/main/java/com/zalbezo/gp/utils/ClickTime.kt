package com.zalbezo.gp.utils

import android.view.View
import com.zalbezo.eyousdklib.R

/*
 * Time of a view's last accepted click, kept as a view tag (R.id.tag_last_click_time).
 * The three forms the code calls all read and write this one value: the top-level functions
 * here, the View extension functions (ClickTimeExt.kt) and the View.lastClickTime property
 * (LastClickTime.kt); they sit in separate files because their JVM names are the same.
 */

internal fun readClickTime(view: View): Long = view.getTag(R.id.tag_last_click_time) as? Long ?: 0L

internal fun writeClickTime(view: View, time: Long) = view.setTag(R.id.tag_last_click_time, time)

fun getLastClickTime(view: View): Long = readClickTime(view)

fun setLastClickTime(view: View, time: Long) = writeClickTime(view, time)
