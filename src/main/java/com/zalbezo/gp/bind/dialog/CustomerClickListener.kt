/*
 * Opens customer service for the account center's role through the shared GameLoginPresenter, and
 * drops repeat clicks that come within interval ms.
 */
package com.zalbezo.gp.bind.dialog

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.account2.GameLoginPresenter
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Customer-service row of the account center: opens the IM page for this role.
 */
class CustomerClickListener(
    private val target: View,
    private val interval: Long,
    private val owner: AccountDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        if (current - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, current)
            // serverId, roleId and sdkUid are read from owner when the click happens, so the
            // values held at that moment are the ones sent.
            GameLoginPresenter.getInstance(owner.activity)
                .openCustomerService(owner.serverId, owner.roleId, owner.sdkUid)
        }
    }
}
