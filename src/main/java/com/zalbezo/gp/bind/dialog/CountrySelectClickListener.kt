/*
 * Opens the country picker for UpdatePwdDialog's activity, and drops clicks that come closer than
 * interval ms on the same target.
 */
package com.zalbezo.gp.bind.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.countrydialog.CountrySelectDialog
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Country row of UpdatePwdDialog: opens the country picker, whose pick goes to CountryPickListener.
 */
class CountrySelectClickListener(
    private val target: View,
    private val interval: Long,
    private val owner: UpdatePwdDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        // For example, with interval 1000, two clicks 800 ms apart run only the first, unless
        // target is Checkable.
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            // Only the constructor is called, and the instance is not kept; owner receives the
            // pick through a new CountryPickListener.
            CountrySelectDialog(owner.activity, CountryPickListener(owner))
        }
    }
}
