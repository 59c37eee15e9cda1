package com.zalbezo.gp.activeinfo.service

import android.app.Activity
import com.zalbezo.gp.activeinfo.callback.ActiveInfoCallback

/**
 * Asks the server for the role's service flags.
 */
interface ActiveInfoRequester {
    fun request(activity: Activity, serverId: String, roleId: String, sdkUid: String, callback: ActiveInfoCallback)
}
