package com.zalbezo.gp.bind.dialog

import com.zalbezo.gp.bind.view.DialogCallback

/**
 * Shows the account center again once the BindPhoneDialog opened after the unbound prompt is gone.
 */
class AccountDialogUnbindCallback(private val owner: AccountDialog) : DialogCallback {
    override fun onDismissed() {
        owner.dialog.show()
    }
}
