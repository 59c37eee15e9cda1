/*
 * Shows a full-screen registration dialog that cannot be cancelled by touch and appears as soon as
 * the class is built. It collects a username, password and optional email and passes them to a
 * presenter, which reports back through the RegisterCallback methods here. Construction first sets
 * up the window and looks up views, then attaches listeners, because the listeners reach the
 * lateinit views. The quick-register, agreement and register buttons use nested listener classes.
 * These debounce taps with a last-click time stored on the view and reach the dialog's state
 * through an owner reference. Outcomes go to the RegisterResultListener: a cancel from the back
 * key or back icon, or success with the id the presenter returns.
 */
package com.zalbezo.gp.ui.register

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.privacy.PrivacyDialog
import com.zalbezo.gp.ui.register.contract.RegisterCallback
import com.zalbezo.gp.ui.register.contract.RegisterResultListener
import com.zalbezo.gp.register.RegisterPresenter
import com.zalbezo.gp.register.RegisterPresenterImpl
import com.zalbezo.gp.utils.ImageSaveUtil
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import java.security.SecureRandom

/**
 * 描述：注册界面Dialog
 */
class RegisterDialog(private val activity: Activity, private val resultListener: RegisterResultListener)
    : RegisterCallback {
    /**
     * Single dialog owning the whole UI; findViewById on it only works after initView has set its
     * content view.
     */
    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val loadingView = LoadingView(activity)
    /**
     * Each register call passes this dialog as the callback, so loading and result notifications
     * come back to the overrides below.
     */
    private val presenter: RegisterPresenter = RegisterPresenterImpl()

    /**
     * 密码显示/隐藏标志
     */
    private var pwdVisible: Boolean = false

    // 界面组件
    private lateinit var backIv: ImageView
    /**
     * Assigned in initView; reading any of these before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var usernameEt: EditText
    private lateinit var pwdEt: EditText
    private lateinit var emailEt: EditText
    private lateinit var pwdDisplayIv: ImageView
    private lateinit var quickRegisterTv: TextView
    private lateinit var registerTv: TextView
    private lateinit var registerLayout: LinearLayout
    private lateinit var serviceAgreementTv: TextView
    private lateinit var privacyAgreementTv: TextView
    private lateinit var privacySelectCb: CheckBox

    /**
     * Order matters: initView assigns the views that initClickListeners attaches to, and it also
     * shows the dialog, so constructing the class is enough to display it.
     */
    init {
        initView()
        initKeyListener()
        initClickListeners()
    }

    /**
     * 加载View布局
     */
    private fun initView() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // requestWindowFeature must run before setContentView, otherwise Android throws; dropping
        // the title lets the layout fill the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_register)
        dialog.setCancelable(false)
        // The same hide-navigation and fullscreen flags are set twice: on the window's layout
        // params here and on the decor view below.
        val layoutParams = dialog.window!!.attributes
        layoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        dialog.window!!.attributes = layoutParams
        // 隐藏虚拟按键，并且全屏
        val options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        // On KitKat and later, sticky immersive mode lets swiped-in system bars hide again by
        // themselves; older devices get low-profile, which dims the bars rather than hiding them.
        dialog.window!!.decorView.systemUiVisibility = options
        backIv = dialog.findViewById(R.id.iv_back)
        usernameEt = dialog.findViewById(R.id.et_username)
        pwdEt = dialog.findViewById(R.id.et_pwd)
        pwdDisplayIv = dialog.findViewById(R.id.iv_pwd_display)
        quickRegisterTv = dialog.findViewById(R.id.tv_quick_register)
        registerTv = dialog.findViewById(R.id.tv_register)
        registerLayout = dialog.findViewById(R.id.layout_register)
        emailEt = dialog.findViewById(R.id.et_email)
        serviceAgreementTv = dialog.findViewById(R.id.tv_service_agreement)
        privacyAgreementTv = dialog.findViewById(R.id.tv_privacy_agreement)
        privacySelectCb = dialog.findViewById(R.id.cb_privacy_select)
        // Shown only after every view lookup, so the dialog never appears half wired.
        dialog.show()
    }

    /**
     * 监听物理按键
     */
    private fun initKeyListener() {
        // Only the first event of a held back key (repeatCount 0) closes the dialog and reports a
        // cancel; returning false leaves the event unconsumed.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                dialog.dismiss()
                resultListener.onRegisterCancel()
            }
            false
        }
    }

    private fun initClickListeners() {
        // 返回键
        backIv.setOnClickListener({
            // Same dismiss-then-cancel order as the back key, with no debounce.
            dialog.dismiss()
            resultListener.onRegisterCancel()
        })
        // 快速注册
        quickRegisterTv.setOnClickListener(QuickRegisterClickListener(quickRegisterTv, 800, this))
        // 显示/隐藏密码
        pwdDisplayIv.setOnClickListener({
            togglePasswordVisibility(pwdEt, pwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        })
        // 服务协议
        serviceAgreementTv.setOnClickListener(ServiceAgreementClickListener(serviceAgreementTv, 800, this))
        // 隐私协议
        privacyAgreementTv.setOnClickListener(PrivacyAgreementClickListener(privacyAgreementTv, 800, this))
        // 注册
        registerTv.setOnClickListener(RegisterClickListener(registerTv, 800, this))
    }

    override fun showLoading() {
        // The loading view is separate from the dialog, so showing it does not hide the form.
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * Records the registration, notifies the caller, toasts, then dismisses; the failure path only
     * toasts and leaves the dialog open so the user can edit and retry.
     */
    override fun onRegisterSuccess(userId: String) {
        LaunchMonitor.getInstance(activity).registrationTrack(userId, "Orbitplay")
        resultListener.onRegisterSuccess(userId)
        activity.toastShort(activity.getString(R.string.register_success_text))
        dialog.dismiss()
    }

    override fun onRegisterFailure(error: String) {
        activity.toastShort(error)
    }

    private class QuickRegisterClickListener(private val target: View, private val interval: Long,
                                             private val owner: RegisterDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap is accepted only if more than interval ms passed since the last accepted tap
            // on the same view: with 800, a last tap at 1000 blocks a tap at 1700 but lets one at
            // 1900 through. Checkable targets skip the check.
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                LaunchMonitor.getInstance(owner.activity).track("fastClick")
                val random = SecureRandom()
                // Each half is (1 + r*9)*10000 with r in [0,1), so it lies in [10000, 100000) and
                // toInt yields 10000..99999; two halves make a ten-digit username, e.g. r=0.5
                // gives 55000.
                owner.usernameEt.setText("" + ((1 + random.nextDouble() * 9) * 10000).toInt()
                        + ((1 + random.nextDouble() * 9) * 10000).toInt())
                // Same formula scaled by 100000 gives a six-digit password from 100000 to 999999;
                // r=0.25 gives 325000.
                owner.pwdEt.setText("" + ((1 + random.nextDouble() * 9) * 100000).toInt())
                // Asks whether to keep an image of the generated credentials; the negative button
                // only closes this prompt and keeps the filled fields.
                CommonDialog.Builder(owner.activity)
                        .setTitle(owner.activity.getString(R.string.quick_registration_title_text))
                        .setMessage(owner.activity.getString(R.string.quick_registration_comment_text))
                        .setMessageColor(Color.BLACK)
                        .setNegativeButton(owner.activity.getString(R.string.permission_cancel_text),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        .setPositiveButton(owner.activity.getString(R.string.quick_registration_screenshot_text), SaveScreenshotListener(owner))
                        .create().show()
            }
        }
    }

    private class SaveScreenshotListener(private val owner: RegisterDialog)
        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Dismisses the prompt first, then captures registerLayout, which belongs to the
            // register dialog rather than to this prompt.
            dialog.dismiss()
            val bitmap = ImageSaveUtil.getViewBitmap(owner.registerLayout)
            // A null bitmap is skipped silently, with no toast.
            if (bitmap != null) {
                ImageSaveUtil.saveAlbum(owner.activity, bitmap, Bitmap.CompressFormat.PNG, 70, true)
            }
        }
    }

    private class RegisterClickListener(private val target: View,
                                        private val interval: Long,
                                        private val owner: RegisterDialog)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                val username = owner.usernameEt.text.toString()
                val pwd = owner.pwdEt.text.toString()
                val email = owner.emailEt.text.toString()
                // The privacy checkbox gates the request: unchecked shows a toast and sends
                // nothing. Username and password go to the presenter as typed, with no checks
                // here.
                if (!owner.privacySelectCb.isChecked) {
                    owner.activity.toastShort(R.string.privacy_unselect)
                } else {
                    // An email that StringUtils reports as null or empty is sent as an empty
                    // string.
                    if (StringUtils.isNullOrEmpty(email)) {
                        owner.presenter.register(owner.activity, username, pwd, "", owner)
                    } else {
                        owner.presenter.register(owner.activity, username, pwd, email, owner)
                    }
                }
            }
        }
    }

    private class ServiceAgreementClickListener(private val target: View, private val interval: Long,
                                                private val owner: RegisterDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                // Constructed with "service" here and "privacy" in the listener below; the object
                // is not kept by this class.
                PrivacyDialog(owner.activity, "service")
            }
        }
    }

    private class PrivacyAgreementClickListener(private val target: View, private val interval: Long,
                                                private val owner: RegisterDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(currentTimeMillis)
                PrivacyDialog(owner.activity, "privacy")
            }
        }
    }

    /**
     * The flag is flipped only at the end, so the branch taken reflects the state before this
     * click: false (masked) shows plain text, true masks it.
     */
    private fun togglePasswordVisibility(text: EditText, view: ImageView, showDrawableId: Int, hideDrawableId: Int) {
        // Masked state switches to plain text with the show icon; visible state switches back to
        // dots with the hide icon.
        if (!pwdVisible) {
            text.transformationMethod = HideReturnsTransformationMethod.getInstance()
            view.setImageResource(showDrawableId)
        } else {
            text.transformationMethod = PasswordTransformationMethod.getInstance()
            view.setImageResource(hideDrawableId)
        }
        val textStr = trimText(text)
        // The cursor goes to the trimmed text's length, so "abc" puts it at 3, the end, after the
        // transformation change.
        if (textStr != null) text.setSelection(textStr.length)
        pwdVisible = !pwdVisible
    }

    /**
     * Trims characters with code 32 or less from both ends, advancing st forward first and then
     * end backward. For "  ab " this gives st 2 and end 3, returning "ab". Empty or all-blank
     * input ends with st past end and returns "". Null input or null text returns null.
     */
    private fun trimText(text: EditText?): String? {
        if (text?.text == null) return null
        val str = text.text.toString()
        var st = 0
        var end = str.length - 1
        var start = true
        while (st <= end) {
            val c = if (start) str[st] else str[end]
            // Char(32) is the space, so tabs, newlines and other control characters below it also
            // count as blank.
            val isBlank = c <= Char(32)
            if (start) {
                if (isBlank) {
                    st += 1
                } else {
                    start = false
                }
            } else {
                if (!isBlank) {
                    // The first non-blank character from the right ends the scan, since the left
                    // edge is already fixed.
                    break
                } else {
                    end -= 1
                }
            }
        }
        return str.subSequence(st, end + 1).toString()
    }
}
