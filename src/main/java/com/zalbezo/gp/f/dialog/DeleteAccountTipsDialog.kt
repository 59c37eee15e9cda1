/*
 * First step of the account deletion flow: a full-screen notice whose confirm button leads on to
 * DeleteAccountNextDialog and whose cancel button just closes it. Constructing it builds and shows
 * the dialog, then binds the buttons. The Dialog object is kept while the next step is open, so
 * backing out of that step shows this same dialog again.
 */
package com.zalbezo.gp.f.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.deleteaccount.listener.OnConfirmListener

class DeleteAccountTipsDialog(activity: Activity, sdkUid: String) {
    private var activity: Activity = activity
    var dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private var sdkUid: String = sdkUid
    private lateinit var confirmButton: TextView
    private lateinit var cancelButton: TextView

    /**
     * initDialog assigns the lateinit buttons, so it has to run before bindListeners.
     */
    init {
        initDialog()
        initExtras()
        bindListeners()
    }

    private fun initExtras() {
    }

    private fun initDialog() {
        val window: Window = dialog.window!!

        window.attributes.windowAnimations =
            R.style.DialogAnimation  //添加动画

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delete_account_tips) //自定义布局

        // Not cancelable, so the flow only moves on or ends through the two buttons.
        dialog.setCancelable(false)
        val params = window.attributes
        params.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        window.attributes = params
        val uiOptions: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)

        } else {
            uiOptions =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
        window.decorView.systemUiVisibility = uiOptions

        confirmButton = dialog.findViewById(R.id.tv_confirm)
        cancelButton = dialog.findViewById(R.id.tv_cancel)
        dialog.show()
    }

    private fun bindListeners() {
        confirmButton.setOnClickListener {
            // Hidden rather than destroyed: the listener below calls show on this same Dialog if
            // the next step is cancelled.
            dialog.dismiss()
            //显示删除账号下一步弹框
            DeleteAccountNextDialog(activity, sdkUid, object : OnConfirmListener {
                override fun onCancel() {
                    dialog.show()
                }
            })
        }

        // Ends the flow without calling anything else.
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
    }
}
