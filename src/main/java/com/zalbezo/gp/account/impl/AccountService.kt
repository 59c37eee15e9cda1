package com.zalbezo.gp.account.impl

import android.app.Activity
import com.zalbezo.gp.account.callback.LoginCallback
import com.zalbezo.gp.register.contract.callback.RegisterCallback

/**
 * Requests of the customer-service entry: the IM token and the registration of an account for a
 * player who has none.
 */
interface AccountService {
    fun requestCustomerToken(
        activity: Activity, serverId: String, roleId: String, sdkUid: String,
        callback: LoginCallback
    )

    fun eyouRegister(
        activity: Activity, username: String, pwd: String, email: String,
        callback: RegisterCallback
    )
}
