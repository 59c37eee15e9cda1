/*
 * Asks the user to confirm or cancel in a full-screen, non-cancelable dialog shown during
 * construction, and reports the choice through the FloatHideListener passed in. Construction
 * stores the listener, then runs initView to inflate the layout and look up both text views, then
 * attaches the back-key handler and the click handlers that need those views. Each button closes
 * the dialog before calling its listener method. The back key closes it without calling the
 * listener at all.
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
import com.zalbezo.gp.bind.listener.FloatHideListener

class FloatHideDialog(activity: Activity, hideListener: FloatHideListener) {

    private val dialog: Dialog
    private val hideListener: FloatHideListener

    private lateinit var cancelTv: TextView
    private lateinit var confirmTv: TextView

    init {
        this.hideListener = hideListener
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        initView()
        bindKeyListener()
        bindClicks()
    }

    private fun initView() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_float_hide)
        dialog.setCancelable(false)

        val lp: WindowManager.LayoutParams = dialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN
        dialog.window!!.attributes = lp

        // On KitKat and later the sticky immersive flag lets a swipe reveal the bars briefly
        // before they hide again; earlier versions only get LOW_PROFILE.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        else
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        dialog.window!!.decorView.systemUiVisibility = flag
        cancelTv = dialog.findViewById(R.id.tv_hide_cancel)
        confirmTv = dialog.findViewById(R.id.tv_hide_confirm)
        dialog.show()
    }

    private fun bindKeyListener() {
        dialog.setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener onKey(dialog, keyCode, event)
        }
    }

    /**
     * Needed because setCancelable(false) blocks the default back close. Only the first event of a
     * press dismisses, and false is returned so the event stays unconsumed.
     */
    private fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            this.dialog.dismiss()
        }
        return false
    }

    private fun bindClicks() {
        cancelTv.setOnClickListener {
            onCancelClick(it)
        }
        confirmTv.setOnClickListener {
            onConfirmClick(it)
        }
    }

    /**
     * The dialog is dismissed before onCancel runs, so the listener sees it already closed.
     * onConfirmClick follows the same order.
     */
    private fun onCancelClick(view: View) {
        dialog.dismiss()
        hideListener.onCancel()
    }

    private fun onConfirmClick(view: View) {
        dialog.dismiss()
        hideListener.onConfirm()
    }

}
