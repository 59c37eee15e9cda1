/*
 * Shows a non-cancelable full-screen dialog tied to a purchase described by PayParam, with a
 * banner image and two buttons: one for a refund and one for a gift-back reward. Construction does
 * everything, in this order: it builds and shows the window, loads the banner and wires the
 * buttons. Each button reads two status strings from SpUtils, refundStatus and giftPackStatus, and
 * opens a CommonDialog that matches them. Only status "1" offers a confirm that sends a request
 * through FreePurchaseRequester. The outcome comes back through the PurchaseActionCallback
 * methods, which rewrite both stored statuses and report the result in another CommonDialog.
 */
package com.zalbezo.gp.pay.banner

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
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
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.pay.listener.PurchaseActionCallback
import com.zalbezo.gp.pay.freepurchase.FreePurchaseApi
import com.zalbezo.gp.pay.freepurchase.FreePurchaseRequester
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView

/**
 * The RefundDialog object acts as its own PurchaseActionCallback, so it is passed as this to the
 * requester and receives the loading and result calls for both actions.
 */
class RefundDialog(private val activity: Activity,
                   private val bannerUrl: String,
                   private val payParam: PayParam) : PurchaseActionCallback {

    /**
     * The dialog is created here, but its window setup, content, views and visibility are all set
     * in showDialog.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val loadingView = LoadingView(activity)
    private val presenter: FreePurchaseApi = FreePurchaseRequester()
    /**
     * Action codes passed to the requester. onActionSuccess and onActionFailed compare the
     * returned action against these same strings to pick a message, so any other action string is
     * ignored there.
     */
    private val refundAction = "1"
    private val giftBackAction = "2"
    /**
     * Assigned in showDialog via findViewById; touching any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var closeButton: ImageView
    private lateinit var activityInfoImage: ImageView
    private lateinit var refundTextView: TextView
    private lateinit var giftReceivedTextView: TextView

    /**
     * The order matters: loadBanner and bindClickListeners use the lateinit views that showDialog
     * assigns, so showDialog must run first.
     */
    init {
        showDialog()
        loadBanner()
        bindClickListeners()
    }

    private fun showDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // requestWindowFeature has to come before setContentView below, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window

        // These flags go into the window's layout params, while the set built below goes on the
        // decor view. Both ask for a full-screen window with the navigation bar hidden.
        val uiOption2 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE

        val attributes = window!!.attributes
        attributes.systemUiVisibility = uiOption2
        window.attributes = attributes
        // From KitKat on, IMMERSIVE_STICKY lets system bars that were swiped in hide again by
        // themselves; older versions get LOW_PROFILE instead.
        val uiOption = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }.also {
            dialog.window!!.decorView.systemUiVisibility = it
        }
        // When ScreenUtils.isScreenChange returns true the _lands layout is used, otherwise the
        // _port one. Both layouts must hold the four view IDs looked up next.
        if (ScreenUtils.isScreenChange(activity)) {
            dialog.setContentView(R.layout.dialog_free_purchase_refund_lands)
        } else {
            dialog.setContentView(R.layout.dialog_free_purchase_refund_port)
        }
        closeButton = dialog.findViewById(R.id.iv_close)
        activityInfoImage = dialog.findViewById(R.id.iv_activity_info)
        refundTextView = dialog.findViewById(R.id.tv_refund)
        giftReceivedTextView = dialog.findViewById(R.id.tv_gift_received)
        // Not cancelable, so the default back handling does not close it; the key listener set in
        // loadBanner dismisses it on back instead.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun loadBanner() {
        // Glide binds the load to the activity's lifecycle and puts the image into
        // activityInfoImage once it arrives.
        Glide.with(activity)
            .load(bannerUrl)
            .into(activityInfoImage)
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
            }
            // Returning false reports the key as not consumed, so the dialog's default key
            // handling still runs after this.
            return@setOnKeyListener false
        }
    }

    private fun bindClickListeners() {
        closeButton.setOnClickListener(::onCloseClick)
        // Both buttons ignore a click that comes within 800 ms of the last accepted click on the
        // same view.
        giftReceivedTextView.setOnClickListener(GiftReceivedClickListener(giftReceivedTextView, 800, this))
        refundTextView.setOnClickListener(RefundClickListener(refundTextView, 800, this))
    }

    /**
     * The View parameter exists only to match OnClickListener, so this method can be passed as
     * ::onCloseClick.
     */
    private fun onCloseClick(view: View) {
        dialog.dismiss()
    }

    /**
     * The LoadingView is shown and hidden only through these callback methods; nothing else in
     * this class calls them.
     */
    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * On success the two stored statuses are set so they exclude each other: a refund leaves
     * refundStatus "2" with giftPackStatus "0", and a gift-back does the reverse. Those pairs are
     * exactly what each click listener checks for its extra notice. The RefundDialog itself stays
     * open.
     */
    override fun onActionSuccess(action: String) {
        if (action == refundAction) {
            LogUtil.d("refund Success")
            SpUtils.putSpValue(activity, "refundStatus", "2")
            SpUtils.putSpValue(activity, "giftPackStatus", "0")
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.refund_success_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text, ::dismissOnConfirm)
                .create()
                .show()
        } else if (action == giftBackAction) {
            LogUtil.d("giftBack Receive Success")
            SpUtils.putSpValue(activity, "giftPackStatus", "2")
            SpUtils.putSpValue(activity, "refundStatus", "0")
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.giftback_has_received_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text, ::dismissOnGiftConfirm)
                .create()
                .show()
        }
    }

    /**
     * The dialog parameter shadows the field of the same name, so this closes only the
     * CommonDialog that was clicked, not the RefundDialog.
     */
    private fun dismissOnConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun dismissOnGiftConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * The error text is neither shown nor logged; the user sees only the fixed failure message for
     * the action, and the stored statuses stay as they were.
     */
    override fun onActionFailed(action: String, error: String) {
        if (action == refundAction) {
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.refund_fail_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text, ::dismissOnRefundFail)
                .create()
                .show()
        } else if (action == giftBackAction) {
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.giftback_fail_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text, ::dismissOnGiftFail)
                .create()
                .show()
        }
    }

    private fun dismissOnRefundFail(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun dismissOnGiftFail(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * A nested, not inner, class. It can still read the private activity field through its
     * refundDialog reference, since Kotlin lets nested classes reach the enclosing class's private
     * members.
     */
    class RefundClickListener(target: View, interval: Long, refundDialog: RefundDialog) : View.OnClickListener {
        private val target: View
        private val interval: Long // 点击事件的时间间隔
        private val refundDialog: RefundDialog

        override fun onClick(v: View) {
            val currentTime: Long = System.currentTimeMillis()
            // A click passes if more than interval ms have gone by since the last accepted click
            // on target. For example, with 800, clicks at 1000 and 1500 ms let only the first
            // through, and one at 1900 passes. Checkable views skip the check.
            if (currentTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTime
                // Both reads pass "0" as the default, which leads to the "0" branches below.
                val refundStatus = SpUtils.getSpValue(refundDialog.activity, "refundStatus", "0").toString()
                val giftPackStatus = SpUtils.getSpValue(refundDialog.activity, "giftPackStatus", "0").toString()
                LogUtil.d("refundStatus:$refundStatus")
                LogUtil.d("giftPackStatus:$giftPackStatus")
                // This pair is what a gift-back success writes. The when below then also matches
                // refundStatus "0", so the not-refunded dialog opens as well, after this one.
                if (giftPackStatus == "2" && refundStatus == "0") {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.giftback_has_received_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, GiftReceivedNoticeConfirm)
                            .create()
                            .show()
                }
                // Only "1" offers a confirm that starts the refund request. "0", "2" and "3" just
                // show a message with a close button, and any other stored value shows nothing.
                when (refundStatus) {
                    "0" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.not_refund_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, NotRefundConfirm)
                            .create()
                            .show()
                    }
                    "1" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.get_refund))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, RefundConfirm(refundDialog))
                            .setNegativeButton(R.string.exit_game_negative_text, RefundExitGameCancel)
                            .create()
                            .show()
                    }
                    "2" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.refund_success_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, RefundSuccessConfirm)
                            .create()
                            .show()
                    }
                    "3" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.not_refund_text2))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, NotRefundConfirm2)
                            .create()
                            .show()
                    }
                }
            }
        }

        /**
         * Assigns the constructor parameters to the private vals declared above.
         */
        init {
            this.target = target
            this.interval = interval
            this.refundDialog = refundDialog
        }
    }

    class GiftReceivedClickListener(target: View, interval: Long, refundDialog: RefundDialog) : View.OnClickListener {
        private val target: View
        private val interval: Long // 点击事件的时间间隔
        private val refundDialog: RefundDialog


        override fun onClick(v: View) {
            val currentTime: Long = System.currentTimeMillis()
            // Same debounce rule as RefundClickListener, using the lastClickTime of this
            // listener's own target view.
            if (currentTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTime
                val refundStatus = SpUtils.getSpValue(refundDialog.activity, "refundStatus", "0").toString()
                var giftPackStatus = SpUtils.getSpValue(refundDialog.activity, "giftPackStatus", "0").toString()
                LogUtil.d("refundStatus:$refundStatus")
                LogUtil.d("giftPackStatus:$giftPackStatus")

                    // Matches the pair a refund success writes. The when below then also takes its
                    // "0" branch, so a second dialog follows this one.
                    if (giftPackStatus == "0" && refundStatus == "2") {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.refund_success_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, RefundedNoticeConfirm)
                            .create()
                            .show()
                    }
                // Only "1" offers a confirm that sends the gift-back request; any value other than
                // "0", "1" or "2" shows nothing.
                when (giftPackStatus) {
                    "0" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.giftback_not_receive_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, GiftNotReceivedConfirm)
                            .create()
                            .show()
                    }
                    "1" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.get_giftback))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, GiftReceiveConfirm(refundDialog))
                            .setNegativeButton(R.string.exit_game_negative_text, ExitGameCancel)
                            .create()
                            .show()
                    }
                    "2" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.giftback_has_received_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(R.string.confirm_text, GiftReceivedConfirm)
                            .create()
                            .show()
                    }
                }
            }
        }

        init {
            this.target = target
            this.interval = interval
            this.refundDialog = refundDialog
        }
    }

    /**
     * Sends the refund ("1") or gift-back ("2") action for the purchased order; the result comes
     * back through onActionSuccess / onActionFailed.
     */
    private fun requestAction(action: String) {
        // Read with "" as the default, so an empty order ID is sent when none has been stored.
        val googleOrderId = SpUtils.getSpValue(activity, "googleOrderId", "").toString()
        presenter.requestAction(activity, payParam.serverId, payParam.roleid, payParam.sdkuid,
            googleOrderId, action, this)
    }

    /**
     * Closes the prompt first, then sends the refund action. The result arrives later in
     * onActionSuccess or onActionFailed.
     */
    class RefundConfirm(private val refundDialog: RefundDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            refundDialog.requestAction(refundDialog.refundAction)
        }
    }

    /**
     * Same flow as RefundConfirm, but sends the gift-back action.
     */
    class GiftReceiveConfirm(private val refundDialog: RefundDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            refundDialog.requestAction(refundDialog.giftBackAction)
        }
    }

    /** The notice and cancel buttons only close their dialog. */
    open class CloseConfirm : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Stateless singletons that share one dismiss behaviour, so a single instance per name can be
     * reused by every dialog that shows it.
     */
    object GiftReceivedNoticeConfirm : CloseConfirm()
    object NotRefundConfirm : CloseConfirm()
    object RefundExitGameCancel : CloseConfirm()
    object RefundSuccessConfirm : CloseConfirm()
    object NotRefundConfirm2 : CloseConfirm()
    object RefundedNoticeConfirm : CloseConfirm()
    object GiftNotReceivedConfirm : CloseConfirm()
    object ExitGameCancel : CloseConfirm()
    object GiftReceivedConfirm : CloseConfirm()
}
