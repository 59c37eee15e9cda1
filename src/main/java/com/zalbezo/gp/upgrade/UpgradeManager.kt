/*
 * Asks a StartupManager for an upgrade check and an install-info track, and both results come back
 * to this object as the callback. When an upgrade is available, its flag and description are saved
 * to preferences and one reused MaterialDialog is shown, forced or optional depending on the flag.
 * The dialog's confirm button calls openUpdate(), which opens a direct link or hands off to the
 * Play Store depending on the distribution channel. Failures and tracking results are only logged.
 */
package com.zalbezo.gp.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.callback2.InfoTrackCallback
import com.zalbezo.gp.callback2.UpGradeCallback
import com.zalbezo.gp.startup.StartupHandler
import com.zalbezo.gp.startup.StartupManager
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.SystemUtils
import com.zalbezo.gp.widget.MaterialDialog

/**
 * Shows the upgrade prompt from check results and logs install-info tracking results; instances
 * come from the companion, one for each Activity that asks.
 */
class UpgradeManager private constructor(private val activity:Activity) : UpGradeCallback,InfoTrackCallback{

    private var upgradeDialog: MaterialDialog
    private var updateChecker: StartupHandler = StartupManager()
    init {
        upgradeDialog = MaterialDialog(activity)
    }

    fun checkUpgrade() {
        // Each request reports only through its own pair of callback overrides below.
        updateChecker.upGrade(activity,this)
        updateChecker.installInfoTrack(activity,this)
    }

    override fun onUpGradeAvailable(uprDesc: String, isUpgrade: String, urlBuildid: String) {
        LogUtil.d("upGrade Result Success")
        // Both values are saved before the finishing check, so they are stored even when no dialog
        // can be shown.
        SpUtils.putSpValue(activity,"isUpgrade",isUpgrade)
        SpUtils.putSpValue(activity,"uprDesc",uprDesc)
        if (isUpgrade == "1") {//需要强制升级
            if (!activity.isFinishing) {
                // Forced branch: no negative button is set and touches outside do not close it, so
                // the positive button is the only action offered.
                upgradeDialog
                        .setTitle(activity.getString(R.string.upgrade_tip))
                        .setMessage(uprDesc)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(activity.getString(R.string.upgrade_ok)) {
                            openUpdate(urlBuildid)
                        }
                upgradeDialog.show()
            }
        } else {
            // Any flag other than "1" gets an optional prompt whose cancel button only dismisses
            // it.
            if (!activity.isFinishing) {
                upgradeDialog.setTitle(activity.getString(R.string.upgrade_tip))
                        .setMessage(uprDesc)
                        .setCanceledOnTouchOutside(true)
                        .setPositiveButton(activity.getString(R.string.upgrade_ok)) {
                            openUpdate(urlBuildid)
                        }
                        .setNegativeButton(activity.getString(R.string.upgrade_cancel)) {
                            upgradeDialog.dismiss()
                        }
                upgradeDialog.show()
            }
        }
    }

    override fun onUpGradeFailed(error: String) {
        LogUtil.d("upGrade error:$error")
    }

    fun openUpdate(urlBuildId: String?) {
        LogUtil.d("urlBuildid:$urlBuildId")
        // The "eweb" channel treats urlBuildId as a link to open directly; any other channel
        // value, null included, goes to the market branch.
        val channelName = SystemUtils.getDataInfo(activity, "eyoupay")
        if ("eweb" == channelName) {
            LogUtil.d("HD Apk Update")
            if (StringUtils.isNullOrEmpty(urlBuildId)) {
                return
            }
            // Errors, such as no app being able to handle the link, are printed and swallowed, so
            // the caller gets no signal.
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(urlBuildId)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LogUtil.d("Google Apk Update")
            // Passes urlBuildId to MarketTools with the Play Store package as the target; unlike
            // the eweb branch, a null or empty id is not filtered here.
            MarketTools.startMarket(
                activity,
                urlBuildId,
                "com.android.vending"
            )
        }
    }

    override fun onSuccess() {
        LogUtil.d("IntallInfoTrack Success")
    }

    override fun onFailure(error: String) {
        LogUtil.d("IntallInfoTrack error:$error")
    }

    /** A new manager each call, so it never holds an activity that has since finished. */
    companion object {
        fun getInstance(activity: Activity) = UpgradeManager(activity)
    }
}
