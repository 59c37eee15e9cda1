/*
 * Declares two startup requests, an upgrade check and install tracking, each answering through its
 * own callback.
 */
package com.zalbezo.gp.startup

import android.app.Activity
import com.zalbezo.gp.callback2.InfoTrackCallback
import com.zalbezo.gp.callback2.UpGradeCallback

interface StartupHandler {

    fun upGrade(activity: Activity, callback: UpGradeCallback)

    fun installInfoTrack(activity: Activity, callback: InfoTrackCallback)
}
