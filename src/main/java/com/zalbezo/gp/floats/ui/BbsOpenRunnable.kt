package com.zalbezo.gp.floats.ui

import android.app.Activity
import com.zalbezo.gp.bbs.BbsDialog

/**
 * Opens the forum from the float menu; run on the UI thread.
 */
class BbsOpenRunnable(private val floatLayout: FloatLayout) : Runnable {
    override fun run() {
        BbsDialog(floatLayout.context as Activity)
    }
}
