package com.zalbezo.gp.start

import android.app.Activity
import android.app.Dialog
import com.zalbezo.gp.utils.SingletonHolder
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** A resumed plain activity to host the dialogs. */
internal fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Puts a new instance of cls (private constructor taking arg) into holder, as the first getInstance would. */
internal fun <T> fresh(holder: SingletonHolder<T, *>, cls: Class<T>, argType: Class<*>, arg: Any): T {
    val made = cls.getDeclaredConstructor(argType).apply { isAccessible = true }.newInstance(arg)
    SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, made)
    return made
}

internal fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
