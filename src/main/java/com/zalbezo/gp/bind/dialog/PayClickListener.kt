/*
 * Starts MorePayActivity from the account center with the role's ids as intent extras, and ignores
 * clicks that come closer than interval ms on target.
 */
package com.zalbezo.gp.bind.dialog

import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Pay row of the account center: opens the web store with this role's ids.
 */
class PayClickListener(
    private val target: View,
    private val interval: Long,
    private val owner: AccountDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            val intent = Intent(owner.activity, MorePayActivity::class.java)
            // Extras are looked up by key string, so these names must match the keys the started
            // activity reads.
            intent.putExtra("roleId", owner.roleId)
            intent.putExtra("serverId", owner.serverId)
            intent.putExtra("sdkUid", owner.sdkUid)
            // cText is always empty for a pay started from this row.
            intent.putExtra("cText", "")
            // The activity is started from owner.activity, so it opens in that activity's task.
            owner.activity.startActivity(intent)
        }
    }
}
