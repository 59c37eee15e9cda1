/*
 * Shows a full-screen language picker that cannot be cancelled, with one English and one Spanish
 * button, and shows it as soon as the class is constructed. The first highlighted button follows
 * the value from LanContextWrapper.getCountry. Each click is debounced per view and re-highlights
 * the buttons. If the choice matches that value, the click saves it under "lang", reports success
 * and closes the dialog. Otherwise it asks for confirmation in a shared MaterialDialog: confirming
 * saves and reports success, and cancelling kills the process. The back key opens a separate exit
 * dialog instead of closing the picker.
 */
package com.zalbezo.gp.langselect

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.listener.OnLangListener
import com.zalbezo.gp.permission.dialog.ExitGameDialog
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.MaterialDialog

/**
 * 语言选择弹窗
 */
class LangSelectDialog(private val activity: Activity, private val onLangListener: OnLangListener) {
    /**
     * This dialog becomes visible at the end of initDialog, so just building this class puts it on
     * screen.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var enSelectTv : TextView
    private lateinit var esSelectTv : TextView

    private val exitGameDialog = ExitGameDialog(activity)

    /**
     * This one instance serves both confirmation prompts. Each showConfirmDialog call sets its
     * message and both button actions again.
     */
    private val messageDialog = MaterialDialog(activity)

    /**
     * The order is required. initDialog assigns the lateinit TextViews, and setupClickListeners
     * reads them, so swapping these calls would throw UninitializedPropertyAccessException.
     */
    init {
        initDialog()
        setupKeyListener()
        setupClickListeners()
    }

    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = dialog.window!!.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or  View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.window!!.attributes = params

        // On KitKat and later, IMMERSIVE_STICKY keeps the bars hidden after the user swipes them
        // in. Older builds use LOW_PROFILE instead.
        val uiFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION else View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE

        dialog.window!!.decorView.systemUiVisibility = uiFlag
        dialog.setContentView(R.layout.dialog_lang_start)
        // Because the dialog cannot be cancelled, back and outside touches do not close it. Back
        // only reaches didKeyDown.
        dialog.setCancelable(false)

        enSelectTv = dialog.findViewById(R.id.tv_lang_en_select)
        esSelectTv = dialog.findViewById(R.id.tv_lang_es_select)

        // Only an exact "es" highlights Spanish first. Every other value, including unrelated
        // languages, highlights English.
        val sysLang = LanContextWrapper.getCountry(activity)
        if(sysLang == "es") {
            esSelectTv.setBackgroundResource(R.drawable.bg_lang_pre_btn)
            esSelectTv.setTextColor(Color.WHITE)

            enSelectTv.setBackgroundResource(R.drawable.bg_land_btn)
            enSelectTv.setTextColor(Color.BLACK)
        } else {
            enSelectTv.setBackgroundResource(R.drawable.bg_lang_pre_btn)
            enSelectTv.setTextColor(Color.WHITE)

            esSelectTv.setBackgroundResource(R.drawable.bg_land_btn)
            esSelectTv.setTextColor(Color.BLACK)
        }
        dialog.show()
    }

    private fun setupKeyListener() {
        // Returning false leaves the key event unconsumed, but the non-cancelable dialog still
        // stays open.
        dialog.setOnKeyListener { _, keyCode, event -> didKeyDown(keyCode, event)
            return@setOnKeyListener false
        }
    }

    private fun setupClickListeners() {
        // 800 is the debounce window in milliseconds that the click listeners use.
        enSelectTv.setOnClickListener(EnClickListener(enSelectTv, 800, this))
        esSelectTv.setOnClickListener(EsClickListener(esSelectTv, 800, this))
    }

    private fun showConfirmDialog(message : String, langSelect : String) {
        // When the activity is finishing, the prompt is skipped and the picker stays as it is.
        if(!activity.isFinishing) {
            messageDialog.apply {
                setMessage(message)
                setCanceledOnTouchOutside(true)
                setPositiveButton(activity.getString(R.string.confirm_text)) {
                    onLangConfirmed(langSelect, it)
                }
                setNegativeButton(activity.getString(R.string.cancel_text)) {
                    exitApp(it)
                }
            }
            messageDialog.show()
        }
    }

    private fun didKeyDown(keyCode: Int, event: KeyEvent?) : Boolean {
        // The repeatCount 0 check keeps a held back key from reopening the exit dialog on every
        // auto-repeat.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event != null && event.repeatCount == 0) {
            exitGameDialog.show()
        }
        return false
    }

    private class EnClickListener(private val target: View, private val delay: Long, private val owner : LangSelectDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = target.getLastClickTime()
            // Example: the last accepted click was at 1000 and a new click comes at 1500. The gap
            // of 500 is not over 800, so the click is ignored; a click at 1900 gives 900 and is
            // accepted. Checkable targets skip the debounce.
            if (currentTime - lastClickTime > delay || target is Checkable) {
                target.setLastClickTime(currentTime)
                owner.enSelectTv.setBackgroundResource(R.drawable.bg_lang_pre_btn)
                owner.enSelectTv.setTextColor(Color.WHITE)

                owner.esSelectTv.setBackgroundResource(R.drawable.bg_land_btn)
                owner.esSelectTv.setTextColor(Color.BLACK)

                val sysLang = LanContextWrapper.getCountry(owner.activity)
                // This uses contains, so any value holding "en" counts as already English. "es"
                // asks to switch from Spanish, and anything else uses the generic prompt.
                if (sysLang.contains("en")) {
                    SpUtils.putSpValue(owner.activity, "lang", "en-US")
                    owner.onLangListener.onSuccess()
                    owner.dialog.dismiss()
                } else if(sysLang.contains("es")) {
                    val message = owner.activity.getString(R.string.lang_es_to_en)
                    owner.showConfirmDialog(message, "en-US")
                } else {
                    val message = owner.activity.getString(R.string.lang_to_en)
                    owner.showConfirmDialog(message, "en-US")
                }
            }
        }
    }

    private class EsClickListener(private val target: View, private val delay: Long, private val owner : LangSelectDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = target.getLastClickTime()
            if (currentTime - lastClickTime > delay || target is Checkable) {
                target.setLastClickTime(currentTime)
                owner.esSelectTv.setBackgroundResource(R.drawable.bg_lang_pre_btn)
                owner.esSelectTv.setTextColor(Color.WHITE)

                owner.enSelectTv.setBackgroundResource(R.drawable.bg_land_btn)
                owner.enSelectTv.setTextColor(Color.BLACK)

                val sysLang = LanContextWrapper.getCountry(owner.activity)
                // Unlike the English listener, this one needs an exact match, so a longer value
                // holding "es" falls through to the prompts.
                if(sysLang == "es") {
                    SpUtils.putSpValue(owner.activity, "lang", "es-MX")
                    owner.onLangListener.onSuccess()
                    owner.dialog.dismiss()
                } else if(sysLang.contains("en")) {
                    val message = owner.activity.getString(R.string.lang_en_to_es)
                    owner.showConfirmDialog(message, "es-MX")
                } else {
                    val message = owner.activity.getString(R.string.lang_to_es)
                    owner.showConfirmDialog(message, "es-MX")
                }
            }
        }
    }

    /**
     * The choice is saved before the listener is notified, so onSuccess can already read the new
     * "lang" value. Both dialogs are then dismissed.
     */
    private fun onLangConfirmed(langSelect: String, view: View) {
        SpUtils.putSpValue(activity, "lang", langSelect)
        onLangListener.onSuccess()
        messageDialog.dismiss()
        dialog.dismiss()
    }

    /**
     * Both dialogs are dismissed before killProcess ends the app immediately, so nothing after
     * this call runs.
     */
    private fun exitApp(view: View) {
        dialog.dismiss()
        messageDialog.dismiss()
        // 结束应用
        Process.killProcess(Process.myPid())
    }
}
