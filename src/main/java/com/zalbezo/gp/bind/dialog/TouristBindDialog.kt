/*
 * Shows a form for a username, a password and a repeated password as soon as the object is
 * constructed. The submit methods check that all three fields are filled and that the two
 * passwords match, and only then call AccountOperations, passing this object as the result
 * listener. submitTouristBind also sends tour credentials read from stored preferences. Each
 * success callback shows a toast and closes the form. Each error callback toasts the error and
 * leaves the form open, so the user can edit and retry.
 */
package com.zalbezo.gp.bind.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account.AccountBinder
import com.zalbezo.gp.account.AccountOperations
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.bind.listener.BindCallback
import com.zalbezo.gp.bind.listener.BindResultListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.widget.LoadingView

class TouristBindDialog(private val activity: Activity, val bindType: String) : BindCallback, BindResultListener {

    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var closeIv: ImageView

    private val loadingView = LoadingView(activity)
    private lateinit var touristBindTv: TextView

    private lateinit var usernameEt: EditText
    private lateinit var usernameClearIv: ImageView

    private lateinit var pwdEt: EditText
    private lateinit var pwdClearIv: ImageView
    private lateinit var pwdDisplayIv: ImageView

    private lateinit var pwdAgainEt: EditText
    private lateinit var pwdAgainClearIv: ImageView
    private lateinit var pwdAgainDisplayIv: ImageView

    /**
     * Each form instance gets its own AccountBinder, and both submit paths go through it.
     */
    private val bindPresenter: AccountOperations = AccountBinder()

    /**
     * initDialog must run first, because the key and click setup below use views that only it
     * assigns.
     */
    init {
        initDialog()
        setKeyListener()
        bindClickListeners()
    }

    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // A feature request must come before setContentView, or Android rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_float_tourist_binding)
        dialog.setCancelable(false)

        var uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // These flags are set on the window attributes, while uiFlags is applied to the decor view
        // after the version check below.
        var attr = dialog.window!!.attributes
        attr.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = attr
        // Immersive sticky mode where available, otherwise low profile
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = uiFlags

        // These lookups must follow setContentView; before it, findViewById would return null, and
        // assigning null to these non-null fields would fail.
        closeIv = dialog.findViewById(R.id.iv_close)
        touristBindTv = dialog.findViewById(R.id.tv_tourist_bind)

        usernameEt = dialog.findViewById(R.id.et_username)
        usernameClearIv = dialog.findViewById(R.id.iv_username_clear)

        pwdEt = dialog.findViewById(R.id.et_pwd)
        pwdClearIv = dialog.findViewById(R.id.iv_pwd_clear)
        pwdDisplayIv = dialog.findViewById(R.id.iv_pwd_display)

        pwdAgainEt = dialog.findViewById(R.id.et_pwd_again)
        pwdAgainClearIv = dialog.findViewById(R.id.iv_pwd_again_clear)
        pwdAgainDisplayIv = dialog.findViewById(R.id.iv_pwd_again_display)

        dialog.show()
    }

    private fun setKeyListener() {
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
            }
            false
        })
    }

    private fun bindClickListeners() {
        closeIv.setOnClickListener {
            dialog.dismiss()
        }

        // Each clear icon empties only its own field; the other two keep their text.
        usernameClearIv.setOnClickListener {
            usernameEt.setText("")
        }
        pwdClearIv.setOnClickListener {
            pwdEt.setText("")
        }
        pwdAgainClearIv.setOnClickListener {
            pwdAgainEt.setText("")
        }

        // Each eye icon passes its own field and icon, so the two password fields never toggle
        // each other.
        pwdDisplayIv.setOnClickListener {
            togglePasswordVisibility(pwdEt, pwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }
        pwdAgainDisplayIv.setOnClickListener {
            togglePasswordVisibility(pwdAgainEt, pwdAgainDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }

        // The submit button's handler receives this form, so it can reach the submit methods and
        // the field state.
        touristBindTv.setOnClickListener(TouristBindClickListener(touristBindTv, 800L, this))
    }

    /**
     * If any of the three fields is empty, only the content_can_not_be_empty toast is shown. If
     * the passwords differ, for example "abc" and "abc1", the method toasts a mismatch and returns
     * before reading any stored value. Otherwise it sends the stored userId, which defaults to ""
     * when unset, together with the typed username and password.
     */
    fun submitEyouAccountBind() {
        LogUtil.d("getEyouAccountBind")
        val username = usernameEt.text.toString()
        val pwd = pwdEt.text.toString()
        val pwdAgain = pwdAgainEt.text.toString()
        if (!StringUtils.isNullOrEmpty(username)
            && !StringUtils.isNullOrEmpty(pwd)
            && !StringUtils.isNullOrEmpty(pwdAgain)) {
            if (pwd != pwdAgain) {
                activity.toastShort(R.string.two_password_does_not_match)
                return
            }
            val userId = SpUtils.getSpValue(activity, "userId", "")
            bindPresenter.eyouAccountBind(activity, userId, username, pwd, this)
        } else {
            activity.toastShort(R.string.content_can_not_be_empty)
        }
    }

    /**
     * Uses the same validation as submitEyouAccountBind. touristBind additionally receives the
     * stored tour_username and tour_password, each defaulting to "" when absent, next to the newly
     * typed credentials.
     */
    fun submitTouristBind() {
        LogUtil.d("getTouristBind")
        val username = usernameEt.text.toString()
        val pwd = pwdEt.text.toString()
        val pwdAgain = pwdAgainEt.text.toString()
        if (!StringUtils.isNullOrEmpty(username)
            && !StringUtils.isNullOrEmpty(pwd)
            && !StringUtils.isNullOrEmpty(pwdAgain)) {
            if (pwd != pwdAgain) {
                activity.toastShort(R.string.two_password_does_not_match)
                return
            }
            val userId = SpUtils.getSpValue(activity, "userId", "")
            val tourUsername = SpUtils.getSpValue(activity, "tour_username", "")
            val tourPassword = SpUtils.getSpValue(activity, "tour_password", "")
            bindPresenter.touristBind(activity, userId, username, pwd, tourUsername, tourPassword, this)
        } else {
            activity.toastShort(R.string.content_can_not_be_empty)
        }
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * A success shows a toast and closes the form; no callback is run after dismissal.
     */
    override fun onBindSuccess() {
        activity.toastShort(R.string.tourist_bind_success_text)
        dialog.dismiss()
    }

    /**
     * The error text is appended to the localized failure prefix, and the form stays open with its
     * fields intact.
     */
    override fun onBindError(error: String) {
        activity.toastShort(activity.getString(R.string.tourist_bind_fail_text) + error)
    }

    /**
     * A tourist bind success is handled the same way as onBindSuccess.
     */
    override fun onTouristBindSuccess() {
        activity.toastShort(R.string.tourist_bind_success_text)
        dialog.dismiss()
    }

    /**
     * A tourist bind error is handled the same way as onBindError.
     */
    override fun onTouristBindError(error: String) {
        activity.toastShort(activity.getString(R.string.tourist_bind_fail_text) + error)
    }

    /**
     * Reads the state from the tapped field itself, so both fields toggle on their own. A masked
     * field is revealed and shows showRes; a revealed one is masked and shows hideRes.
     */
    private fun togglePasswordVisibility(
        text: EditText,
        view: ImageView,
        showRes: Int,
        hideRes: Int
    ) {
        if (text.transformationMethod is PasswordTransformationMethod) {
            text.transformationMethod = HideReturnsTransformationMethod.getInstance()
            view.setImageResource(showRes)
        } else {
            text.transformationMethod = PasswordTransformationMethod.getInstance()
            view.setImageResource(hideRes)
        }
        // Changing the transformation method can move the cursor, so it is placed at the length of
        // the trimmed text. For "ab c ", the trimmed text is "ab c", so the cursor lands at 4,
        // before the trailing space.
        text.getTrimmedText()?.let {
            text.setSelection(it.length)
        }
    }

    // Trims control characters and spaces (chars <= ' ') from both ends
    private fun EditText?.getTrimmedText(): String? {
        // A null receiver or null text yields null, and the caller's let block then skips setting
        // the selection.
        return this?.text?.toString()?.trim { it <= ' ' }
    }
}
