package com.zalbezo.gp.ext

import android.view.View

/** Shows the view. The top-level forms visible(view)/gone(view) are in Views.kt. */
fun View.visible() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space. */
fun View.gone() {
    visibility = View.GONE
}
