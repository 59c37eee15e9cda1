package com.zalbezo.gp.widget

import android.app.Activity
import android.view.View

/**
 * The gift centre's pages in tab order, for NoScrollVP.
 */
class GiftPagerAdapter(activity: Activity) {
    val views = mutableListOf<View>()

    fun add(view: View) {
        views.add(view)
    }
}
