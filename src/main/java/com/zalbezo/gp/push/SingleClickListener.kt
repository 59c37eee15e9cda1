/*
 * Closes the alarm screen activity on a debounced tap.
 */
package com.zalbezo.gp.push

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * A tap on the alarm screen closes it.
 */
class SingleClickListener(private val target: View, private val interval: Long, private val owner: AlarmScreenActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Taps within interval ms of the last accepted tap are ignored unless the view is
        // Checkable.
        if (currentTime - target.getLastClickTime() > interval || target is Checkable) {
            target.setLastClickTime(currentTime)
            owner.finish()
        }
    }
}
