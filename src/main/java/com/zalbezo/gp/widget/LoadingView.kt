package com.zalbezo.gp.widget

import android.app.Activity
import android.app.Dialog
import com.zalbezo.eyousdklib.R

/** A progress spinner over the screen while a request runs; a touch outside does not close it. */
class LoadingView(activity: Activity) {

    private val dialog = Dialog(activity, R.style.CommonDialogStyle)

    init {
        dialog.setContentView(R.layout.widget_loading_view)
        dialog.setCanceledOnTouchOutside(false)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
