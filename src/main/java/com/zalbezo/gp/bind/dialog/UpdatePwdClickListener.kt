package com.zalbezo.gp.bind.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Change-password row of the account center: the password is changed through the bound phone, so
 * it first asks the server whether a phone is bound (type "1").
 */
class UpdatePwdClickListener(
    private val target: View,
    private val interval: Long,
    private val owner: AccountDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            owner.presenter.checkBindPhone(
                owner.activity, owner.serverId, owner.roleId, owner.sdkUid, owner.typeYes, owner
            )
        }
    }
}
