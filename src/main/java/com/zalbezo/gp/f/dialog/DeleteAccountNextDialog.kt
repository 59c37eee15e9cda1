/*
 * Middle step of the deletion flow: a full-screen dialog that either moves on to the agreement
 * dialog or hands control back to whoever opened it. The constructor lays out, shows and wires the
 * dialog at once. Confirm dismisses it and creates an AgreementDialog, which shows itself. Cancel
 * dismisses it and calls the listener's onCancel, which DeleteAccountTipsDialog uses to show its
 * own dialog again.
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

class DeleteAccountNextDialog(
    activity: Activity,
    sdkUid: String,
    callback: OnConfirmListener
) {
    private var activity: Activity = activity
    var dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private var sdkUid: String = sdkUid
    private var callback: OnConfirmListener = callback
    private lateinit var confirmButton: TextView
    private lateinit var cancelButton: TextView

    /**
     * initDialog must run before bindListeners, since it assigns the lateinit buttons the
     * listeners use.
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
        dialog.setContentView(R.layout.dialog_delete_account_next) //自定义布局

        // Not cancelable, so this step is left only through the two buttons, and cancelling always
        // reaches the callback.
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
            // Dismissed before the next dialog is created, so only one dialog of the flow is open
            // at a time; the new instance is not kept, because its constructor shows it.
            dialog.dismiss()
            //显示删除账号协议弹框
            AgreementDialog(activity,sdkUid)
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
            // Called after dismiss so the caller can bring its own dialog back.
            callback.onCancel()
        }
    }
}
