/*
 * Builds and shows a full-screen, non-cancelable dialog for changing a password: the user enters a
 * phone number, a verification code, the old password and the new password twice. Construction
 * binds every view and shows the dialog before any key or click handler is attached. Getting a
 * code sends the phone and country code through requester, and onCodeSent saves the returned token
 * in shared preferences; confirm reads that token back and sends it with the code and both
 * passwords. Country code and name are loaded from saved preferences at start, and
 * CountryPickListener writes them and the country views directly, which is why those members are
 * internal.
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
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account.AccountBinder
import com.zalbezo.gp.account.AccountOperations
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.bind.view.BindPhoneView
import com.zalbezo.gp.bind.view.DialogCallback
import com.zalbezo.gp.bind.view.DialogHost
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.LoadingView

/**
 * The dialog closes four ways: the close icon, cancel, the back key and a successful update. Each
 * one both dismisses the dialog and calls listener.onDismissed, so the host learns of the close
 * whichever way it happens.
 */
class UpdatePwdDialog(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    callback: DialogCallback
) : BindPhoneView, DialogHost {

    // ---- 字段 ----
    internal var activity: Activity = activity
    /**
     * Created in a property initializer, which runs before the init block, so initViews can set up
     * its window right away.
     */
    internal var dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var closeIv: ImageView
    private lateinit var oldPwdEt: EditText
    private lateinit var oldPwdClearIv: ImageView
    private lateinit var oldPwdDisplayIv: ImageView
    private lateinit var newPwdEt: EditText
    private lateinit var newPwdClearIv: ImageView
    private lateinit var newPwdDisplayIv: ImageView
    private lateinit var newPwdAgainEt: EditText
    private lateinit var newPwdAgainClearIv: ImageView
    private lateinit var newPwdAgainDisplayIv: ImageView
    private lateinit var cancelTv: TextView
    private lateinit var confirmTv: TextView
    private lateinit var codeEt: EditText
    private lateinit var codeClearIv: ImageView
    private lateinit var phoneEt: EditText
    private lateinit var phoneClearIv: ImageView
    private lateinit var getCodeTv: TextView
    private var sdkUid: String = sdkUid
    private var loadingView: LoadingView = LoadingView(activity)
    /**
     * Each request gets this dialog as its result target, so answers arrive through the
     * BindPhoneView overrides further down.
     */
    private var requester: AccountOperations = AccountBinder()
    internal lateinit var plusTv: TextView
    internal lateinit var countryCodeTv: TextView
    internal lateinit var countryNameTv: TextView
    private lateinit var countrySelectRl: RelativeLayout
    /**
     * These sit above the init block, and Kotlin runs initializers and init blocks in declaration
     * order. The "" values are set first and then replaced by the saved ones in initViews. Moved
     * below init, they would wipe out the loaded values.
     */
    internal var countryCode = ""
    internal var countryName = ""
    private var listener: DialogCallback = callback

    /**
     * The order matters: initViews assigns every lateinit view that the next two steps
     * dereference. Running either of them first would throw UninitializedPropertyAccessException.
     */
    init {
        // 视图初始化
        initViews()
        // 监听
        initKeyListener()
        // 点击监听
        initClickListeners()
    }

    private fun initViews() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Android requires window features to be requested before setContentView and throws if one
        // is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_float_update_pwd_byphone)
        // With cancelable off, neither back nor an outside touch closes the dialog by itself. Back
        // is handled in initKeyListener so that the listener is notified as well.
        dialog.setCancelable(false)
        val dialogParams = dialog.window!!.attributes
        dialogParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.window!!.attributes = dialogParams
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY only exists from API 19. Older devices get
        // SYSTEM_UI_FLAG_LOW_PROFILE in its place, with the other layout and hide flags the same.
        val uiFlags: Int = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = uiFlags
        closeIv = dialog.findViewById(R.id.iv_close)
        oldPwdEt = dialog.findViewById(R.id.et_old_pwd)
        oldPwdClearIv = dialog.findViewById(R.id.iv_old_pwd_clear)
        oldPwdDisplayIv = dialog.findViewById(R.id.iv_old_pwd_display)
        newPwdEt = dialog.findViewById(R.id.et_new_pwd)
        newPwdClearIv = dialog.findViewById(R.id.iv_new_pwd_clear)
        newPwdDisplayIv = dialog.findViewById(R.id.iv_new_pwd_display)
        cancelTv = dialog.findViewById(R.id.tv_cancel)
        confirmTv = dialog.findViewById(R.id.tv_confirm)
        codeEt = dialog.findViewById(R.id.et_code)
        codeClearIv = dialog.findViewById(R.id.iv_code_clear)
        phoneEt = dialog.findViewById(R.id.et_phone)
        phoneClearIv = dialog.findViewById(R.id.ic_phone_clear)
        getCodeTv = dialog.findViewById(R.id.tv_get_code)
        newPwdAgainEt = dialog.findViewById(R.id.et_new_pwd_again)
        newPwdAgainClearIv = dialog.findViewById(R.id.iv_new_pwd_again_clear)
        newPwdAgainDisplayIv = dialog.findViewById(R.id.iv_new_pwd_again_display)
        plusTv = dialog.findViewById(R.id.tv_plus)
        countryCodeTv=dialog.findViewById(R.id.tv_country_code)
        countryNameTv=dialog.findViewById(R.id.tv_country_name)
        countrySelectRl = dialog.findViewById(R.id.country_select_rl)
        // A country counts as chosen only when both saved values are non-empty. If either one is
        // missing, the plus label shows the select prompt and both country views are hidden.
        countryCode = SpUtils.getSpValue(activity, "country_code", "");
        countryName = SpUtils.getSpValue(activity, "country_name", "");
        if (StringUtils.isNullOrEmpty(countryCode) || StringUtils.isNullOrEmpty(countryName)) {
            plusTv.setText(activity.getString(R.string.country_select_text))
            gone(countryCodeTv)
            gone(countryNameTv)
        } else {
            plusTv.setText("+")
            visible(countryCodeTv)
            visible(countryNameTv)
            countryCodeTv.setText(countryCode)
            countryNameTv.setText(countryName)
        }
        // The dialog is shown here, during construction, so creating an UpdatePwdDialog is enough
        // to put it on screen.
        dialog.show()
    }

    private fun initKeyListener() {
        // repeatCount == 0 skips the auto-repeat events sent while back is held. Returning false
        // leaves the event unconsumed, and because the dialog is non-cancelable the default
        // handling does not close it again.
        dialog.setOnKeyListener { di:DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
                listener.onDismissed()
            }
            return@setOnKeyListener false
        }
    }

    private fun initClickListeners() {
        closeIv.setOnClickListener { view: View -> onCloseClick(view) }
        cancelTv.setOnClickListener { view: View -> onCancelClick(view) }
        phoneClearIv.setOnClickListener { view: View -> onPhoneClearClick(view) }
        codeClearIv.setOnClickListener { view: View -> onCodeClearClick(view) }
        oldPwdClearIv.setOnClickListener { view: View -> onOldPwdClearClick(view) }
        newPwdClearIv.setOnClickListener { view: View -> onNewPwdClearClick(view) }
        newPwdAgainClearIv.setOnClickListener { view: View -> onNewPwdAgainClearClick(view) }
        oldPwdDisplayIv.setOnClickListener { view: View -> onOldPwdDisplayClick(view) }
        newPwdDisplayIv.setOnClickListener { view: View -> onNewPwdDisplayClick(view) }
        newPwdAgainDisplayIv.setOnClickListener { view: View -> onNewPwdAgainDisplayClick(view) }
        // The country row gets the same 800 ms interval as the two buttons below, plus this dialog
        // as its host.
        countrySelectRl.setOnClickListener(CountrySelectClickListener( countrySelectRl,
            800L,  this))
        getCodeTv.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // 800ms 内重复点击不处理
                val currentTimeMillis = System.currentTimeMillis()
                // A tap is dropped when it comes within 800 ms of the last recorded one and the
                // view is not Checkable. For example, with the last tap at 1000 ms, a tap at 1700
                // ms gives 700 ≤ 800 and returns, while one at 1900 ms gives 900 and goes on.
                if (currentTimeMillis - getLastClickTime(getCodeTv) <= 800L && getCodeTv !is Checkable) {
                    return
                }
                setLastClickTime(getCodeTv, currentTimeMillis)
                // The country is checked before the phone, so with neither set only the country
                // prompt appears and no request is sent.
                if (StringUtils.isNullOrEmpty(countryCode) || StringUtils.isNullOrEmpty(countryName)) {
                    toastShort(activity, R.string.country_select_text);
                    return ;
                }
                val phone: String = phoneEt.getText().toString()
                if (StringUtils.isNullOrEmpty(phone)) {
                    toastShort( activity, R.string.phone_edit_input_text);
                    return ;
                }
                // The phone text is sent as typed, with no trimming, together with the country
                // code chosen at that moment.
                requester.getPhoneCode( activity, sdkUid, phone, countryCode, this@UpdatePwdDialog);

            }
        })

        confirmTv.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // 800ms 内重复点击不处理
                val currentTimeMillis = System.currentTimeMillis()
                // This uses the same 800 ms rule, but it is tracked per view, so a recent tap on
                // get-code does not block confirm.
                if (currentTimeMillis - getLastClickTime(confirmTv) <= 800L && confirmTv !is Checkable) {
                    return
                }
                setLastClickTime(confirmTv, currentTimeMillis)
                if (StringUtils.isNullOrEmpty(countryCode) || StringUtils.isNullOrEmpty(countryName)) {
                    toastShort(activity, R.string.country_select_text);
                    return ;
                }
                val phone: String = phoneEt.getText().toString()
                val code: String = codeEt.getText().toString()
                val oldPwd: String = oldPwdEt.getText().toString()
                val newPwd: String = newPwdEt.getText().toString()
                val newPwdAgain: String = newPwdAgainEt.getText().toString()
                // All five fields must be non-empty before anything else is checked. One empty
                // field stops the request with a single generic toast.
                if (StringUtils.isNullOrEmpty(phone) || StringUtils.isNullOrEmpty(code)||
                    StringUtils.isNullOrEmpty(oldPwd)||StringUtils.isNullOrEmpty(newPwd)
                    ||StringUtils.isNullOrEmpty(newPwdAgain)) {
                    toastShort(activity, R.string.content_can_not_be_empty);
                    return
                }
                // The two new passwords are compared exactly as entered, so "abc" and "abc " count
                // as a mismatch.
                if (newPwd != newPwdAgain) {

                    toastShort(activity, R.string.two_password_does_not_match);
                    return ;
                }
                // This reads the token that onCodeSent saved. If no code was ever requested, the
                // default given here is sent instead.
                val token: String = SpUtils.getSpValue(activity, "phone_code_token", "");
                requester.updatePassword(
                    activity, countryCode, sdkUid, phone, oldPwd, newPwd, token, code,
                    this@UpdatePwdDialog
                )

            }
        })
    }


    private fun onCloseClick(view:View) {
        dialog.dismiss()
        listener.onDismissed()
    }

    private fun onCancelClick(view:View) {
        dialog.dismiss()
        listener.onDismissed()
    }

    private fun onPhoneClearClick(view:View) {
        phoneEt.setText("")
    }

    private fun onCodeClearClick(view:View) {
        codeEt.setText("")
    }

    private fun onOldPwdClearClick(view:View) {
        oldPwdEt.setText("")
    }

    private fun onNewPwdClearClick(view: View) {
        newPwdEt.setText("")
    }

    private fun onNewPwdAgainClearClick(view:View) {
        newPwdAgainEt.setText("")
    }

    private fun onOldPwdDisplayClick(view:View) {
        togglePasswordVisibility(
            oldPwdEt, oldPwdDisplayIv,
            R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd
        )
    }

    private fun onNewPwdDisplayClick(view: View) {
        togglePasswordVisibility(
            newPwdEt, newPwdDisplayIv,
            R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd
        )
    }

    private fun onNewPwdAgainDisplayClick(view:View) {
        togglePasswordVisibility(
            newPwdAgainEt, newPwdAgainDisplayIv,
            R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd
        )
    }


    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * The host is notified before the dialog is dismissed. On failure the dialog stays open so the
     * user can retry.
     */
    override fun onUpdateSuccess() {
        toastShort(activity, R.string.update_success_text);
        listener.onDismissed()
        dialog.dismiss()
    }

    override fun onUpdateFail(error: String) {
        // The server's error text is appended straight after the localized failure text, with no
        // separator added.
        toastShort(activity, activity.getString(R.string.update_fail_text) + error);
    }

    override fun onCodeSent(token: String) {
        toastShort(activity, R.string.code_attention_get_text);
        // Each new code replaces the previously saved token, so confirm always sends the token
        // from the latest request.
        SpUtils.putSpValue(activity, "phone_code_token", token);
    }

    override fun onError(error: String) {
        toastShort(activity, error);
    }

    /**
     * Reads the state from the tapped field itself, so each of the three fields toggles on its
     * own: masked text is shown and shown text is masked.
     */
    private fun togglePasswordVisibility(
        text: EditText,
        view: ImageView,
        showIconRes: Int,
        hideIconRes: Int
    ) {
        if (text.transformationMethod is PasswordTransformationMethod) {
            text.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            view.setImageResource(showIconRes)
        } else {
            text.transformationMethod =
                PasswordTransformationMethod.getInstance()
            view.setImageResource(hideIconRes)
        }
        // The cursor goes to the trimmed length, not the raw length. For " ab", trimming gives
        // "ab", so the cursor is placed at index 2 of the 3-character text.
        val trimmedText = getTrimmedText(text)
        if (trimmedText != null) {
            text.setSelection(trimmedText.length)
        }
    }

    /**
     * Returns null only when the EditText is null. Otherwise it strips characters at or below ' '
     * (space and control characters) from both ends, like String.trim.
     */
    fun getTrimmedText(text: EditText?): String? {
        val editable = text?.text ?: return null

        val str = editable.toString()
        val valueLen = str.length

        // st walks forward past leading blanks. len starts at the last index and walks back past
        // trailing blanks once a non-blank start is found.
        var st = 0
        var len = valueLen - 1
        var startFound = false

        // For an empty string len is -1, so the loop never runs and subSequence(0, 0) gives "".
        // For "   " st climbs to 3, past len 2, and the result is also "".
        while (st <= len) {
            // While startFound is false, this reads from the front; after the first non-space
            // character it reads from the back.
            val isBlank = str[if (!startFound) st else len] <= ' '
            if (!startFound) {
                if (isBlank) {
                    st++
                } else {
                    startFound = true
                }
            } else {
                if (isBlank) {
                    len--
                } else {
                    break
                }
            }
        }

        // For "  ab " the loop stops with st = 2 and len = 3, so subSequence(2, 4) returns "ab".
        return str.subSequence(st, len + 1).toString()
    }
}
