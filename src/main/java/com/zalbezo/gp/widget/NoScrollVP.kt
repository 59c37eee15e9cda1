package com.zalbezo.gp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A pager without swiping: it shows one page of its adapter at a time and only currentItem
 * (the tabs) changes the page.
 */
class NoScrollVP(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var adapter: GiftPagerAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            value?.views?.forEach { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
            currentItem = currentItem
        }

    var currentItem = 0
        set(value) {
            field = value
            for (i in 0 until childCount) getChildAt(i).visibility = if (i == value) View.VISIBLE else View.GONE
        }
}
