/*
 * Builds and immediately shows a full-screen, non-cancelable account menu as soon as it is
 * constructed. The init order matters: showDialog inflates the layout and assigns every lateinit
 * view before bindClickListeners attaches handlers to them. Each menu row gets a click listener
 * that holds this object as its AccountActionListener, so results come back through onBind,
 * onUnBind, onError and the loading hooks. Those results carry a type string, "0" or "1", that
 * picks the next dialog. When this menu is hidden for a follow-up dialog, a DialogCallback shows
 * it again once that dialog is dismissed.
 */
package com.zalbezo.gp.bind.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account.AccountBinder
import com.zalbezo.gp.account.AccountOperations
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.bind.listener.AccountActionListener
import com.zalbezo.gp.bind.view.DialogCallback
import com.zalbezo.gp.bind.listener.FloatUnbindListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.widget.LoadingView

class AccountDialog(
    val activity: Activity, val serverId: String,
    val roleId: String,
    val sdkUid: String
) : AccountActionListener {
    /**
     * Public so callers can dismiss or re-show the same menu instance; the callbacks in onBind and
     * onUnBind re-show this exact object.
     */
    val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var closeIv: ImageView
    private lateinit var bindPhoneRl: RelativeLayout
    private lateinit var customerRl: RelativeLayout
    private lateinit var updatePwdRl: RelativeLayout
    private lateinit var payRl: RelativeLayout
    private lateinit var userIdTv: TextView

    val presenter: AccountOperations = AccountBinder()
    private val loadingView = LoadingView(activity)

    /**
     * onBind and onUnBind compare incoming type strings against these two values; any other value
     * matches neither branch and does nothing.
     */
    val typeNo = "0"
    val typeYes = "1"

    /**
     * showDialog must run first, because bindKeyListener and bindClickListeners touch views that
     * only it assigns; reordering would throw UninitializedPropertyAccessException.
     */
    init {
        showDialog()
        bindKeyListener()
        bindClickListeners()
    }

    private fun showDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // This must come before setContentView, since Android rejects feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_float_account)
        dialog.setCancelable(false)
        // These flags go to the decor view below, while the separate set on the window attributes
        // is applied first.
        var uiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        val attr = dialog.window!!.attributes
        attr.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        dialog.window!!.attributes = attr
        // Immersive sticky mode where available, otherwise low profile
        uiFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiFlags or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = uiFlags

        closeIv = dialog.findViewById(R.id.iv_close)
        bindPhoneRl = dialog.findViewById(R.id.bind_phone_rl)
        customerRl = dialog.findViewById(R.id.customer_rl)
        updatePwdRl = dialog.findViewById(R.id.update_pwd_rl)
        payRl = dialog.findViewById(R.id.pay_rl)
        userIdTv = dialog.findViewById(R.id.tv_userid)
        // The pay row is shown only when the stored flag is exactly "1"; a missing value defaults
        // to "0" and hides it.
        val isShowPay = SpUtils.getSpValue(activity, "paymentflag", "0")
        if (isShowPay == "1") {
            payRl.visible()
        } else {
            payRl.gone()
        }

        val userId = SpUtils.getSpValue(activity, "userId", "")
        // An empty stored id hides the label; an id of 42 shows "(ID:42)".
        if (StringUtils.isNullOrEmpty(userId)) {
            userIdTv.gone()
        } else {
            val id = "(ID:$userId)"
            userIdTv.text = id
            userIdTv.visible()
        }

        // Shown only after every view has been configured, so the menu never appears half set up.
        dialog.show()
    }

    private fun bindKeyListener() {
        // Only the first back event, with repeatCount 0, dismisses; returning false leaves the
        // event unconsumed.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
            }
            false
        })
    }

    private fun bindClickListeners() {
        closeIv.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        bindPhoneRl.setOnClickListener(BindPhoneClickListener(bindPhoneRl, 800L, this))
        customerRl.setOnClickListener(CustomerClickListener(customerRl, 800L, this))
        updatePwdRl.setOnClickListener(UpdatePwdClickListener(updatePwdRl, 800L, this))
        payRl.setOnClickListener(PayClickListener(payRl, 800L, this))
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * With "0", FloatBindDialog opens on top of this menu. With "1", the menu is hidden while
     * UpdatePwdDialog runs and is shown again when that dialog is dismissed.
     */
    override fun onBind(type: String) {
        LogUtil.d("onBind:type=$type")
        if (type == typeNo) {
            FloatBindDialog(activity)
        } else if (type == typeYes) {
            dialog.dismiss()
            UpdatePwdDialog(activity, serverId, roleId, sdkUid, object : DialogCallback {
                override fun onDismissed() {
                    dialog.show()
                }
            })
        }
    }

    /**
     * With "0", the menu is hidden while BindPhoneDialog runs and is re-shown afterward. With "1",
     * FloatUnbindDialog asks for confirmation first.
     */
    override fun onUnBind(type: String) {
        LogUtil.d("onUnBind: type:$type")
        if (type == typeNo) {
            dialog.dismiss()
            BindPhoneDialog(activity, serverId, roleId, sdkUid, object : DialogCallback {
                override fun onDismissed() {
                    dialog.show()
                }
            })
        } else if (type == typeYes) {
            FloatUnbindDialog(activity, object : FloatUnbindListener {
                override fun onConfirm() {
                    // This dialog is not dismissed here; what follows is left to
                    // AccountDialogUnbindCallback, which is given this instance.
                    BindPhoneDialog(
                        activity,
                        serverId,
                        roleId,
                        sdkUid,
                        AccountDialogUnbindCallback(this@AccountDialog)
                    )
                }

                // Cancelling leaves this menu exactly as it was.
                override fun onCancel() {
                }
            })
        }
    }

    /**
     * The error text is shown unchanged as a short toast.
     */
    override fun onError(error: String) {
        activity.toastShort(error)
    }

}
