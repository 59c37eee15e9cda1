/*
 * Builds and immediately shows a full-screen, non-cancelable dialog that displays one explanation
 * string. Everything happens in the constructor: the view setup shows the dialog, then the back
 * key and the close icon are wired to dismiss it, so a caller only needs to create an instance.
 */
package com.zalbezo.gp.gift.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.StringUtils

class ExplainDialog(private val activity: Activity, private val explain: String) {
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var explainText: TextView
    private lateinit var cancelIcon: ImageView
    /**
     * initViews must run first because it assigns cancelIcon, which bindListeners reads; swapping
     * them would throw on the uninitialized lateinit field.
     */
    init {
        initViews()
        bindKeyListener();
        bindListeners()
    }

    private fun initViews() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation;
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fb_gift_explain);
        dialog.setCancelable(false)
        val lp = dialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = lp
        // IMMERSIVE_STICKY needs KITKAT or later, so older versions fall back to LOW_PROFILE with
        // the same layout and hide flags.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = flags
        cancelIcon = dialog.findViewById(R.id.iv_gift_cancel)
        explainText = dialog.findViewById(R.id.tv_explain)
        if (StringUtils.isNullOrEmpty(explain)) explainText.text = "" else explainText.text = explain
        dialog.show();
    }

    private fun bindKeyListener(){
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            if((keyCode == KeyEvent.KEYCODE_BACK) && keyEvent != null && keyEvent.repeatCount == 0){
                dialog.dismiss()
            }
            return@OnKeyListener false
        })

    }
    private fun bindListeners(){
        cancelIcon.setOnClickListener {
            dialog.dismiss()
        }
    }
}
