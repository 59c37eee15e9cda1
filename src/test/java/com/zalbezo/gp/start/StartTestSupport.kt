package com.zalbezo.gp.start

import android.app.Activity
import android.app.Dialog
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** A resumed plain activity to host the dialogs. */
internal fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

internal fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
