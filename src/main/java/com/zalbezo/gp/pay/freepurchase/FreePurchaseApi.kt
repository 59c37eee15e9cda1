package com.zalbezo.gp.pay.freepurchase

import android.app.Activity
import com.zalbezo.gp.pay.listener.PayCallback
import com.zalbezo.gp.pay.listener.PurchaseActionCallback

/**
 * Server calls of the free-purchase event: its state for one sku, and the refund / gift-back action.
 */
interface FreePurchaseApi {
    fun requestInfo(activity: Activity, serverId: String, roleId: String, sdkUid: String, sku: String, callback: PayCallback)

    fun requestAction(
        activity: Activity, serverId: String, roleId: String, sdkUid: String,
        orderId: String, action: String, callback: PurchaseActionCallback
    )
}
