/*
 * Opens each web-page dialog (forum, cashback, privacy, countdown and check-in) in a Robolectric
 * Activity. For each one it checks the URL its WebView loads, the JSON packed into its secret
 * parameter, and how the page's script calls and the Back key close it. Dialogs are picked up
 * through ShadowDialog.getLatestDialog, so each lookup must come right after the dialog is created
 * and before another one opens. Page calls go by reflection through the bridge registered as
 * "android", the same object a page's script would reach.
 */
package com.zalbezo.gp.bbs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.cash.CashDialog
import com.zalbezo.gp.countdown.CountdownDialog
import com.zalbezo.gp.offline.OfflineActivityDialog
import com.zalbezo.gp.privacy.PrivacyDialog
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WebPageDialogsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The most recently created dialog; each dialog constructor used here shows itself, so no show
     * call is needed before this.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.web(): WebView = findViewById(R.id.web)
    private fun Dialog.url(): Uri = Uri.parse(shadowOf(web()).lastLoadedUrl)

    /** The JSON the page receives Base64-encoded in its secret parameter. */
    private fun Dialog.secret() = JSONObject(String(java.util.Base64.getDecoder().decode(url().getQueryParameter("secret"))))

    /** Calls window.android.<name>(args) as the page's script would: only @JavascriptInterface methods. */
    private fun Dialog.page(name: String, vararg args: Any) {
        // The bridge object registered on the WebView under the name "android".
        val bridge = shadowOf(web()).getJavascriptInterface("android")
        // single fails when no method or more than one method has this name, so an overloaded
        // bridge method could not be called this way.
        val method = bridge.javaClass.methods.single { it.name == name }
        // WebView exposes only methods with this annotation to page script, so calling an
        // unannotated method here would test a call no page could make.
        assertTrue(method.isAnnotationPresent(JavascriptInterface::class.java))
        method.invoke(bridge, *args)
    }

    /**
     * One Back press is a down event followed by an up event. The tests count one goBack per pair,
     * so a dialog that acted on both events would show two.
     */
    private fun Dialog.back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    /**
     * The game id string resource that each page's secret is expected to carry.
     */
    private val gameId get() = activity.getString(R.string.zalbezo_id)

    @Test
    fun forumPageCalls() {
        // The forum takes its language parameter from the "lang" preference.
        SpUtils.putSpValue(activity, "lang", "es-MX")
        BbsDialog(activity)
        val bbs = latest()
        assertEquals("/v2/sdk/bbs/2.0/", bbs.url().path)
        assertEquals("es-MX", bbs.url().getQueryParameter("language"))
        assertEquals(gameId, bbs.secret().getString("game_id"))
        assertEquals(1, bbs.secret().getInt("os"))

        // disableToday stores the next local midnight in dayCloseTime. The test compares whole
        // seconds because the expected value below keeps the current milliseconds, which the
        // division by 1000 drops.
        bbs.page("disableToday")
        // Tomorrow at 00:00:00 local time; MILLISECOND is not cleared, so it keeps the
        // milliseconds of now.
        val midnight = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }.timeInMillis
        assertEquals(midnight / 1000, (SpUtils.getSpValue(activity, "dayCloseTime", 0L) as Long) / 1000)

        bbs.page("openLink", "https://forum.example/post/1")
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("https://forum.example/post/1", open.dataString)
        // A link that no installed app opens leaves the forum as it is.
        shadowOf(activity.application).checkActivities(true)
        bbs.page("openLink", "nosuchapp://post/2")
        assertTrue(bbs.isShowing)

        // closeView both dismisses the dialog and destroys its WebView.
        bbs.page("closeView")
        assertFalse(bbs.isShowing)
        assertTrue(shadowOf(bbs.web()).wasDestroyCalled())
    }

    @Test
    fun cashbackPageOpensWithRoleAndCloses() {
        CashDialog(activity, "s9", "Server 9", "r9", "Hero", "u9", "30")
        val cash = latest()
        assertEquals("/cashback/", cash.url().path)
        val secret = cash.secret()
        assertEquals(listOf(activity.packageName, gameId, "s9", "Server 9", "r9", "Hero", "u9", "30"),
            listOf("game", "gameid", "serverid", "server", "roleid", "role", "uid", "level").map { secret.getString(it) })
        // The language follows the currency_code resource: "TWD" gives "zh-tw" and any other value
        // gives "en-US".
        val lang = if (activity.getString(R.string.currency_code) == "TWD") "zh-tw" else "en-US"
        assertEquals(lang, cash.url().getQueryParameter("language"))

        // One Back press (down and up) goes one page back; with no history left it closes.
        shadowOf(cash.web()).setCanGoBack(true)
        cash.back()
        assertEquals(1, shadowOf(cash.web()).goBackInvocations)
        assertTrue(cash.isShowing)
        shadowOf(cash.web()).setCanGoBack(false)
        cash.back()
        assertFalse(cash.isShowing)
        // A new dialog is needed because the previous one was dismissed; this checks closeJs as a
        // second way to close the page.
        CashDialog(activity, "s9", "Server 9", "r9", "Hero", "u9", "30")
        latest().page("closeJs")
        assertFalse(latest().isShowing)
    }

    @Test
    fun privacyPageGoesBackOncePerBackPress() {
        PrivacyDialog(activity, "privacy")
        val privacy = latest()
        // Only the end of the path is checked, not the full path.
        assertTrue(privacy.url().path!!.endsWith("/privacyPolicy"))
        shadowOf(privacy.web()).setCanGoBack(true)
        privacy.back()
        assertEquals(1, shadowOf(privacy.web()).goBackInvocations)
        assertTrue(privacy.isShowing)
        shadowOf(privacy.web()).setCanGoBack(false)
        privacy.back()
        assertFalse(privacy.isShowing)
    }

    @Test
    fun countdownPageClosesOnlyFromThePageAndOpensTheForum() {
        CountdownDialog(activity)
        val countdown = latest()
        assertEquals("/v2/sdk/countdown/", countdown.url().path)
        assertEquals(gameId, countdown.secret().getString("gameid"))
        // Back is ignored here; the page can close this dialog only through closeWindow or
        // closeJs.
        countdown.onBackPressed()
        assertTrue(countdown.isShowing)

        // showNotice opens a separate forum dialog on top and leaves the countdown dialog showing
        // beneath it.
        countdown.page("showNotice")
        val bbs = latest()
        assertNotSame(countdown, bbs)
        assertEquals("/v2/sdk/bbs/2.0/", bbs.url().path)
        assertTrue(countdown.isShowing)

        countdown.page("closeWindow")
        assertFalse(countdown.isShowing)
        CountdownDialog(activity)
        latest().page("closeJs")
        assertFalse(latest().isShowing)
    }

    @Test
    fun checkInPageOpensWithRoleAndCloses() {
        // The arguments are server, role and user, while the secret lists game, user, server and
        // role.
        OfflineActivityDialog(activity, "s3", "r3", "u3")
        val checkIn = latest()
        assertEquals("/check-in/", checkIn.url().path)
        val secret = checkIn.secret()
        assertEquals(listOf(gameId, "u3", "s3", "r3"), listOf("game_id", "user_id", "server_id", "role_id").map { secret.getString(it) })

        checkIn.page("closeView")
        assertFalse(checkIn.isShowing)
    }
}
