/*
 * Asks the free-purchase service about one purchase and turns its answer into dialogs shown over
 * the given Activity. requestPurchaseInfo stores the PayParam and hands this handler to
 * FreePurchaseRequester as the callback. The requester then calls back with one of four outcomes:
 * banner, refund, expired or error. The banner and refund dialogs read the stored PayParam, so
 * requestPurchaseInfo must run before them.
 */
package com.zalbezo.gp.pay

import android.app.Activity
import android.graphics.Color
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.pay.listener.PayCallback
import com.zalbezo.gp.pay.banner.BannerDialog
import com.zalbezo.gp.pay.banner.RefundDialog
import com.zalbezo.gp.pay.freepurchase.FreePurchaseApi
import com.zalbezo.gp.pay.freepurchase.FreePurchaseRequester
import com.zalbezo.gp.widget.CommonDialog

/**
 * The companion builds a new handler for the given Activity on each call, and the handler passes
 * itself as the PayCallback.
 */
class PayHandler private constructor(private val activity: Activity) : PayCallback {
    companion object {
        fun getInstance(activity: Activity) = PayHandler(activity)
    }

    /**
     * Only requestPurchaseInfo assigns this, so a banner or refund callback that comes before it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPayParam: PayParam

    private var freePurchaseApi: FreePurchaseApi = FreePurchaseRequester()

    fun requestPurchaseInfo(payParam: PayParam) {
        this.mPayParam = payParam
        freePurchaseApi.requestInfo(
            activity, mPayParam.serverId, mPayParam.roleid,
            mPayParam.sdkuid, mPayParam.googleSku, this
        )
    }

    override fun showBannerDialog(status: String, bannerUrl: String) {
        // The status argument is not passed on; the dialog gets only the Activity, the URL and the
        // stored PayParam.
        BannerDialog(activity, bannerUrl, mPayParam)
    }

    override fun showRefundDialog(status: String, bannerUrl: String) {
        RefundDialog(activity, bannerUrl, mPayParam)
    }

    override fun showExpiredDialog() {
        val title = activity.getString(R.string.activity_expired)
        val dialog = CommonDialog.Builder(activity).setMessage(title)
            .setMessageColor(Color.BLACK)
            .setPositiveButton(
                R.string.confirm_text
            ) { di, _ ->
                di.dismiss()
            }
            .create()
        dialog.show()
    }

    override fun onError(error: String) {
        // The error text is the server's message as the requester passes it, and it is shown as
        // is.
        CommonDialog.Builder(activity).setMessage(error).setMessageColor(Color.BLACK)
            .setPositiveButton(
                R.string.confirm_text
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }
}
