package com.zalbezo.gp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceUtils {
    private const val KEY_DEVICE_ID = "android_device_id"
    private const val KEY_ADVERT_ID = "advertId"

    /**
     * The SDK's own device id: made once (a random UUID) and kept in SP "android_device_id",
     * which the payment request also sends as hdid. Synchronized: requests on several IO threads
     * ask for it at once on first start, and all must get the same id.
     */
    @Synchronized
    fun getAndroidId(context: Context): String? {
        var id = SpUtils.getSpValue(context, KEY_DEVICE_ID, "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            SpUtils.putSpValue(context, KEY_DEVICE_ID, id)
        }
        return id
    }

    /** The system's Settings.Secure.ANDROID_ID. */
    @SuppressLint("HardwareIds")
    fun getSettingId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** The advertising id that GoogleServiceManager stores under SP "advertId" ("" until then). */
    fun getAdvertId(context: Context): String? = SpUtils.getSpValue(context, KEY_ADVERT_ID, "")
}
