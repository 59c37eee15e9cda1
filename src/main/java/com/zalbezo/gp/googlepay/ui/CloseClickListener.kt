/*
 * Closes MorePayActivity from a view click and ignores repeat clicks that come within interval
 * milliseconds of the last accepted one.
 */
package com.zalbezo.gp.googlepay.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

class CloseClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: MorePayActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current: Long = System.currentTimeMillis()
        // The stored time belongs to target, not to the clicked view, and Checkable targets skip
        // the interval check.
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            activity.finish()
            activity.mWebView.reload()
            activity.mWebView.removeAllViews()
            activity.mWebView.destroy()
        }
    }
}
