package com.zalbezo.gp.permission.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Stays in the game: closes the exit dialog. Clicks within interval ms of the last accepted one
 * are ignored.
 */
class PositiveClickListener(private val target: View, private val interval: Long, private val owner: ExitGameDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.getLastClickTime() > interval || target is Checkable) {
            target.setLastClickTime(currentTime)
            owner.dismiss()
        }
    }
}
