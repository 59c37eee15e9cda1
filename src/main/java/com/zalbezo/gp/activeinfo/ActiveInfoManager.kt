/*
 * Stores the current role's server, role and SDK user ids and a listener, refreshes the floating
 * window for that role, then requests the active-info configuration with itself as the callback.
 * On success, the configuration goes to the stored listener. A BbsDialog then opens if the stored
 * "isShowBBS" flag is "1" and the stored "dayCloseTime" has passed. Errors are only logged.
 * getActiveInfo must run before either callback, because the callbacks read lateinit fields that
 * only it assigns.
 */
package com.zalbezo.gp.activeinfo

import android.app.Activity
import com.zalbezo.gp.activeinfo.callback.ActiveInfoCallback
import com.zalbezo.gp.activeinfo.service.ActiveInfoRequester
import com.zalbezo.gp.activeinfo.service.ActiveInfoRequesterImpl
import com.zalbezo.gp.bbs.BbsDialog
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils

class ActiveInfoManager(private val activity: Activity) : ActiveInfoCallback {

    private var requester: ActiveInfoRequester = ActiveInfoRequesterImpl()
    private lateinit var serverId: String
    private lateinit var roleId: String
    private lateinit var sdkUid: String
    private lateinit var onActiveListener: OnActiveInfoListener
    fun getActiveInfo(
        serverId: String,
        roleId: String,
        sdkUid: String,
        onActiveListener: OnActiveInfoListener
    ) {
        // These fields are overwritten on every call, so callbacks from an earlier request reach
        // the most recently passed listener.
        this.serverId = serverId
        this.roleId = roleId
        this.sdkUid = sdkUid
        this.onActiveListener = onActiveListener
        //Refresh the floating window for the current role
        if (!activity.isFinishing) {
            // The float is rebuilt only while "isFloatRemove" is "0" (also its default) and
            // "isShowFloat" is "1". It is removed and then shown again, so it carries the new
            // server, role and user ids.
            if (SpUtils.getSpValue(activity, "isFloatRemove", "0") == "0") {
                if (SpUtils.getSpValue(activity, "isShowFloat", "0") == "1") {
                    FloatLayout.getInstance(activity).removeFromWindow()
                    FloatLayout.getInstance(activity)
                        .show(this.serverId, this.roleId, this.sdkUid)
                }
            }
        }
        //Request the active info configuration
        requester.request(activity, this.serverId, this.roleId, this.sdkUid, this)
    }

    override fun onSuccess(activeInfoConfig: ActiveInfoConfig) {
        onActiveListener.onSuccess(activeInfoConfig)
        // dispatchResult stores "isShowBBS" before calling onSuccess, so the value read here is
        // the one just received. With no stored "dayCloseTime", its default of 0 is always in the
        // past, so only "isShowBBS" decides; a stored time later than now suppresses the dialog.
        val currentTimeMillis = System.currentTimeMillis()
        val dayCloseTime =
            SpUtils.getSpValue(activity, "dayCloseTime", 0L)
        val isShowBBS = SpUtils.getSpValue(activity, "isShowBBS", "0")
        if (isShowBBS == "1" && currentTimeMillis > dayCloseTime) {
            BbsDialog(activity)
        }
    }

    override fun onError(error: String) {
        LogUtil.d("getActiveInfo error:${error}")
    }

    /**
     * Companion object for creating an instance of ActiveInfoManager.
     * This ensures that only one instance of ActiveInfoManager exists.
     */
    companion object : SingletonHolder<ActiveInfoManager, Activity>(::ActiveInfoManager)

}
