/*
 * Negative button of the exit dialog, with a click debounce kept per view.
 */
package com.zalbezo.gp.permission.dialog

import android.os.Process
import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Leaves the game: closes the dialog, finishes the activity and ends the process.
 */
class NegativeClickListener(private val target: View, private val interval: Long, private val owner: ExitGameDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // A click passes when more than interval ms have passed since the last accepted click, and
        // always passes for Checkable views; example: interval 500, last 1000, now 1400 is
        // ignored.
        if (currentTime - target.getLastClickTime() > interval || target is Checkable) {
            target.setLastClickTime(currentTime)
            owner.dismiss()
            owner.getActivity().finish()
            // Runs last, after finish, and ends this app's own process.
            Process.killProcess(Process.myPid())
        }
    }
}
