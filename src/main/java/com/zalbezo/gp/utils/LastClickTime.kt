package com.zalbezo.gp.utils

import android.view.View

/** Property form of the last-click time (see ClickTime.kt). */
var View.lastClickTime: Long
    get() = readClickTime(this)
    set(value) = writeClickTime(this, value)
