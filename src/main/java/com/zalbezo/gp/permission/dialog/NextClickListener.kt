/*
 * Debounced handler that starts the permission request from the permission dialog.
 */
package com.zalbezo.gp.permission.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * The permission screen's next button: asks the platform for the permissions.
 */
class NextClickListener(private val target: View, private val interval: Long, private val owner: PermissionDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // The first click passes, and so does any click after interval ms; Checkable targets skip
        // the check.
        if (currentTime - target.getLastClickTime() > interval || target is Checkable) {
            // Stored before startRequest, so a second tap within interval is dropped.
            target.setLastClickTime(currentTime)
            owner.startRequest()
        }
    }
}
