/*
 * Shows a full-screen, non-cancellable login dialog as soon as it is constructed, fills in saved
 * credentials and may log in automatically from stored preferences. Login requests go to an
 * AccountHandler, which gets this object back as its callback and reports through the
 * AuthListener, ActionCallback and LoginTrackCallback methods implemented here. The register and
 * forgot-password screens hide this dialog and report back through their result listeners. The
 * init block's order matters: initDialog must run first, because it inflates the layout and binds
 * the lateinit views that every later step uses. Preference flags are stored as the strings "1"
 * and "0", and a successful login saves the user id and login type that the next automatic login
 * reads.
 */
package com.zalbezo.gp.login.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Process
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account3.AccountHandler
import com.zalbezo.gp.account3.LoginManager
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.callback.ActionCallback
import com.zalbezo.gp.callback.AuthListener
import com.zalbezo.gp.callback.LoginTrackCallback
import com.zalbezo.gp.countdown.CountdownDialog
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookUserInfoListener
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.forgetpwd.view.ForgetPwdDialog
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.mvp.forgetpwd.listener.ForgetPwdResultListener
import com.zalbezo.gp.payback.PayBackPresenter
import com.zalbezo.gp.ui.register.RegisterDialog
import com.zalbezo.gp.ui.register.contract.RegisterResultListener
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import com.zalbezo.gp.widget.MaterialDialog
import org.json.JSONObject

/**
 * The listener gets the user id on success or the error text on failure; each clickable view here
 * ignores clicks that come within 800 ms of the last accepted one.
 */
class LoginDialog(private val activity: Activity, onLoginListener: OnLoginListener) : AuthListener,
    ActionCallback, LoginTrackCallback, RegisterResultListener, ForgetPwdResultListener {
    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val loginListener: OnLoginListener = onLoginListener
    /**
     * One instance is reused for every back-key press, and its title, message and buttons are set
     * again each time.
     */
    private val exitDialog = MaterialDialog(activity)

    /**
     * Every login, currency and tracking request goes through this handler, with this dialog
     * passed as the callback.
     */
    private var presenter: AccountHandler = LoginManager()
    private val loadingView = LoadingView(activity)

    /**
     * The checkbox states are stored in preferences as these strings, not as booleans.
     */
    private val checkedValue = "1"
    private val uncheckedValue = "0"

    private lateinit var loginTv: TextView
    private lateinit var registerTv: TextView
    private lateinit var touristLoginTv: TextView
    private lateinit var forgetPwdTv: TextView

    private lateinit var usernameEt: EditText
    private lateinit var pwdEt: EditText
    private lateinit var remPwdCb: CheckBox
    private lateinit var autoLoginCb: CheckBox
    private lateinit var fbLoginTv: TextView

    private lateinit var pwdDisplayIv: ImageView
    private lateinit var googleLoginTv: TextView

    init {
        initDialog()
        trackAndSetKeyListener()
        restoreSavedCredentials()
        bindClickListeners()
        requestLocalCurrency()
        initAutoLogin()
    }
    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // The keyboard starts hidden, and the window resizes when the keyboard opens so the fields
        // stay reachable.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // This must come before setContentView, because Android rejects window features that are
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_login)
        dialog.setCancelable(false)

        val params: WindowManager.LayoutParams = dialog.window!!.attributes
        params.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = params

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat onward, where it keeps the bars
        // hidden after a swipe; older versions get LOW_PROFILE instead.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        else
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)

        dialog.window!!.decorView.systemUiVisibility = flags

        // These lookups only work after setContentView above has inflated dialog_login.
        loginTv = dialog.findViewById<TextView>(R.id.tv_login)
        registerTv = dialog.findViewById<TextView>(R.id.tv_reg)
        touristLoginTv = dialog.findViewById<TextView>(R.id.tv_tourist_login)
        forgetPwdTv = dialog.findViewById<TextView>(R.id.tv_forget_pwd)
        usernameEt = dialog.findViewById<EditText>(R.id.et_username)
        pwdEt = dialog.findViewById<EditText>(R.id.et_pwd)
        remPwdCb = dialog.findViewById<CheckBox>(R.id.cb_re_pwd)
        autoLoginCb = dialog.findViewById<CheckBox>(R.id.cb_auto_login)
        fbLoginTv = dialog.findViewById<TextView>(R.id.tv_fb_login)
        pwdDisplayIv = dialog.findViewById<ImageView>(R.id.iv_pwd_display)
        googleLoginTv = dialog.findViewById<TextView>(R.id.tv_google_login)

        // The tourist button is shown only when the stored value is exactly "1"; the default "0"
        // hides it, and the Google button below follows the same rule.
        val isLoginBtn = SpUtils.getSpValue(activity, "isLoginBtn", "0")

        if (isLoginBtn == "1")
            touristLoginTv.visible()
        else
            touristLoginTv.gone()

        val googleloginflag = SpUtils.getSpValue(activity, "googleloginflag", "0")

        if (googleloginflag == "1")
            googleLoginTv.visible()
        else
            googleLoginTv.gone()


        // The dialog is shown at the end of construction, so creating a LoginDialog is enough to
        // display it.
        dialog.show()
    }

    private fun trackAndSetKeyListener() {

        LaunchMonitor.getInstance(activity).track("sdk_show_completed")
        // The floating layout appears only when the activity is not finishing, isFloatRemove is
        // "0" and isShowFloat is "1"; a missing key counts as "0".
        if (!activity.isFinishing && (SpUtils.getSpValue(activity, "isFloatRemove", "0") as String).toString() == "0") {

            if (
                SpUtils.getSpValue(activity, "isShowFloat", "0") == "1"
            ) {
                FloatLayout.getInstance(activity)
                FloatLayout.getInstance(activity).showWithDefaults()
            }
        }

        // The prompt opens only for back-key events with a repeat count of zero, so holding the
        // key does not reopen it; returning false passes the key on, but setCancelable(false)
        // keeps the login dialog open.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0 && !activity.isFinishing) {
                exitDialog.setTitle(activity.getString(R.string.exit_game_tip_text))
                    .setMessage(activity.getString(R.string.exit_game_message_text))
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(activity.getString(R.string.exit_game_positive_text)) {
                        exitDialog.dismiss()
                    }
                    .setNegativeButton(activity.getString(R.string.exit_game_negative_text)) {
                        // The negative button ends the whole app process at once, without
                        // finishing the activity.
                        exitDialog.dismiss()
                        Process.killProcess(Process.myPid())
                    }
                exitDialog.show()
            }
            false
        }
    }

    private fun restoreSavedCredentials() {
        val savedAccount = SpUtils.getSpValue(activity, "username", "")
        usernameEt.setText(savedAccount)

        // re_pwd defaults to checkedValue, so a fresh install starts with "remember password"
        // ticked. The password is stored encrypted and is decrypted only to fill the field.
        val isRemember = SpUtils.getSpValue(activity, "re_pwd", checkedValue)
        val savedPassword = SpUtils.getSpValue(activity, "password", "")

        // When remembering is off, only the field is cleared; the stored password is left as it
        // is.
        if (isRemember == checkedValue) {
            remPwdCb.setChecked(true)
            pwdEt.setText(AESEncode().decrypt(savedPassword))
        } else {
            remPwdCb.setChecked(false)
            pwdEt.setText("")
        }
    }

    private fun requestLocalCurrency() {
        // The outcome is only logged, by onSuccess and onFailure.
        presenter.getLocalCurrency(activity, this)
    }

    private fun initAutoLogin() {

        val isChangeAccount = SpUtils.getSpValue(activity, "isChangeAccount", "0")
        val isAutoLogin = SpUtils.getSpValue(activity, "auto_login", uncheckedValue)

        LogUtil.d("initAutoLogin,isChangeAccount:$isChangeAccount")
        LogUtil.d("initAutoLogin,isAutoLogin:$isAutoLogin")

        // Automatic login runs only while isChangeAccount is "0"; any other value only restores
        // the checkbox. onLoginSuccess sets the flag back to "0".
        if (isChangeAccount == "0") {
            if (isAutoLogin == checkedValue) {
                // bindClickListeners has already run, so this setChecked triggers the checkbox
                // listener, which writes the same auto_login value back.
                autoLoginCb.setChecked(true)
                // The type saved by the last onLoginSuccess chooses the method; for example, a
                // stored "fbLogin" calls facebookLogin. An unrecognised value matches no branch,
                // so no login starts.
                val loginType = SpUtils.getSpValue(activity, "loginType", "eyouLogin")
                LogUtil.d("initAutoLogin,LoginType:$loginType")
                when (loginType) {
                    "eyouLogin" -> {
                        // The credentials are read from preferences, not from the fields, so this
                        // works even when "remember password" left the field empty.
                        val savedUsername = SpUtils.getSpValue(activity, "username", "").toString()
                        val savedPassword = SpUtils.getSpValue(activity, "password", "").toString()
                        val decrypt = AESEncode().decrypt(savedPassword)
                        presenter.loginWithPassword(activity, savedUsername, decrypt, this)
                    }
                    "fbLogin" -> {
                        presenter.facebookLogin(activity, this)
                    }
                    "googleLogin" -> {
                        presenter.googleLogin(activity, this)
                    }
                    "TouristLogin" -> {
                        presenter.touristLogin(activity, this)
                    }
                }
            } else {
                autoLoginCb.setChecked(false)

            }
        } else {
            if (isAutoLogin == checkedValue) {
                autoLoginCb.setChecked(true)
            } else {
                autoLoginCb.setChecked(false)
            }
        }

    }

    private fun bindClickListeners() {
        // Both listeners ignore their arguments and read isChecked, saving "1" or "0" at once on
        // every change.
        remPwdCb.setOnCheckedChangeListener { _, _ ->
            if (remPwdCb.isChecked)
                SpUtils.putSpValue(activity, "re_pwd", checkedValue)
            else
                SpUtils.putSpValue(activity, "re_pwd", uncheckedValue)
        }

        autoLoginCb.setOnCheckedChangeListener { _, _ ->
            if (autoLoginCb.isChecked)
                SpUtils.putSpValue(activity, "auto_login", checkedValue)
            else
                SpUtils.putSpValue(activity, "auto_login", uncheckedValue)

        }

        // The forgot-password, register and social-login buttons use the nested listener classes
        // below, each with the same 800 ms interval that is written inline here.
        forgetPwdTv.setOnClickListener(ForgetPwdClickListener(forgetPwdTv, 800, this))

        loginTv.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                // Example: a click accepted at t=1000 ms stores 1000; a click at 1500 gives 500,
                // which is not over 800, so it is ignored; a click at 1900 gives 900 and is
                // accepted. Views that implement Checkable skip the check.
                if (currentTimeMillis - loginTv.getLastClickTime() > 800 || loginTv is Checkable) {
                    loginTv.setLastClickTime(currentTimeMillis)
                    val account = usernameEt.text.toString()
                    val password = pwdEt.text.toString()
                    // The field text is passed exactly as typed; the result arrives through
                    // onLoginSuccess or onLoginFailure.
                    presenter.loginWithPassword(activity, account, password, this@LoginDialog)
                }
            }
        })

        registerTv.setOnClickListener(RegisterClickListener(registerTv, 800, this))
        fbLoginTv.setOnClickListener(FbLoginClickListener(fbLoginTv, 800, this))
        googleLoginTv.setOnClickListener(
            GoogleLoginClickListener(
                googleLoginTv,
                800,
                this
            )
        )
        touristLoginTv.setOnClickListener(
            TouristLoginClickListener(
                touristLoginTv,
                800,
                this
            )
        )

        pwdDisplayIv.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                // The same 800 ms check keeps a fast double tap from toggling the password twice.
                if (currentTimeMillis - pwdDisplayIv.getLastClickTime() > 800 || pwdDisplayIv is Checkable) {
                    pwdDisplayIv.setLastClickTime(currentTimeMillis)
                    togglePasswordVisibility(
                        pwdEt,
                        pwdDisplayIv,
                        R.drawable.ic_show_pwd,
                        R.drawable.ic_hide_pwd
                    )
                }
            }
        })
    }

    /**
     * The loading view is shared by every request, so its show and hide calls pair up across all
     * login types.
     */
    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * Order: track, call presenter.trackLogin, persist user id, type and isChangeAccount, then
     * dismiss and notify the listener. The dialog is never reused after this.
     */
    override fun onLoginSuccess(loginType: String, userId: String) {

        LaunchMonitor.getInstance(activity).loginTrack(userId, loginType)
        presenter.trackLogin(activity, userId, this)
        SpUtils.putSpValue(activity, "userId", userId)
        SpUtils.putSpValue(activity, "loginType", loginType)
        SpUtils.putSpValue(activity, "isChangeAccount", "0")
        activity.toastShort(activity.getString(R.string.login_success_text))

        // A Facebook login also fetches the profile. It is uploaded only when the isFBInfo
        // preference, read as a Boolean that defaults to true, allows it; only the success case is
        // handled.
        if (loginType == "fbLogin") {
            FacebookManager.getUserInfo(object : OnFacebookUserInfoListener {

                override fun onSuccess(user: JSONObject) {
                    LogUtil.d("fbUserInfo:$user")
                    val isFBInfo = SpUtils.getSpValue(activity, "isFBInfo", true)
                    LogUtil.d("isFBInfo:$isFBInfo")
                    if (isFBInfo) {
                        LogUtil.d("上传FB用户信息")
                        presenter.uploadFBUserInfo(activity, user)
                    } else {
                        LogUtil.d("不需要上传FB用户信息")
                    }

                }

            })
        }

        // The dialog is dismissed whether or not the Facebook profile request has returned.
        dialog.dismiss()
        loginListener.onLoginSuccessful(userId)

        // The instance is created for what its constructor does and is not kept.
        PayBackPresenter(activity, "0", "0", userId)

        startCountDownIfEnabled()
    }

    /**
     * On failure a modal message is shown and the login dialog stays open for another try; the
     * listener is told about each failure.
     */
    override fun onLoginFailure(error: String) {
        CommonDialog.Builder(activity).setMessage(error).setMessageColor(Color.BLACK)
            .setPositiveButton(activity.getString(R.string.confirm_text)) { dialog, _ ->
                dialog.dismiss()
            }.create()
            .show()
        loginListener.onLoginFailed(error)
    }

    private fun togglePasswordVisibility(
        editText: EditText,
        imageView: ImageView,
        visibleIcon: Int,
        hiddenIcon: Int
    ) {
        // The flag is flipped after the state is applied. It starts false, as the field starts
        // masked, so the first click reveals the text, and later clicks alternate.
        if (!pwdVisible) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(visibleIcon)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hiddenIcon)
        }

        // The cursor moves to the length of the trimmed text; for "abc " that is 3, just after
        // "c".
        trimText(editText)?.let { editText.setSelection(it.length) }

        pwdVisible = !pwdVisible
    }

    // Strips leading and trailing characters up to and including the space character.
    private fun trimText(editText: EditText?): String? {
        // Null is returned only when the view itself is null; an empty field gives an empty
        // string.
        val text = editText?.text?.toString() ?: return null

        var start = 0
        var end = text.length - 1
        var startFind = false

        // The loop has two phases: first it moves start past the leading blanks, then it moves end
        // back over the trailing ones. For "  ab ", start stops at 2, end stops at 3 and the
        // result is "ab". For "   ", start passes end and the result is empty.
        while (start <= end) {
            val isBlank = text[if (!startFind) start else end].toInt() <= 0x20
            if (!startFind) {
                if (!isBlank) startFind = true else start++
            } else {
                if (!isBlank) break else end--
            }
        }

        return text.subSequence(start, end + 1).toString()
    }

    private fun startCountDownIfEnabled() {
        // The countdown dialog is created only when isCountDown is "1"; it is created for what its
        // constructor does, and no reference is kept.
        val isCountDown = SpUtils.getSpValue(activity, "isCountDown", "0").toString()

        LogUtil.d("isCountDown:$isCountDown")

        if (isCountDown == "1") {
            CountdownDialog(activity)
        }
    }

    override fun onTrackSuccess() {
        LogUtil.d("userLoginTrack Success")
    }

    /**
     * Error text of the login-tracking request; it is logged only.
     */
    override fun onTrackFailure(error: String) {
        LogUtil.d("userLoginTrack error:$error")
    }

    private var pwdVisible = false


    /**
     * onSuccess and onFailure are the ActionCallback results of the local-currency request made
     * during init; both only log.
     */
    override fun onSuccess() {
        LogUtil.d("GetLocalCurrency Success")
    }

    override fun onFailure(error: String?) {
        LogUtil.d("GetLocalCurrency Error:$error")
    }

    /**
     * The register and forgot-password screens cover the login screen; closing them brings it back.
     */
    override fun onRegisterCancel() {
        dialog.show()
    }

    /**
     * A new registration is treated as an eyouLogin, so it is tracked and saved just as a password
     * login is.
     */
    override fun onRegisterSuccess(userId: String) {
        onLoginSuccess("eyouLogin", userId)
    }

    override fun onCancel() {
        // This returns from the forgot-password screen by showing the dialog that its click
        // listener hid.
        dialog.show()
    }

    /**
     * The nested listeners can reach the owner's private dialog, presenter and activity because
     * they are declared inside LoginDialog.
     */
    private class ForgetPwdClickListener(private val target: View, private val interval: Long,
                                         private val owner: LoginDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                // The dialog is hidden, not dismissed, so onCancel or onRegisterCancel can show it
                // again with its fields intact.
                owner.dialog.hide()
                ForgetPwdDialog(owner.activity, owner)
            }
        }
    }

    private class RegisterClickListener(private val target: View, private val interval: Long,
                                        private val owner: LoginDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                owner.dialog.hide()
                RegisterDialog(owner.activity, owner)
            }
        }
    }

    private class FbLoginClickListener(private val target: View, private val interval: Long,
                                       private val owner: LoginDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                // Social and tourist logins leave the dialog visible; it is dismissed only by
                // onLoginSuccess.
                owner.presenter.facebookLogin(owner.activity, owner)
            }
        }
    }

    private class GoogleLoginClickListener(private val target: View, private val interval: Long,
                                           private val owner: LoginDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                owner.presenter.googleLogin(owner.activity, owner)
            }
        }
    }

    private class TouristLoginClickListener(private val target: View, private val interval: Long,
                                            private val owner: LoginDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                owner.presenter.touristLogin(owner.activity, owner)
            }
        }
    }

}
