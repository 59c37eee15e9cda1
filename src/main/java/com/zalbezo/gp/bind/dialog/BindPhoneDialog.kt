/*
 * Runs a modal, full-screen dialog in which the user picks a country, types a phone number,
 * requests a verification code and then binds that phone to the account. Constructing the object
 * builds the window, restores the last saved country, wires back-key and click handling, and shows
 * the dialog at once. Input checks run here, and the network work goes to an AccountBinder
 * presenter. The presenter reports back through the BindPhoneView and BaseView methods below. The
 * token that comes with a sent code is stored in shared preferences, and binding reads it back
 * from there.
 */
package com.zalbezo.gp.bind.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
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
import com.zalbezo.gp.bind.view.BaseView
import com.zalbezo.gp.bind.view.BindPhoneView
import com.zalbezo.gp.bind.view.DialogCallback
import com.zalbezo.gp.countrydialog.CountrySelectDialog
import com.zalbezo.gp.country.callback.CountryPickCallback
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.LoadingView

/**
 * Bind phone dialog for user account binding
 * Supports phone number binding with country code selection
 */
class BindPhoneDialog(
    private val activity: Activity,
    private val serverId: String,
    private val roleId: String,
    private val sdkUid: String,
    private val callback: DialogCallback
) : BindPhoneView, BaseView {

    /**
     * Every view field is looked up from this dialog's content, so it must have its layout set
     * before any of them is read.
     */
    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    /**
     * Held as the AccountOperations interface. Each request passes this object, so results return
     * through the override methods below.
     */
    private val presenter: AccountOperations = AccountBinder()
    private val loadingDialog: LoadingView = LoadingView(activity)

    private lateinit var btnClose: ImageView
    private lateinit var tvPlus: TextView
    private lateinit var tvCountryCode: TextView
    private lateinit var tvCountryName: TextView
    private lateinit var layoutCountry: RelativeLayout
    private lateinit var etPhone: EditText
    private lateinit var btnClearPhone: ImageView
    private lateinit var btnGetCode: TextView
    private lateinit var etCode: EditText
    private lateinit var btnClearCode: ImageView
    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView

    /**
     * An empty string here means no country has been chosen yet. Both the get-code and confirm
     * handlers stop early if either field is empty.
     */
    private var countryCode: String = ""
    private var countryName: String = ""

    /**
     * The order matters: setupDialog assigns the lateinit views through initializeViews, so
     * running setupClickListeners first would throw UninitializedPropertyAccessException.
     */
    init {
        setupDialog()
        setupKeyListener()
        setupClickListeners()
    }

    private fun setupDialog() {
        dialog.window!!.let { window ->
            val params = window.attributes
            params.windowAnimations = R.style.DialogAnimation
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            // Android requires window features to be requested before content is added, so this
            // call has to stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_float_bind_phone)
            // Since the dialog is not cancelable, the back key does not close it by itself; the
            // key listener handles back instead.
            dialog.setCancelable(false)

            setupFullScreen(window)
            initializeViews()

            // Restore saved country info
            countryCode = SpUtils.getSpValue(activity, "country_code", "")
            countryName = SpUtils.getSpValue(activity, "country_name", "")

            // The country is shown only when both saved values are present. For example, code "86"
            // plus a saved name displays "+", "86" and the name. If either is missing, the prompt
            // text takes the plus sign's place and the code and name views are hidden.
            if (!StringUtils.isNullOrEmpty(countryCode) && !StringUtils.isNullOrEmpty(countryName)) {
                tvPlus.setText("+")
                tvCountryCode.visible()
                tvCountryName.visible()
                tvCountryCode.text = countryCode
                tvCountryName.text = countryName
            } else {
                tvPlus.setText(activity.resources.getString(R.string.country_select_text))
                tvCountryCode.gone()
                tvCountryName.gone()
            }

            // Showing the dialog is the last step of construction, so creating a BindPhoneDialog
            // makes it visible at once.
            dialog.show()
        }
    }

    private fun setupFullScreen(window: Window) {
        val layoutParams: WindowManager.LayoutParams = window.attributes
        // The immersive and fullscreen flags go on the window attributes first. The decor view
        // then gets its own flag set below.
        layoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.attributes = layoutParams

        // Sticky immersive mode exists only from KitKat on
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
        window.decorView.systemUiVisibility = flags
    }

    private fun initializeViews() {
        btnClose = dialog.findViewById(R.id.iv_close)
        tvPlus = dialog.findViewById(R.id.tv_plus)
        tvCountryCode = dialog.findViewById(R.id.tv_country_code)
        tvCountryName = dialog.findViewById(R.id.tv_country_name)
        layoutCountry = dialog.findViewById(R.id.country_select_rl)
        etPhone = dialog.findViewById(R.id.et_phone)
        btnClearPhone = dialog.findViewById(R.id.iv_phone_clear)
        btnGetCode = dialog.findViewById(R.id.tv_get_code)
        etCode = dialog.findViewById(R.id.et_code)
        btnClearCode = dialog.findViewById(R.id.iv_code_clear)
        btnCancel = dialog.findViewById(R.id.tv_cancel)
        btnConfirm = dialog.findViewById(R.id.tv_confirm)
    }

    private fun setupKeyListener() {
        // Checking repeatCount == 0 means holding the key down does not trigger repeated closes.
        // Returning false leaves the event unconsumed.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
                callback.onDismissed()
            }
            false
        }
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * The token overwrites any earlier one under "phone_code_token". handleConfirmClick sends it
     * along with the typed code, so the latest request is the one that counts.
     */
    override fun onCodeSent(token: String) {
        activity.toastShort(R.string.code_attention_get_text)
        SpUtils.putSpValue(activity, "phone_code_token", token)
    }

    override fun onError(error: String) {
        activity.toastShort(error)
    }

    /**
     * Only success closes the dialog. onError and onBindFail just show a toast and leave the
     * inputs in place for another try.
     */
    override fun onBindSuccess() {
        activity.toastShort(R.string.bind_success_text)
        callback.onDismissed()
        dialog.dismiss()
    }

    override fun onBindFail(error: String) {
        // The message is the localized failure text followed directly by the error string, with
        // nothing between them.
        activity.toastShort(activity.getString(R.string.bind_fail_text) + error)
    }

    private fun setupClickListeners() {
        // Close button
        btnClose.setOnClickListener { handleCloseClick(it) }

        // Cancel button
        btnCancel.setOnClickListener { handleCancelClick(it) }

        // Clear buttons
        btnClearPhone.setOnClickListener { handleClearPhone(it) }
        btnClearCode.setOnClickListener { handleClearCode(it) }

        // Country selection, ignoring repeated clicks within 800 ms
        layoutCountry.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is stored per view, so each button is throttled on its own. For
            // example, after an accepted click at t=1000, a click at 1500 (500 ms later) is
            // ignored, while one at 1900 (900 ms) passes and becomes the new reference time.
            if (currentTimeMillis - layoutCountry.lastClickTime > 800L || layoutCountry is Checkable) {
                layoutCountry.lastClickTime = currentTimeMillis
                // The choice comes back through CountrySelectCallback, which updates both the
                // labels and the fields.
                CountrySelectDialog(activity, CountrySelectCallback())
            }
        }

        // Get code button, ignoring repeated clicks within 800 ms
        btnGetCode.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnGetCode.lastClickTime > 800L || btnGetCode is Checkable) {
                btnGetCode.lastClickTime = currentTimeMillis
                handleGetCodeClick(btnGetCode)
            }
        }

        // Confirm button, ignoring repeated clicks within 800 ms
        btnConfirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnConfirm.lastClickTime > 800L || btnConfirm is Checkable) {
                btnConfirm.lastClickTime = currentTimeMillis
                handleConfirmClick(btnConfirm)
            }
        }
    }

    private fun handleCloseClick(view: View) {
        dialog.dismiss()
        callback.onDismissed()
    }

    private fun handleCancelClick(view: View) {
        dialog.dismiss()
        callback.onDismissed()
    }

    private fun handleClearPhone(view: View) {
        etPhone.setText("")
    }

    private fun handleClearCode(view: View) {
        etCode.setText("")
    }

    private fun handleGetCodeClick(view: View) {
        // The phone number is sent exactly as typed, with the country code as a separate argument;
        // no trimming or format check happens here.
        if (StringUtils.isNullOrEmpty(countryCode) || StringUtils.isNullOrEmpty(countryName)) {
            activity.toastShort(R.string.country_select_text)
            return
        }

        val phone = etPhone.text.toString()
        if (StringUtils.isNullOrEmpty(phone)) {
            activity.toastShort(R.string.phone_edit_input_text)
            return
        }

        presenter.getPhoneCode(activity, sdkUid, phone, countryCode, this)
    }

    private fun handleConfirmClick(view: View) {
        if (StringUtils.isNullOrEmpty(countryCode) || StringUtils.isNullOrEmpty(countryName)) {
            activity.toastShort(R.string.country_select_text)
            return
        }

        val phone = etPhone.text.toString()
        val code = etCode.text.toString()

        if (StringUtils.isNullOrEmpty(phone) || StringUtils.isNullOrEmpty(code)) {
            activity.toastShort(R.string.content_can_not_be_empty)
            return
        }

        // This is an empty string if no code token has been received yet, and it is passed to
        // bindPhone unchanged.
        val phoneToken = SpUtils.getSpValue(activity, "phone_code_token", "")
        presenter.bindPhone(
            activity, serverId, roleId, sdkUid,
            phone, countryCode, phoneToken, code, this
        )
    }

    /**
     * This is an inner class so it can write the outer country fields.
     */
    private inner class CountrySelectCallback : CountryPickCallback {
        override fun onCountryPicked(countryCode: String, countryName: String) {
            tvPlus.setText("+")
            tvCountryCode.visible()
            tvCountryName.visible()
            tvCountryCode.text = countryCode
            tvCountryName.text = countryName
            // The qualified this is needed because the parameters shadow the outer fields. The
            // pick is kept in memory only and is not written to preferences here.
            this@BindPhoneDialog.countryCode = countryCode
            this@BindPhoneDialog.countryName = countryName
        }

        /**
         * Cancelling the picker shows this dialog again; a completed pick does not call show.
         */
        override fun onCancel() {
            dialog.show()
        }
    }
}
