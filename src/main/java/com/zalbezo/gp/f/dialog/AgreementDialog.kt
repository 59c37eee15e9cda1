/*
 * Shows the last step of account deletion: a full-screen dialog with an agreement checkbox that,
 * once confirmed, sends the delete request and reports how it went. The constructor builds the
 * dialog, shows it and wires its buttons, so creating an instance is enough to display it. A
 * confirm tap must pass a debounce, then the checkbox check, then the user id check. Only then
 * does it hand the activity, the id and this object to the DeleteAccountService, which calls
 * showLoading, hideLoading and onSuccess or onError back on this object.
 */
package com.zalbezo.gp.f.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.deleteaccount.listener.DeleteAccountCallback
import com.zalbezo.gp.f.request.DeleteAccountRequest
import com.zalbezo.gp.f.request.DeleteAccountService
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView

/**
 * Acts as its own DeleteAccountCallback, so the request reports straight back into this dialog's
 * loading view and message boxes.
 */
class AgreementDialog(activity: Activity, sdkUid: String) : DeleteAccountCallback {
    private lateinit var agreementCheckBox: CheckBox
    private lateinit var cancelButton: TextView
    private lateinit var confirmButton: TextView
    private var activity: Activity = activity
    var dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private var sdkUid: String = sdkUid
    private val loadingView: LoadingView = LoadingView(activity)
    private var service: DeleteAccountService = DeleteAccountRequest()

    /**
     * Order matters: initDialog assigns the lateinit button and checkbox fields that
     * initClickListeners reads, so swapping the calls would throw on uninitialized access.
     */
    init {
        initDialog()
        initExtras()
        initClickListeners()
    }

    private fun initDialog() {
        val window: Window = dialog.window!!

        window.attributes.windowAnimations =
            R.style.DialogAnimation  //添加动画

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Must be requested before setContentView, or the window rejects the feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Uses the _lands layout when ScreenUtils.isScreenChange returns true, else the _port one;
        // both must contain tv_confirm, tv_cancel and cb_agreement_select for the lookups below.
        if (ScreenUtils.isScreenChange(activity)) {
            dialog.setContentView(R.layout.dialog_delete_account_agreement_lands) //自定义布局
        } else {
            dialog.setContentView(R.layout.dialog_delete_account_agreement_port) //自定义布局
        }

        // Back presses and outside taps do not close it; in this class only the cancel button or
        // onSuccess dismisses it.
        dialog.setCancelable(false)
        val params = window.attributes
        params.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        window.attributes = params
        val uiOptions: Int
        // From KitKat on, sticky immersive keeps the bars hidden after a swipe reveals them; older
        // versions fall back to low-profile instead.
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
        agreementCheckBox = dialog.findViewById(R.id.cb_agreement_select)
        dialog.show()
    }

    private fun initExtras() {

    }

    //绑定监听事件
    private fun initClickListeners() {
        confirmButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            //防止重复点击
            if (currentTimeMillis - confirmButton.lastClickTime > 800L || confirmButton is Checkable) {
                // Updated only for accepted taps, so ignored taps do not extend the wait.
                confirmButton.lastClickTime = currentTimeMillis
                // With the box unchecked, a message box is shown and no request is sent.
                if (!agreementCheckBox.isChecked) {
                    //未同意协议
                    CommonDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.select_delete_account_agreement_text))
                        .setMessageColor(Color.BLACK)
                        .setPositiveButton(
                            activity.getString(R.string.confirm_text)
                        ) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create().show()
                } else {
                    if (StringUtils.isNullOrEmpty(sdkUid)) {
                        //用户ID为空
                        CommonDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.userid_null_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(
                                activity.getString(R.string.confirm_text)
                            ) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create().show()
                    } else {
                        // The dialog stays open while the request runs, so after an error the user
                        // can tap confirm again.
                        service.deleteAccount(activity, sdkUid, this@AgreementDialog)
                    }
                }
            }
        }

        cancelButton.setOnClickListener {
            //点击取消执行
            dialog.dismiss()
        }
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * Closes the agreement dialog first, then shows the completion message as a separate dialog.
     */
    override fun onSuccess() {
        dialog.dismiss()
        CommonDialog.Builder(activity)
            .setMessage(activity.getString(R.string.delete_account_complete_text))
            .setMessageColor(Color.BLACK)
            .setPositiveButton(
                activity.getString(R.string.confirm_text)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Shows the text as given; DeleteAccountRequest passes either the server message or a network
     * error string.
     */
    override fun onError(error: String) {
        CommonDialog.Builder(activity)
            .setMessage(error)
            .setMessageColor(Color.BLACK)
            .setPositiveButton(
                activity.getString(R.string.confirm_text)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }
}
