/*
 * Drives UnityPlayerActivity under Robolectric and checks what the engine, the backend and the
 * platform libraries observe. setUp starts BackendServer, resets billing, engine messages and the
 * SDK instance, signs the app and resets several singletons, and then start() creates the activity
 * and waits for the server's flags. Commands go through call(), which clears ButtonUtil's click
 * guard, invokes callMethodCallback and drains the main looper, so any check after call() sees the
 * posted UI work finished. Replies to the engine are read back from EngineCallback through
 * heard().
 */
package com.dravirel.xms

import Common.EngineCallback
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.FacebookStandIn
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.hjq.permissions.XXPermissions
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouSDK
import com.zalbezo.gp.activeinfo.ActiveInfoManager
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.googlepay.GooglePayManager
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.lang.service.killSelfService
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.splash.SplashVideoDialog
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.testutil.signApp
import com.zalbezo.gp.utils.ButtonUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

/** The engine's commands through UnityPlayerActivity -> SDKDelegate -> EyouSDK -> SdkFacade. */
@RunWith(RobolectricTestRunner::class)
class SDKDelegateTest {
    /**
     * Tests read its installs, orders and facebookTokens and write its flags to steer what the
     * server answers.
     */
    private lateinit var backend: BackendServer
    /**
     * Assigned only in start(), so game, delegate and floatShown() may be used only after start().
     */
    private lateinit var controller: ActivityController<UnityPlayerActivity>
    /**
     * These are getters, not stored values, so they always refer to the current test's controller
     * and application.
     */
    private val game get() = controller.get()
    private val delegate get() = game.platform
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = BackendServer.start()
        BillingStandIn.reset()
        EngineCallback.clear()
        EyouSDK.instance = null
        signApp(app)
        listOf(SplashVideoDialog.SplashController, LaunchMonitor, GooglePayManager, FloatLayout,
            ActiveInfoManager).forEach { resetSingleton(it) }
    }

    /**
     * isShowFloat is stored as the string "0" or "1" before the activity exists, so start-up reads
     * it; only the splash test passes "1" and expects the float ball.
     */
    private fun start(isShowFloat: String = "0") {
        SpUtils.putSpValue(app, "isShowFloat", isShowFloat)
        // Stops at start(): resume is left to the tests that need it, since the splash closes on a
        // count of resumes.
        controller = Robolectric.buildActivity(UnityPlayerActivity::class.java).create().start()
        // Start-up asks the server for its flags (which login buttons show) before the player logs in.
        awaitUntil { SpUtils.getSpValue(app, "isLoginBtn", "") != "" }
    }

    /**
     * Runs every task already queued on the main looper, which includes dialogs and activities
     * posted by the SDK.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the next guarded EyouSDK call through, as a call more than 500 ms later would be. */
    private fun unguard() = ButtonUtil::class.java.getDeclaredField("lastClickTime")
        .apply { isAccessible = true }.setLong(ButtonUtil, 0L)

    /**
     * The order matters: the guard is cleared before the command so it is not dropped, and the
     * looper is drained after it so the screens exist when the test looks.
     */
    private fun call(name: String, data: String = "") {
        unguard()
        delegate.callMethodCallback(name, data)
        idle()
    }

    /**
     * Returns the data strings of the engine messages for one method, oldest first; an empty list
     * means nothing was sent yet.
     */
    private fun heard(method: String) = EngineCallback.messages().filter { it.method == method }.map { it.data }

    /**
     * Picks the most recently shown dialog that still shows and contains the view id, or null, so
     * an older dialog hidden underneath cannot match.
     */
    private fun shown(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Taps a button the player can see. */
    private fun tap(id: Int) = shown(id)!!.findViewById<View>(id).also { assertTrue(it.isShown) }.performClick()

    /**
     * Only the path of the WebView's last URL is compared, e.g. "/v2/sdk/countdown/", so host and
     * query may vary.
     */
    private fun webPath() = Uri.parse(shadowOf(shown(R.id.web)!!.findViewById<WebView>(R.id.web)).lastLoadedUrl).path

    /**
     * The float ball is a FloatLayout added straight to the game's WindowManager, not a dialog, so
     * shown() cannot find it.
     */
    private fun floatShown() = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views.any { it is FloatLayout }

    /** LoginRequest answered on the login screen with a tourist login; returns the uid the engine heard. */
    private fun login(): String {
        call("LoginRequest")
        tap(R.id.tv_tourist_login)
        // The login reply reaches the engine asynchronously, so a poll is needed instead of one
        // idle().
        awaitUntil { heard("LoginRequest").isNotEmpty() }
        // The last LoginRequest message is JSON with a "uid" field; other tests use that uid as
        // the account.
        return JSONObject(heard("LoginRequest").last()).getString("uid")
    }

    @Test
    fun sdkInitShowsTheSplashAndStartsTheSdk() {
        // Baseline count, so the later wait detects the install report made by this start-up
        // rather than an earlier one.
        val installs = backend.installs.size
        start(isShowFloat = "1")
        val splash = shown(R.id.vv_splash)!!
        assertTrue(FacebookSdk.isInitialized())
        assertTrue(FirebaseAnalytics.loggedEvents().any { it.name == "gg_sdk_init" })
        // Start-up writes "0" here; LoginOut later writes "1", as the game-commands test checks.
        assertEquals("0", SpUtils.getSpValue(app, "isChangeAccount", ""))
        assertTrue(floatShown())
        awaitUntil { backend.installs.size > installs }
        // The splash closes on the second resume after it was shown.
        controller.resume().pause()
        assertTrue(splash.isShowing)
        controller.resume()
        assertFalse(splash.isShowing)
    }

    @Test
    fun submitExtendDataTracksRolesAndReadsTheServiceFlags() {
        start()
        val uid = login()
        val events = AppsFlyerLib.loggedEvents().size
        // Set only around this call and put back in finally, so a timed-out wait cannot leave
        // paymentflag on for other tests.
        backend.flags["paymentflag"] = "1"
        try {
            call("SubmitExtendData", """{"type":"103","real_server":"s1","role_id":"r1"}""")
            // The service flags arrive after SubmitExtendData returns, so the test polls until
            // SupportOtherPay reads 1.
            awaitUntil { delegate.CallIntFunc("SupportOtherPay", "") == 1 }
        } finally {
            backend.flags["paymentflag"] = "0"
        }
        // IsShowFB is 0 before any role is reported, as the queries test shows, and 1 here.
        assertEquals(1, delegate.CallIntFunc("IsShowFB", ""))
        call("SubmitExtendData", """{"type":"104","real_server":"s1","role_id":"r1","role_level":12}""")
        call("SubmitExtendData", """{"type":"102","real_server":"s1","role_id":"r1"}""")
        call("SubmitExtendData", """{"type":"105","real_server":"s1","role_id":"r1"}""")
        call("SubmitExtendData", """{"type":"102","role_id":"r1"}""")
        call("EyouEventRecord", """{"Serverid":"s1","Roleid":"r1","Level":"3","event":"tutorial_done"}""")
        // Six calls give four events: type 103 gives game_completed with level "0" because no
        // role_level is sent, 104 gives level_up with role_level 12 turned into "12", one of the
        // three later SubmitExtendData calls gives role_completed, and the EyouEventRecord call
        // gives tutorial_done with its Level "3".
        val tracked = AppsFlyerLib.loggedEvents().drop(events)
        assertEquals(listOf("game_completed", "level_up", "role_completed", "tutorial_done"), tracked.map { it.name })
        assertEquals(mapOf("serverid" to "s1", "roleid" to "r1", "sdkuid" to uid, "level" to "12"), tracked[1].values)
        assertEquals("0", tracked[0].values["level"])
        assertEquals("3", tracked[3].values["level"])
    }

    @Test
    fun payRequestOrdersTheSkuOfThePriceAndRunsThePurchase() {
        start()
        val uid = login()
        // Registers SKU com.zalbezo.rzbr.39 at price "US$0.49" in USD with BillingStandIn, so the
        // purchase flow can find it.
        BillingStandIn.addProduct("com.zalbezo.rzbr.39", "US$0.49", "USD")
        var result = ""
        EyouSDK.getInstance().setOnGooglePayListener(object : OnGooglePayListener {
            override fun onSuccess() { result = "success" }
            override fun onFaile() { result = "fail" }
        })
        // pay_money 4.9 is the amount "0.49", whose SKU the table gives.
        call("PayRequest", """{"real_server":"s1","role_id":"r1","product_name":"Gems","order_num":"A1","pay_money":4.9,"appstore_product_id":""}""")
        // The test only needs the purchase to report an outcome; with this setup the listener
        // reports failure, and the order stays in state "created".
        awaitUntil { result == "fail" }
        // single() also asserts that exactly one order exists for this player.
        val order = backend.orders.values.single { it.fields["user_id"] == uid }
        assertEquals("com.zalbezo.rzbr.39", order.fields["sku"])
        assertEquals("0.49", order.fields["amount"])
        // Ctext joins the game's order_num "A1" and the cText "xm_eyou_br" with "-".
        assertEquals("A1-xm_eyou_br", order.fields["Ctext"])
        assertEquals("created", order.state)
        assertTrue(AppsFlyerLib.loggedEvents().any { it.name == "af_initiated_checkout" })
    }

    @Test
    fun gameCommandsOpenTheirScreens() {
        // isCountDown must be "1" during both start-up and login, and is reset in finally for the
        // other tests.
        backend.flags["isCountDown"] = "1"
        val uid = try {
            start()
            login()
        } finally {
            backend.flags["isCountDown"] = "0"
        }
        // With the server's isCountDown "1" the countdown page opens after the login.
        assertEquals("/v2/sdk/countdown/", webPath())
        call("SubmitExtendData", """{"type":"103","real_server":"s1","role_id":"r1"}""")
        awaitUntil { floatShown() || backend.flags.isNotEmpty() }
        // FacebookAction opens the gift centre, whose dialog holds the vp_gift pager.
        call("FacebookAction")
        assertNotNull(shown(R.id.vp_gift))

        call("OtherPayRequest")
        // nextStartedActivity takes the intent off the queue, so each check below sees only what
        // its own command started.
        val morePay = shadowOf(game).nextStartedActivity
        assertEquals(MorePayActivity::class.java.name, morePay.component!!.className)
        // The extras carry the server and role of the 103 call, the login uid and the channel text
        // "xm_eyou_br".
        assertEquals(listOf("s1", "r1", uid, "xm_eyou_br"), listOf("serverId", "roleId", "sdkUid", "cText").map { morePay.getStringExtra(it) })

        call("OpenGooglePay")
        val market = shadowOf(game).nextStartedActivity
        assertEquals("com.android.vending", market.`package`)
        assertTrue(market.dataString!!.endsWith("id=" + game.packageName))

        call("CallEyouGM")
        // IMActivity starts after an asynchronous step, so the queue is peeked until it appears
        // and only then consumed.
        awaitUntil { shadowOf(game).peekNextStartedActivity()?.component?.className == IMActivity::class.java.name }
        assertEquals("r1", shadowOf(game).nextStartedActivity.getStringExtra("roleId"))

        call("FreePurchase", """{"serverId":"s1","roleid":"r1","product":"Gems","amount":"0.99","cpOrderId":"F1","googleSku":"gem_free"}""")
        awaitUntil { shown(R.id.tv_pay) != null }

        val sent = EngineCallback.messages().size
        call("RoleTimeNotify")
        call("SDKExit")
        // RoleTimeNotify and SDKExit must send nothing to the engine; the message count stays the
        // same.
        assertEquals(sent, EngineCallback.messages().size)

        call("LoginOut")
        // LoginOut marks the account as changed with "1" and removes the float ball from the
        // game's window.
        assertEquals("1", SpUtils.getSpValue(app, "isChangeAccount", ""))
        assertFalse(floatShown())
    }

    @Test
    fun audioPermissionAnswersTheEngine() {
        start()
        call("RequestAudioPermission")
        // Each request waits for XXPermissions.answerPendingRequests; the first answer is "0" (not
        // granted), and after RECORD_AUDIO is granted the second is "1".
        XXPermissions.answerPendingRequests()
        idle()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        call("RequestAudioPermission")
        XXPermissions.answerPendingRequests()
        idle()
        assertEquals(listOf("0", "1"), heard("RequestAudioPermission"))
    }

    @Test
    fun queriesAnswerFromStoredStateAndFiles() {
        start()
        // Unknown names fall back to false for bool queries and 0 for int queries.
        assertFalse(delegate.CallBoolFunc("Anything", ""))
        assertEquals(0, delegate.CallIntFunc("GetFacebookActionCount", ""))
        assertEquals(1, delegate.CallIntFunc("IsShowFreePurchase", ""))
        assertEquals(0, delegate.CallIntFunc("IsShowFB", ""))
        assertEquals(0, delegate.CallIntFunc("Unknown", ""))
        assertEquals(0, delegate.CallIntFunc("IsTWArea", ""))
        SpUtils.putSpValue(app, "localCurrency", "1")
        // Storing localCurrency "1" switches both IsTWArea and isCurrency, so both read that one
        // stored value.
        assertEquals(1, delegate.CallIntFunc("IsTWArea", ""))
        assertEquals("1", EyouSDK.getInstance().isCurrency(game))

        val pkg = game.packageName
        val obb = File(android.os.Environment.getExternalStorageDirectory(), "Android/obb/$pkg")
        val versionCode = game.packageManager.getPackageInfo(pkg, 0).versionCode
        // With no OBB file the path is built from the version code, e.g.
        // main.<versionCode>.<package>.obb; once main.0.<package>.obb exists, that existing file's
        // path is returned.
        assertEquals(File(obb, "main.$versionCode.$pkg.obb").path, delegate.CallStringFunc("OBBPath", ""))
        obb.mkdirs()
        File(obb, "main.0.$pkg.obb").writeText("obb")
        assertEquals(File(obb, "main.0.$pkg.obb").path, delegate.CallStringFunc("OBBPath", ""))
    }

    @Test
    fun signInResultsReachFacebookAndGoogleThroughTheActivity() {
        start()
        call("LoginRequest")
        tap(R.id.tv_google_login)
        val signIn = shadowOf(game).nextStartedActivityForResult
        // The nanoTime id gives a new Google account on each run, so the backend treats it as a
        // first login.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignInResult.resultIntent("g-${System.nanoTime()}", "p@example.com"))
        awaitUntil { heard("LoginRequest").size == 1 }

        backend.facebookTokens["fb-token"] = "fb-${System.nanoTime()}"
        // Set to "1", the value LoginOut leaves, before the second LoginRequest.
        SpUtils.putSpValue(app, "isChangeAccount", "1")
        call("LoginRequest")
        // The tap on the Facebook button is itself a guarded call made within 500 ms of call(), so
        // the guard is cleared again.
        unguard()
        tap(R.id.tv_fb_login)
        val fb = shadowOf(game).nextStartedActivityForResult
        shadowOf(game).receiveResult(fb.intent, Activity.RESULT_OK, FacebookStandIn.loginResult("fb-token", backend.facebookTokens["fb-token"]))
        awaitUntil { heard("LoginRequest").size == 2 }
        assertNotNull(AccessToken.getCurrentAccessToken())

        // LoginOut signs out of Facebook too, so the next login starts afresh.
        call("LoginOut")
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun publicCallsOpenTheirScreens() {
        start()
        val sdk = EyouSDK.getInstance()
        // Every public call here runs within 500 ms of the previous one, so each is preceded by
        // unguard(); a missing file only shows a toast.
        unguard(); sdk.shareImage(game, "/no/such/file.png")
        assertEquals("file not exists", ShadowToast.getTextOfLatestToast())

        unguard(); sdk.cashback(game, "s1", "Server 1", "r1", "Hero", "u1", "30")
        assertEquals("/cashback/", webPath())
        unguard(); sdk.openBbs(game, "u1", "s1", "r1")
        assertEquals(game.getString(R.string.no_bbs_text), ShadowToast.getTextOfLatestToast())
        // openBbsV2 and showOfflineActivity post their web dialog, so the looper is drained before
        // the path is read.
        unguard(); sdk.openBbsV2(game, "u1", "s1", "r1"); idle()
        assertEquals("/v2/sdk/bbs/2.0/", webPath())
        unguard(); sdk.showOfflineActivity(game, "u1", "s1", "r1"); idle()
        assertEquals("/check-in/", webPath())
        unguard(); sdk.deleteAccount(game, "u1")
        assertNotNull(shown(R.id.tv_confirm))

        BillingStandIn.addProduct("gem_a", "US$0.99", "USD")
        BillingStandIn.addProduct("gem_b", "NT$30", "TWD")
        var price = ""
        var lists = mutableListOf<List<SkuDetails>?>()
        val more = object : OnMoreSkuDetailsListener { override fun querySuccess(list: List<SkuDetails>?) { lists.add(list) } }
        sdk.querySkuDetailsAsync(game, "gem_a", object : OnSkuDetailsListener { override fun onSuccess(s: String) { price = s } })
        sdk.queryMoreSkuDetailsAsync(game, arrayListOf("gem_a", "gem_b"), more)
        sdk.queryMoreSkuDetailsAsync(game, arrayListOf("gem_a"), "TWD", more)
        // Waits for the single-price query and both multi-SKU queries; the lists arrive in call
        // order.
        awaitUntil { price.isNotEmpty() && lists.size == 2 }
        assertEquals("US$0.99", price)
        assertEquals(listOf("gem_a", "gem_b"), lists[0]!!.map { it.sku })
        // The second query asks for gem_a in TWD, but gem_a was added with USD, and the listener
        // gets null.
        assertNull(lists[1])

        assertEquals("1", sdk.ContinentId(game))
        sdk.switchLang(game)
        // Confirming the language switch starts killSelfService, and getLang then returns "def".
        tap(R.id.tv_common_dialog_positive)
        assertEquals(killSelfService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals("def", sdk.getLang())

        // A pre-registration reward owned from the store is verified and consumed.
        val uid = runCatching { login() }.getOrThrow()
        // The owned purchase's token is "pre-" plus the uid and is tied to the same uid and server
        // s1 as the PayParam below.
        BillingStandIn.addOwnedPurchase("gem_pre", "pre-$uid", uid, "s1")
        unguard()
        sdk.eyouPrePay(game, PayParam().apply {
            serverId = "s1"; roleid = "r1"; sdkuid = uid; product = "Gems"; amount = "0.99"; googleSku = "gem_pre"; ctext = "c"
        })
        // Consumption happens after server verification, so the test polls until the token shows
        // up as consumed.
        awaitUntil { BillingStandIn.consumedTokens().contains("pre-$uid") }
    }
}
