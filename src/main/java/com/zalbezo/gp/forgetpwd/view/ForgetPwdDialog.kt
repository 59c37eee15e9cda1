/*
 * Builds and shows a full-screen, non-cancelable forgot-password dialog that serves as the
 * ForgetPwdView for ForgetPwdPresenterImpl. Constructing it is enough to show it: init inflates
 * the layout and finds the views, then wires the back key, the back icon and a debounced submit
 * button. Submitting reads both fields and hands them to the presenter, which calls back into
 * showLoading, hideLoading, showSuccess or showError. Closing through the back key or the icon
 * dismisses the dialog and reports onCancel to the listener.
 */
package com.zalbezo.gp.forgetpwd.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.forgetpwd.presenter.ForgetPwdPresenter
import com.zalbezo.gp.forgetpwd.presenter.ForgetPwdPresenterImpl
import com.zalbezo.gp.mvp.forgetpwd.listener.ForgetPwdResultListener
import com.zalbezo.gp.mvp.forgetpwd.listener.ForgetPwdView
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.LoadingView

class ForgetPwdDialog(private val activity: Activity, private val listener: ForgetPwdResultListener) :
    ForgetPwdView {

    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val presenter: ForgetPwdPresenter = ForgetPwdPresenterImpl()
    private val loadingView = LoadingView(activity)

    private lateinit var backIcon: ImageView
    private lateinit var usernameEdit: EditText
    private lateinit var emailEdit: EditText
    private lateinit var forgetPwdButton: TextView

    /**
     * showDialog must run first because it assigns the lateinit views that bindClickListeners
     * uses; swapping the order would throw when backIcon is read.
     */
    init {
        showDialog()
        bindKeyListener()
        bindClickListeners()
    }

    private fun showDialog() {
        dialog.apply {
            window!!.attributes.windowAnimations = R.style.DialogAnimation
            window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
            // requestWindowFeature has to be called before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_forget_pwd)
            // Because the dialog is not cancelable, the back key and outside taps do not close it
            // by themselves; handleKeyEvent dismisses it and also notifies the listener.
            setCancelable(false)
            val attributes: WindowManager.LayoutParams = window!!.attributes
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
            window!!.attributes = attributes
            // Both branches hide the status and navigation bars; from KitKat on the sticky
            // immersive flag is used, and below it low profile.
            val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
            window!!.decorView.systemUiVisibility = uiOptions
            // These lookups only find the views after setContentView has inflated the layout.
            backIcon = findViewById(R.id.iv_back)
            usernameEdit = findViewById(R.id.et_username)
            emailEdit = findViewById(R.id.et_email)
            forgetPwdButton = findViewById(R.id.tv_forget_pwd)
            show()
        }
    }

    private fun bindKeyListener() {
        dialog.setOnKeyListener { dialog, keyCode, event -> handleKeyEvent(dialog, keyCode, event) }
    }


    private fun handleKeyEvent(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        // Requiring repeatCount 0 skips the auto-repeat events of a held back key, so a long press
        // does not trigger the cancel again and again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            this.dialog.dismiss()
            listener.onCancel()
        }
        // Returning false leaves the event unconsumed for the dialog's default handling, which
        // setCancelable(false) keeps from dismissing it a second time.
        return false
    }

    private fun bindClickListeners() {
        backIcon.setOnClickListener(::onBackClick)
        // Submit goes through the debounce listener, which keeps its timestamp on the button
        // itself.
        forgetPwdButton.setOnClickListener(DebouncedClickListener(forgetPwdButton))
    }

    private fun onBackClick(view: View) {
        dialog.dismiss()
        listener.onCancel()
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    override fun showSuccess() {
        activity.toastShort(activity.getString(R.string.email_sent_success_text))
    }

    override fun showError(error: String) {
        activity.toastShort(error)
    }

    // Ignores repeated clicks within intervalMillis, except on checkable views
    private inner class DebouncedClickListener(
        private val view: View,
        private val intervalMillis: Long = 800
    ) : View.OnClickListener {
        override fun onClick(clickedView: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Example with the default 800 ms: with a stored last click of 1000, a click at 1500
            // gives 500 and is ignored, while a click at 1900 gives 900 and submits. The timestamp
            // is read from and written to the constructor's view, not clickedView.
            if (currentTimeMillis - view.getLastClickTime() > intervalMillis || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                val username:String = usernameEdit.text.toString()
                val email:String = emailEdit.text.toString()
                // Field values are passed on unchecked; the presenter does the empty and
                // email-format validation.
                presenter.sendForgetPwd(activity, username, email, this@ForgetPwdDialog)
            }
        }
    }
}
