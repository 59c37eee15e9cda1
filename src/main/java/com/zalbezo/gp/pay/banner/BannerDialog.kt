/*
 * Shows a full-screen promotional banner with a close button and a pay button as soon as it is
 * constructed. showDialog builds the immersive window, picks a layout and binds its views, then
 * loadBanner and bindClicks attach the image and the handlers. A pay click is debounced and then
 * branches on the stored "purchaseStatus": "0" starts a Google payment through pay(), and "1" only
 * shows an already-purchased notice. A payment success closes the banner and, if the
 * "isGoogleBilling" preference is still "1", requests purchase info.
 */
package com.zalbezo.gp.pay.banner

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.googlepay.GooglePayManager
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.pay.PayHandler
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog

class BannerDialog(private val activity: Activity, private val bannerUrl: String,
                   private val payParam: PayParam) {
    /**
     * One dialog per BannerDialog instance; it is created with the field and shown from init.
     */
    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var closeIv: ImageView
    private lateinit var activityInfoIv: ImageView
    private lateinit var payTv: TextView

    init {
        showDialog()

    }

    private fun showDialog() {
        // Animation and soft-input mode are set on the window before show() so they apply to the
        // first appearance.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // requestWindowFeature has to come before setContentView; Android rejects feature requests
        // once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogLayoutParams = dialog.window!!.attributes
        dialogLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        dialog.window!!.attributes = dialogLayoutParams


        // From KitKat on, sticky immersive mode keeps the bars hidden after a swipe reveals them.
        // Older versions only dim the bars with low-profile mode.
        val visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        else
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE

        dialog.window!!.decorView.systemUiVisibility = visibility

        // Both layouts must define iv_close, iv_activity_info and tv_pay, since the lookups below
        // go into non-null lateinit fields.
        if (ScreenUtils.isScreenChange(activity)) {
            dialog.setContentView(R.layout.dialog_free_purchase_info_lands)
        } else {
            dialog.setContentView(R.layout.dialog_free_purchase_info_port)
        }

        closeIv = dialog.findViewById(R.id.iv_close)
        activityInfoIv = dialog.findViewById(R.id.iv_activity_info)
        payTv = dialog.findViewById(R.id.tv_pay)

        // Touching outside the dialog does not close it; the back key is handled by the listener
        // set in loadBanner.
        dialog.setCancelable(false)
        dialog.show()

        loadBanner()
        bindClicks()
    }

    private fun loadBanner() {
        // Load the banner image
        Glide.with(activity).load(bannerUrl).into(activityInfoIv)

        // Only the first back event (repeatCount 0) dismisses the dialog; returning false lets the
        // event continue to default handling.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
            }
            false
        }
    }

    /*** Bind views's click events */
    private fun bindClicks() {

        // clicking close iv will dismiss dialog
        closeIv.setOnClickListener { dialog.dismiss() }

        // clicking pay tv will pay
        payTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Debounce: with the last click at 1000 ms, a click at 1500 ms (500 ≤ 800) is
                // dropped and one at 1900 ms goes through. A Checkable view skips this check.
                val currentClickTime = System.currentTimeMillis()
                val lastClickTime = payTv.getLastClickTime()

                if (currentClickTime - lastClickTime <= 800L
                        && payTv !is Checkable) {
                    return
                }

                payTv.setLastClickTime(currentClickTime)

                // A missing value defaults to "0", so a user with no recorded purchase goes to the
                // payment path.
                val purchaseStatus = SpUtils.getSpValue(activity,
                        "purchaseStatus", "0")
                        .toString()

                LogUtil.d("purchaseStatus:$purchaseStatus")

                // The flag is set before paying so that onSuccess below reads "1" and requests
                // purchase info.
                SpUtils.putSpValue(activity, "isGoogleBilling",
                        "1")

                // Any purchaseStatus other than "0" or "1" makes the click do nothing beyond the
                // debounce bookkeeping.
                if (purchaseStatus == "0") {
                    pay(activity, payParam)

                    // The listener is registered on the GooglePayManager instance for this
                    // activity; success closes the banner dialog, and failure is only logged.
                    GooglePayManager.getInstance(activity).setGooglePayListener(object: OnGooglePayListener {
                        override fun onFaile() {
                            LogUtil.d("Zero google pay fail")
                        }

                        override fun onSuccess() {
                            LogUtil.d("Zero google pay success")
                            dialog.dismiss()
                            val isGoogleBilling = SpUtils.getSpValue(activity, "isGoogleBilling", "0")
                                .toString()

                            LogUtil.d("IS_GOOGLE_BILLING:$isGoogleBilling")
                            if (isGoogleBilling == "1") {
                                PayHandler.getInstance(activity).requestPurchaseInfo(payParam)
                            }
                        }
                    })

                } else if (purchaseStatus == "1") {
                    // This local builder hides the dialog field inside this branch, so dismissing
                    // it leaves the banner open.
                    val dialog = CommonDialog.Builder(activity)
                    val paySuccess: String = activity.getString(R.string.purchased_tip_text)

                    dialog.setMessage(paySuccess)
                        .setMessageColor(Color.BLACK)
                        .setPositiveButton(R.string.confirm_text) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .create().show()
                }
            }
        })
    }
    /**
     * UI线程
     * @param mActivity
     * @param payParam
     */
    fun pay(mActivity: Activity, payParam: PayParam) {
        // Invalid parameters stop here with a toast before any tracking or payment call.
        if (!payParam.checkParam()) {
            activity.toastShort("payParam is null")
            return
        }
        // Report the pre payment
        LaunchMonitor.getInstance(mActivity).payPreTrack(mActivity.getString(R.string.currency_code), payParam.amount)
        mActivity.runOnUiThread {
            GooglePayManager.getInstance(mActivity).pay(payParam, object : OnPayDialogListener {
                override fun onclose() {

                }
            })
        }
    }
}
