package com.zalbezo.gp.floats.ui

import android.app.Activity
import com.zalbezo.gp.account2.GameLoginPresenter
import com.zalbezo.gp.bind.dialog.FbShareDialog
import com.zalbezo.gp.bind.dialog.FloatHideDialog
import com.zalbezo.gp.bind.dialog.TouristBindDialog
import com.zalbezo.gp.bind.listener.FloatHideListener
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.SpUtils

/**
 * What the rows of the float menu open.
 */
object SdkButtons {

    /** Hide row: after confirmation the ball is removed and stays off (isFloatRemove "1"). */
    fun handleHide(floatLayout: FloatLayout) {
        val activity = floatLayout.context as Activity
        FloatHideDialog(activity, object : FloatHideListener {
            override fun onConfirm() {
                SpUtils.putSpValue(activity, "isFloatRemove", "1")
                floatLayout.removeFromWindow()
            }

            override fun onCancel() {
            }
        })
    }

    /** Share row: shares the server's link on Facebook. */
    fun handleShare(floatLayout: FloatLayout) {
        FbShareDialog(floatLayout.context as Activity, "0")
    }

    /** Facebook row: opens the server's Facebook page. */
    fun handleFacebookPage(floatLayout: FloatLayout) {
        FbShareDialog(floatLayout.context as Activity, "1")
    }

    /** Bind row: a tourist (istour "1") gets a name and password, other accounts an Eyou account. */
    fun handleTouristBind(floatLayout: FloatLayout) {
        val activity = floatLayout.context as Activity
        TouristBindDialog(activity, SpUtils.getSpValue(activity, "istour", "0"))
    }

    /** Customer-service row: the IM page for the ball's role (ids "0" before role entry). */
    fun handleCustomer(floatLayout: FloatLayout) {
        GameLoginPresenter.getInstance(floatLayout.context as Activity)
            .openCustomerService(floatLayout.serverId, floatLayout.roleId, floatLayout.sdkUid)
    }

    /** App-center row: the game's page in the Play store. */
    fun handleAppCenter(floatLayout: FloatLayout) {
        val activity = floatLayout.context as Activity
        MarketTools.startMarket(activity, activity.packageName, "com.android.vending")
    }
}
