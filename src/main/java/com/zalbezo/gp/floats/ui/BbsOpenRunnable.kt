package com.zalbezo.gp.floats.ui

import android.app.Activity
import com.zalbezo.gp.bbs.BbsDialog

/**
 * Opens the forum from the float menu; run on the UI thread.
 */
class BbsOpenRunnable(private val f: FloatLayout) : Runnable {
    override fun run() {
        BbsDialog(f.context as Activity)
    }
}
