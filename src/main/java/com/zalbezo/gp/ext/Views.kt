package com.zalbezo.gp.ext

import android.view.View

/** Top-level form of visible/gone (same JVM names as the extensions, hence its own file). */
fun visible(view: View) = view.visible()

fun gone(view: View) = view.gone()
