/*
 * Dismisses the dialog of FbShareDialog on click, and drops repeat clicks on target that come
 * within interval ms.
 */
package com.zalbezo.gp.bind.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Close button of FbShareDialog.
 */
class CloseClickListener(
    private val target: View,
    private val interval: Long,
    private val owner: FbShareDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        // A Checkable target always passes the check; any other target needs more than interval ms
        // since the last accepted click on it.
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            owner.dialog.dismiss()
        }
    }
}
