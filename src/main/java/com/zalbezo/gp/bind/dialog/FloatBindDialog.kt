/*
 * Shows a full-screen, non-cancelable notice dialog as soon as it is constructed. It closes on its
 * confirm text or the back key, and reports no result to any caller. initView must run before
 * bindClick, because it inflates the layout and assigns confirmTv.
 */
package com.zalbezo.gp.bind.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R

/**
 * 账号绑定显示
 */
class FloatBindDialog(activity: Activity) {

    private val dialog: Dialog
    private lateinit var confirmTv: TextView

    init {
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        initView()
        bindKeyListener()
        bindClick()
    }

    private fun initView() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The title feature must be requested before setContentView, which Android enforces by
        // throwing.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_float_bind_show)
        dialog.setCancelable(false)

        // Reassigning the edited attributes to the window is what applies the new visibility
        // flags.
        val lp: WindowManager.LayoutParams = dialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN
        dialog.window!!.attributes = lp

        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        else
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        dialog.window!!.decorView.systemUiVisibility = flag
        confirmTv = dialog.findViewById(R.id.tv_bind_confirm)
        // The dialog is shown inside the constructor, so creating an instance is enough to display
        // it.
        dialog.show()
    }

    private fun bindKeyListener() {
        dialog.setOnKeyListener { dialog, keyCode, event -> return@setOnKeyListener onKey(dialog, keyCode, event) }
    }

    /**
     * setCancelable(false) turns off the default back-key close. This handler closes the dialog on
     * the first back event only and ignores repeats from a held key. It returns false, so the
     * event is not marked handled.
     */
    private fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            this.dialog.dismiss()
        }
        return false
    }

    private fun bindClick() {
        confirmTv.setOnClickListener { onConfirmClick(it) }
    }

    private fun onConfirmClick(view: View) {
        dialog.dismiss()
    }

}
