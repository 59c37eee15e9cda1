/*
 * Declares the contract for four SDK flows: login, pay, subscribe and extended pay. Each method
 * takes the calling Activity first and returns Unit, with a listener, callback or info object as
 * its last argument, so any outcome must come back through that object.
 */
package com.zalbezo.gp.google2

import android.app.Activity
import com.zalbezo.gp.googlepay.callback.ConsumeCallback
import com.zalbezo.gp.googlepay.callback.ExtendedPayInfo
import com.zalbezo.gp.googlepay.callback.LoginCallback
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener

interface SdkLauncher {
    fun startLogin(activity: Activity, sid: String, roleID: String, serverID: String, listener: LoginCallback)

    /**
     * Total and items arrive as Strings, so parsing them is left to the implementation.
     */
    fun startPay(
        activity: Activity,
        gameUID: String,
        currencyCode: String,
        total: String,
        items: String,
        roleID: String,
        serverID: String,
        listener: OnRequestGoogleCallbackListener
    )

    fun startSubscribe(
        activity: Activity,
        productId: String,
        sid: String,
        uid: String,
        roleID: String,
        trackId: String,
        serverId: String,
        callback: ConsumeCallback
    )

    /**
     * isConsumeOrder is a String rather than a Boolean, so each implementation decides which
     * values count as true.
     */
    fun startExtendedPay(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        cpOrderId: String,
        sku: String,
        product: String,
        amount: String,
        currency: String,
        cText: String,
        skuType: String,
        isConsumeOrder: String,
        info: ExtendedPayInfo
    )
}
