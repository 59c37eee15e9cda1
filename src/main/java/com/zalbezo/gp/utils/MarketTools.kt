package com.zalbezo.gp.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object MarketTools {
    /**
     * Opens the store page of [packageName] in the store app [marketPackage]; without that app,
     * opens the Play web page of the package.
     */
    fun startMarket(activity: Activity, packageName: String?, marketPackage: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            intent.setPackage(marketPackage)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("startMarket no $marketPackage, open web page")
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
