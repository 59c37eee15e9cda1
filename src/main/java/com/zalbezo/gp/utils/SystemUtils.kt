package com.zalbezo.gp.utils

import android.content.Context
import android.content.pm.PackageManager

object SystemUtils {
    /** The value of the application's <meta-data android:name=key>, null when absent. */
    fun getDataInfo(context: Context, key: String): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
