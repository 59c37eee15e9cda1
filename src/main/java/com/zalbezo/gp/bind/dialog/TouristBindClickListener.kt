package com.zalbezo.gp.bind.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Bind button of TouristBindDialog: a tourist account (bindType "1") is turned into a named
 * account, any other account gets an Eyou account bound.
 */
class TouristBindClickListener(
    private val target: View,
    private val interval: Long,
    private val owner: TouristBindDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            if (owner.bindType == "1") {
                owner.submitTouristBind()
            } else {
                owner.submitEyouAccountBind()
            }
        }
    }
}
