/*
 * Runs the Google Play purchase flows under Robolectric against a BackendServer and
 * BillingStandIn: purchases, GooglePayment verification, the eweb web store, pre-registration
 * rewards, price queries, free purchase with refund, and pay-back of refunded orders. setUp resets
 * billing and the GooglePayManager and LaunchMonitor singletons, then initialises billing. It
 * installs a listener that appends each outcome to heard. Helpers create accounts and paid orders
 * straight through EyouRepository. Tests find dialogs as the newest showing one that holds a view
 * id. Results are checked against heard, the closed count, toasts, consumed tokens and the state
 * of each order on the server.
 */
package com.zalbezo.gp.pay

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.SdkFacade
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.google2.GooglePayment
import com.zalbezo.gp.googlepay.GooglePayManager
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.pay.banner.BannerDialog
import com.zalbezo.gp.payback.PayBackPresenter
import com.zalbezo.gp.payback.dialog.PayBackPackAdapter
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.utils.SpUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {

    private lateinit var server: BackendServer
    private lateinit var activity: Activity
    private lateinit var gpm: GooglePayManager
    /**
     * OnGooglePayListener outcomes in order, across every pay call in a test.
     */
    private val heard = mutableListOf<String>()
    /**
     * Number of times the pay dialog listener's onclose ran.
     */
    private var closed = 0
    private val repository = EyouRepository()

    @Before
    fun setUp() {
        server = BackendServer.start()
        BillingStandIn.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        listOf(GooglePayManager, LaunchMonitor).forEach { resetSingleton(it) }
        gpm = GooglePayManager.getInstance(activity)
        LaunchMonitor.getInstance(activity).init("USD")
        // Billing is initialised before any pay call, and the listener set next receives every
        // outcome.
        gpm.initBillingClient()
        gpm.setGooglePayListener(object : OnGooglePayListener {
            override fun onSuccess() { heard += "success" }
            override fun onFaile() { heard += "fail" }
        })
    }

    private fun register(): String = runBlocking {
        // Uses the full nanoTime, so accounts made in one run get distinct names.
        val name = "pay" + System.nanoTime()
        repository.registerForEyou(hashMapOf("Client_id" to "1", "Username" to name, "Password" to "secret123")).uid!!
    }

    /**
     * cpOrderId is unique per call; purchaseRules blanks it, and uses sku "0", to trigger
     * rejections.
     */
    private fun payParam(uid: String, sku: String) = PayParam().apply {
        serverId = "s1"; roleid = "r1"; sdkuid = uid; product = "Gems"; amount = "0.99"
        googleSku = sku; cpOrderId = "cp" + System.nanoTime(); ctext = "ch"
    }

    private val closer = object : OnPayDialogListener {
        override fun onclose() { closed++ }
    }

    /**
     * Newest showing dialog that contains the view, or null, so tests can wait for dialogs that
     * appear after a server reply.
     */
    private fun shown(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Text of the newest showing common message dialog, or null when none is up.
     */
    private fun message(): String? =
        shown(R.id.tv_common_dialog_message)?.findViewById<TextView>(R.id.tv_common_dialog_message)?.text?.toString()

    private fun click(dialog: Dialog?, id: Int) = dialog!!.findViewById<View>(id).performClick()

    private fun str(id: Int) = activity.getString(id)

    /** A paid order of uid on the server, refunded by Google when [refunded]. */
    private fun paidOrder(uid: String, sku: String, token: String, refunded: Boolean): String = runBlocking {
        // Creates the order, then reports the token as its receipt so the server marks it paid;
        // the receipt call's reply is not inspected.
        val order = repository.getGoogleOrder(hashMapOf("user_id" to uid, "sku" to sku, "amount" to "0.99",
            "currency" to "USD", "product_name" to "Gems")).data!!.eyOrderId!!
        repository.getGoogleCallBack(hashMapOf("ey_order_id" to order, "receipt_token" to token))
        if (refunded) assertTrue(server.markRefunded(order))
        order
    }

    @Test
    fun googlePurchaseUnpaidThenPaid() {
        val uid = register()
        // The product exists but no next purchase is set, so this first attempt reports "fail" and
        // leaves the server order in state "created".
        BillingStandIn.addProduct("gem_1", "US$0.99", "USD")
        gpm.pay(payParam(uid, "gem_1"), closer)
        awaitUntil { heard == listOf("fail") }
        assertEquals(1, closed)
        assertEquals("created", server.orders.values.single { it.fields["user_id"] == uid }.state)

        // gg_purchase events already logged are counted first, so the check below measures this
        // purchase alone.
        val tracked = FirebaseAnalytics.loggedEvents().count { it.name == "gg_purchase" }
        BillingStandIn.setNextPurchase("tok-$uid")
        gpm.pay(payParam(uid, "gem_1"), closer)
        awaitUntil { heard.size == 2 }
        assertEquals("success", heard[1])
        assertEquals(2, closed)
        assertTrue(ShadowToast.showedToast(str(R.string.payment_successful_text)))
        // A successful purchase consumes its token and stores the order as paid in USD.
        assertTrue(BillingStandIn.consumedTokens().contains("tok-$uid"))
        val paid = server.orders.values.single { it.receiptToken == "tok-$uid" }
        assertEquals("paid", paid.state)
        assertEquals("USD", paid.fields["pay_currency"])
        assertEquals(tracked + 1, FirebaseAnalytics.loggedEvents().count { it.name == "gg_purchase" })
    }

    @Test
    fun verificationsReportTheirOwnReplyOrTheUnreachableServer() {
        val uid = register()
        // The order is created but never paid, so verifying it with tok-v moves it to paid.
        val order = runBlocking {
            repository.getGoogleOrder(hashMapOf("user_id" to uid, "sku" to "gem_v", "amount" to "0.99",
                "currency" to "USD", "product_name" to "Gems")).data!!.eyOrderId!!
        }
        val replies = mutableListOf<String>()
        val listener = object : OnRequestGoogleCallbackListener {
            override fun onRequestGoogleCallbackResult(receiptToken: String, payAccount: String) { replies += "$receiptToken:ok" }
            override fun onRequestGoogleCallbackError(receiptToken: String, code: String) { replies += "$receiptToken:$code" }
        }
        // Two verifications on one instance, both answered before either answer is read.
        val payment = GooglePayment()
        payment.startPay(activity, order, activity.packageName, "tok-v", "US", "0.99", "USD", listener)
        payment.startPay(activity, "no-such-order", activity.packageName, "tok-x", "US", "0.99", "USD", listener)
        // Draining the main looper starts both verifications; the waits and the sleep let both
        // replies arrive before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        awaitUntil { server.orders[order]!!.state == "paid" }
        Thread.sleep(1000)
        awaitUntil { replies.size == 2 }
        // Compared as a set because the two replies may arrive in either order; the unknown order
        // reports 404.
        assertEquals(setOf("tok-v:ok", "tok-x:404"), replies.toSet())

        server.stop()
        try {
            payment.startPay(activity, order, activity.packageName, "tok-d", "US", "0.99", "USD", listener)
            awaitUntil { replies.size == 3 }
        } finally {
            BackendServer.start()
        }
        // With the server down, the code handed to the listener is the network_error_text message.
        assertEquals("tok-d:" + str(R.string.network_error_text), replies[2])
    }

    @Test
    fun purchaseRules() {
        // An owned purchase of the same sku is verified again instead of ordering anew: the
        // server has already credited it (409), so it is consumed and the payment fails.
        val uid = register()
        // Paid with tok-old and not refunded, so a second verification of it gets 409.
        val order = paidOrder(uid, "gem_2", "tok-old-$uid", false)
        BillingStandIn.addProduct("gem_2", "US$0.99", "USD")
        BillingStandIn.addOwnedPurchase("gem_2", "tok-old-$uid", order, "USD$0.99")
        gpm.pay(payParam(uid, "gem_2"), closer)
        awaitUntil { BillingStandIn.consumedTokens().contains("tok-old-$uid") && heard.size == 2 }
        assertEquals("fail", heard[0])
        assertTrue(ShadowToast.showedToast(str(R.string.payment_fail_text) + ":409"))
        // The user still has one order, so the owned purchase was verified without creating a new
        // one.
        assertEquals(1, server.orders.values.count { it.fields["user_id"] == uid })
        val closedBefore = closed

        // Missing sku or order fields close the pay dialog before any billing call.
        gpm.pay(payParam(uid, "0"), closer)
        assertEquals("sku不能为0或空", ShadowToast.getTextOfLatestToast())
        gpm.pay(payParam(uid, "gem_2").apply { cpOrderId = "" }, closer)
        assertEquals("请检查参数类型是否正确", ShadowToast.getTextOfLatestToast())
        // Each of the two rejections called onclose once.
        assertEquals(closedBefore + 2, closed)

        // An incomplete PayParam never reaches Google Pay.
        BannerDialog(activity, "", payParam(uid, "gem_2")).pay(activity, PayParam())
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webStoreOpensWithRoleAndCloses() {
        // On the "eweb" channel a Google purchase goes to the web store with the role's extras.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("eyoupay", "eweb") }
        // A serverId with a space checks URL encoding: "s 1" appears as s%201 in the store URL.
        SdkFacade.googlePay(activity, payParam("u1", "gem_w").apply { serverId = "s 1" })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MorePayActivity::class.java.name, intent.component!!.className)
        // The started intent is launched as MorePayActivity to read what its web view loads.
        val store = Robolectric.buildActivity(MorePayActivity::class.java, intent).setup().get()
        val url = shadowOf(store.findViewById<WebView>(R.id.web)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://mpay.shop.example/index.php/Home/Index/index?gameid="))
        assertTrue(url, url.endsWith("&serverid=s%201&uid=u1&roleid=r1&ctype=1&Ctext=ch"))
        store.findViewById<View>(R.id.iv_close).performClick()
        // The close button finishes the store activity.
        assertTrue(store.isFinishing)
    }

    @Test
    fun preRegistrationRewardIsVerifiedAndConsumed() {
        val uid = register()
        // Two owned purchases with no order id or price; prePay is asked only for "prereg".
        BillingStandIn.addOwnedPurchase("prereg", "tok-pre-$uid", "", "")
        BillingStandIn.addOwnedPurchase("other", "tok-other-$uid", "", "")
        gpm.prePay(payParam(uid, "prereg"))
        awaitUntil { heard == listOf("success") }
        assertTrue(server.preRegisterRewards.contains("tok-pre-$uid"))
        // Only the prereg token is consumed; the other purchase stays owned.
        assertEquals(listOf("tok-other-$uid"), BillingStandIn.ownedPurchases().map { it.purchaseToken })
    }

    @Test
    fun priceQueries() {
        BillingStandIn.addProduct("gem_a", "US$0.99", "USD")
        BillingStandIn.addProduct("gem_b", "US$1.99", "USD")
        var price = ""
        gpm.querySkuPrice("gem_b", object : OnSkuDetailsListener {
            override fun onSuccess(price2: String) { price = price2 }
        })
        val lists = mutableListOf<List<SkuDetails>?>()
        val listener = object : OnMoreSkuDetailsListener {
            override fun querySuccess(skuDetailsList: List<SkuDetails>?) { lists += skuDetailsList }
        }
        gpm.querySkuDetails(arrayListOf("gem_a", "gem_b"), listener)
        gpm.querySkuDetailsWithCurrency(arrayListOf("gem_a"), "USD", listener)
        // EUR does not match the product's USD, and the listener receives a null list.
        gpm.querySkuDetailsWithCurrency(arrayListOf("gem_a"), "EUR", listener)
        // All four answers arrive asynchronously, so the wait covers the price and three lists.
        awaitUntil { price.isNotEmpty() && lists.size == 3 }
        assertEquals("US$1.99", price)
        assertEquals(listOf("US$0.99", "US$1.99"), lists[0]!!.map { it.price })
        assertEquals("USD", lists[1]!!.single().priceCurrencyCode)
        assertNull(lists[2])

        gpm.querySkuPrice("no_such_sku", object : OnSkuDetailsListener {
            override fun onSuccess(price2: String) { price = price2 }
        })
        awaitUntil { ShadowToast.showedToast(str(R.string.sku_not_found_text)) }
        // An unknown sku toasts sku_not_found_text and leaves the earlier price untouched.
        assertEquals("US$1.99", price)
    }

    @Test
    fun freePurchaseBannerPayThenRefund() {
        val uid = register()
        val param = payParam(uid, "free_1")
        // A zero-priced product for the free purchase.
        BillingStandIn.addProduct("free_1", "US$0.00", "USD")
        // requestPurchaseInfo fetches the free-purchase info and then shows the banner that holds
        // tv_pay.
        PayHandler.getInstance(activity).requestPurchaseInfo(param)
        awaitUntil { shown(R.id.tv_pay) != null }
        val banner = shown(R.id.tv_pay)

        BillingStandIn.setNextPurchase("tok-free-$uid")
        click(banner, R.id.tv_pay)
        // Paid: the banner closes and the event's state, now purchased, opens the refund dialog.
        awaitUntil { shown(R.id.tv_refund) != null }
        assertFalse(banner!!.isShowing)
        val order = server.orders.values.single { it.fields["user_id"] == uid }
        assertEquals("paid", order.state)

        // The server offers the refund ("1"), which the player takes.
        SpUtils.putSpValue(activity, "refundStatus", "1")
        click(shown(R.id.tv_refund), R.id.tv_refund)
        // tv_refund first asks for confirmation with get_refund; the positive button sends the
        // refund.
        assertEquals(str(R.string.get_refund), message())
        click(shown(R.id.tv_common_dialog_positive), R.id.tv_common_dialog_positive)
        awaitUntil { message() == str(R.string.refund_success_text) }
        assertTrue(order.freeRefunded)
        assertEquals("2", SpUtils.getSpValue(activity, "refundStatus", ""))
    }

    @Test
    fun freePurchaseExpiredAndError() {
        val uid = register()
        // Turning the free purchase off on the server yields activity_expired; finally restores
        // the flag even if the wait fails.
        server.flags["free_purchase_open"] = "0"
        try {
            PayHandler.getInstance(activity).requestPurchaseInfo(payParam(uid, "free_2"))
            awaitUntil { message() == str(R.string.activity_expired) }
        } finally {
            server.flags["free_purchase_open"] = "1"
        }
        // Dismisses the expired message before the next request.
        click(shown(R.id.tv_common_dialog_positive), R.id.tv_common_dialog_positive)
        // For an unknown user the server's own error text is shown as it is.
        PayHandler.getInstance(activity).requestPurchaseInfo(payParam("no-such-user", "free_2"))
        awaitUntil { message() == "unknown user" }
    }

    @Test
    fun refundRepayAfterLogin() {
        val uid = register()
        BillingStandIn.addProduct("gem_r", "US$0.99", "USD")
        // Two paid orders, both refunded by Google, so the pay-back list has two entries.
        paidOrder(uid, "gem_r", "tok-r1-$uid", true)
        paidOrder(uid, "gem_r", "tok-r2-$uid", true)
        // Constructing the presenter fetches the refunded orders and shows the list dialog.
        PayBackPresenter(activity, "s1", "r1", uid)
        awaitUntil { shown(R.id.lv_pay_pack_list) != null }
        val first = shown(R.id.lv_pay_pack_list)!!
        val tip = first.findViewById<TextView>(R.id.pay_back_tips_content_one_tv).text.toString()
        assertTrue(tip, tip.startsWith(str(R.string.pay_back_tips_content_one_before_text)))

        // The terms of service open over the list.
        click(first, R.id.tv_service_agreement)
        val terms = shown(R.id.web)!!
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.web)).lastLoadedUrl.contains("/home/sdk/regTerms?region="))
        // Closing the terms dialog leaves the list open.
        click(terms, R.id.iv_close)
        assertFalse(terms.isShowing)

        // Paying back one order closes the list; the other order shows in a new one.
        val list = first.findViewById<RecyclerView>(R.id.lv_pay_pack_list)
        // The first entry's order id is read before paying, so its server state can be checked
        // afterwards.
        val repaid = (list.adapter as PayBackPackAdapter).data[0].orderId!!
        BillingStandIn.setNextPurchase("tok-back-$uid")
        // Presses the pay-back button on the first row of the list.
        list.getChildAt(0).findViewById<View>(R.id.tv_pay_back_operation).performClick()
        // Repaying closes the first list, and a new list opens with the order that is left.
        awaitUntil { !first.isShowing && shown(R.id.lv_pay_pack_list) != null }
        assertEquals("repaid", server.orders[repaid]!!.state)
        assertTrue(BillingStandIn.consumedTokens().contains("tok-back-$uid"))
        val second = shown(R.id.lv_pay_pack_list)!!
        // A childCount of 1 shows that only the order not yet repaid remains.
        assertEquals(1, second.findViewById<RecyclerView>(R.id.lv_pay_pack_list).childCount)

        // Pay-back-later closes the list without paying.
        click(second, R.id.tv_pay_back_later)
        assertFalse(second.isShowing)
    }
}
