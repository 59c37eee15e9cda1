/*
 * Drives the float ball with touch events and its popup menu with view clicks, against
 * BackendServer on the loopback port. It covers snapping to an edge, hiding, the account centre
 * (phone binding, password change by code, tourist binding), share, customer service and the forum
 * entry. Server replies and the ball's slide steps are posted to the main looper, so the helpers
 * poll with awaitUntil and move the paused looper clock forward with later(). Dialogs are found by
 * a view id they contain rather than by the order they opened in, and each click first resets the
 * view's last click time so that quick test clicks are not dropped. Accounts are created by
 * posting straight to the server, and a nanoTime suffix keeps names and phones unique across runs.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.facebook.FacebookStandIn
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.setLastClickTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Duration

/** The float ball, its menu and the account centre, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FloatMenuTest {
    /**
     * Created as a field, so the server is running before setUp builds anything. Its accounts,
     * customerTokens and lastPhoneCode let tests read back what the UI sent.
     */
    private val server = BackendServer.start()
    private lateinit var activity: Activity
    /**
     * The last eight digits of nanoTime, used as a suffix for user names and phone numbers; for
     * example, a phone is "9" followed by these digits.
     */
    private val n = System.nanoTime().toString().takeLast(8)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Reset before LaunchMonitor is initialised and the ball is shown, so both bind to this
        // test's Activity.
        listOf(FloatLayout, LaunchMonitor).forEach { resetSingleton(it) }
        LaunchMonitor.getInstance(activity).init("USD")
        FacebookManager.initFacebook(activity)
    }

    @Test
    fun ballShowsAfterRoleEntrySnapsHalfHidesOpensMenuAndHides() {
        val ball = showBall("s1", "r1", "0")
        assertTrue(windowViews().contains(ball))
        val btn = ball.findViewById<View>(R.id.float_eyou_ll)
        // The ball counts as half-hidden once an animation is set on its inner button; it is
        // polled because that happens only after a delay.
        awaitUntil { btn.animation != null } // half-hidden at the edge

        // A drag from (20, 20) to (250, 200) followed by a release. After the release the ball
        // slides to an edge, which the test expects to be the right one.
        touch(ball, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(ball, MotionEvent.ACTION_MOVE, 250f, 200f)
        touch(ball, MotionEvent.ACTION_UP, 250f, 200f)
        val width = activity.resources.displayMetrics.widthPixels
        // Each poll advances the looper by 20 ms so that the slide steps run, until the window x
        // reaches the screen width.
        awaitUntil { later(); (ball.layoutParams as WindowManager.LayoutParams).x >= width } // right edge
        assertTrue(SpUtils.isDisplayRight(activity))
        awaitUntil { later(); fromX(btn.animation) == 0f } // half-hidden at the right edge
        openMenu(ball)
        assertEquals(0.5f, fromX(btn.animation)) // the touch brings it back from the right
        // A second tap on the ball while its menu shows opens it anew and closes the first one.
        val first = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        click(openMenu(ball), R.id.ll_float_hide)
        assertFalse(first.isShowing)
        // The hide item asks for confirmation first. Confirming removes the ball from the window
        // and records isFloatRemove as "1".
        val confirm = dialogWith(R.id.tv_hide_confirm)
        click(confirm, R.id.tv_hide_confirm)
        assertFalse(windowViews().contains(ball))
        assertEquals("1", SpUtils.getSpValue(activity, "isFloatRemove", "0"))
    }

    @Test
    fun accountCentreBindsPhoneAndChangesPasswordByCode() {
        // The account is registered straight on the server, and its uid is saved as userId so that
        // the account centre uses it.
        val uid = register("acc$n", "secret1")
        SpUtils.putSpValue(activity, "userId", uid)
        click(openMenu(showBall("s2", "r2", uid)), R.id.ll_float_account)
        val account = dialogWith(R.id.bind_phone_rl)
        // The account centre shows the uid in the form "(ID:uid)".
        assertEquals("(ID:$uid)", text(account, R.id.tv_userid))

        click(account, R.id.bind_phone_rl)
        // The bind dialog is recognised by its clear icon, and opening it closes the account
        // dialog.
        val bind = dialogWith(R.id.iv_phone_clear)
        assertFalse(account.isShowing)
        click(bind, R.id.country_select_rl)
        // The picker rows show the code with "+", while the bind dialog shows it without, as in
        // "+886" and "886".
        pickCountry("+886")
        assertEquals("886", text(bind, R.id.tv_country_code))
        val phone = "9$n"
        sendCode(bind, phone)
        click(bind, R.id.tv_confirm)
        awaitUntil { !bind.isShowing }
        // The server stores the country code, a space and the number, for example "886 9" followed
        // by the suffix.
        assertEquals("886 $phone", server.accounts[uid]!!.phone)
        assertEquals(activity.getString(R.string.bind_success_text), ShadowToast.getTextOfLatestToast())
        assertTrue(account.isShowing)

        click(account, R.id.bind_phone_rl) // already bound: only the notice
        click(dialogWith(R.id.tv_bind_confirm), R.id.tv_bind_confirm)

        click(account, R.id.update_pwd_rl)
        val pwd = dialogWith(R.id.et_old_pwd)
        // Each eye shows or hides its own field, whatever the other fields show.
        listOf(R.id.iv_old_pwd_display, R.id.iv_new_pwd_display, R.id.iv_old_pwd_display).forEach { click(pwd, it) }
        assertFalse(pwd.findViewById<EditText>(R.id.et_old_pwd).transformationMethod is PasswordTransformationMethod)
        assertTrue(pwd.findViewById<EditText>(R.id.et_new_pwd).transformationMethod is PasswordTransformationMethod)
        click(pwd, R.id.country_select_rl)
        pickCountry("+886")
        // The same phone is used again; sendCode waits for a fresh code token, so the code typed
        // is the new one.
        sendCode(pwd, phone)
        type(pwd, R.id.et_old_pwd, "secret1")
        type(pwd, R.id.et_new_pwd, "secret2")
        type(pwd, R.id.et_new_pwd_again, "secret2")
        click(pwd, R.id.tv_confirm)
        // Polls the server's record because the password change request completes asynchronously.
        awaitUntil { server.accounts[uid]!!.password == "secret2" }
        awaitUntil { !pwd.isShowing && account.isShowing }
        assertEquals(activity.getString(R.string.update_success_text), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unboundPhoneRoutesThroughPromptAndChecksComeFirst() {
        val uid = register("unb$n", "secret1")
        val account = openAccount(uid)
        click(account, R.id.update_pwd_rl) // no phone bound yet: prompt, then the bind dialog
        click(dialogWith(R.id.tv_unbind_confirm), R.id.tv_unbind_confirm)
        val bind = dialogWith(R.id.iv_phone_clear)
        // The checks come in a fixed order: without a country the code request complains about the
        // country, then without a phone about the phone, and confirming without a code gives the
        // empty-content message.
        click(bind, R.id.tv_get_code)
        assertEquals(activity.getString(R.string.country_select_text), ShadowToast.getTextOfLatestToast())
        click(bind, R.id.country_select_rl)
        pickCountry("+1")
        click(bind, R.id.tv_get_code)
        assertEquals(activity.getString(R.string.phone_edit_input_text), ShadowToast.getTextOfLatestToast())
        type(bind, R.id.et_phone, "5550100$n")
        click(bind, R.id.tv_confirm)
        assertEquals(activity.getString(R.string.content_can_not_be_empty), ShadowToast.getTextOfLatestToast())
        // Closing the bind dialog returns to the account centre, which is still showing.
        click(bind, R.id.iv_close)
        assertTrue(account.isShowing)

        val stranger = openAccount("999$n") // the server does not know this user
        click(stranger, R.id.bind_phone_rl)
        // The server's error message is shown as a toast exactly as the server sent it.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "unknown user" }
    }

    @Test
    fun touristGetsNameAndPasswordAfterMatchingPasswords() {
        val name = "tour$n"
        // Registered with an android_id; the assertion further down that the account is still a
        // tourist shows that the server makes this a tourist account.
        val uid = post("registerForEyou", "Client_id" to "1", "Username" to name, "Password" to "tourpw1",
            "android_id" to name).getString("Uid")
        // These preferences make the session a tourist one, which shows the tourist bind item in
        // the menu.
        listOf("userId" to uid, "istour" to "1", "tour_username" to name, "tour_password" to "tourpw1")
            .forEach { SpUtils.putSpValue(activity, it.first, it.second) }
        val menu = openMenu(showBall("s3", "r3", uid))
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.ll_float_tour_bind).visibility)
        click(menu, R.id.ll_float_tour_bind)
        val bind = dialogWith(R.id.tv_tourist_bind)
        type(bind, R.id.et_username, "named$n")
        type(bind, R.id.et_pwd, "newpass1")
        type(bind, R.id.et_pwd_again, "newpass2")
        click(bind, R.id.tv_tourist_bind)
        // A password mismatch is rejected before anything reaches the server, so the account is
        // still a tourist.
        assertEquals(activity.getString(R.string.two_password_does_not_match), ShadowToast.getTextOfLatestToast())
        assertTrue(server.accounts[uid]!!.tourist)

        // Only the repeated password changes; the name and first password stay as typed.
        type(bind, R.id.et_pwd_again, "newpass1")
        click(bind, R.id.tv_tourist_bind)
        awaitUntil { !bind.isShowing }
        assertEquals("named$n", server.accounts[uid]!!.username)
        assertFalse(server.accounts[uid]!!.tourist)
        // After a successful bind, istour is set to "0" in the preferences.
        assertEquals("0", SpUtils.getSpValue(activity, "istour", "1"))
        assertEquals(activity.getString(R.string.tourist_bind_success_text), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareAndFacebookPageUseTheServerLink() {
        val ball = showBall("s4", "r4", register("fb$n", "secret1"))
        click(openMenu(ball), R.id.ll_float_share)
        val share = dialogWith(R.id.iv_float_share_fb)
        assertEquals(activity.getString(R.string.float_share_text), text(share, R.id.tv_fb_title))
        click(share, R.id.iv_float_share_fb)
        val started = nextStarted()
        assertEquals(FacebookStandIn.ACTION_SHARE, started.action)
        val link = started.getStringExtra("url")!!
        // The link comes from the server; link is passed as the assertion message so that a
        // failure prints it.
        assertTrue(link, link.startsWith("http://127.0.0.1:18080/share/"))

        // The Facebook page item uses the same dialog layout with another title, and its button
        // opens the same link with a view intent.
        click(openMenu(ball), R.id.ll_float_fb)
        val page = dialogWith(R.id.iv_float_share_fb)
        assertEquals(activity.getString(R.string.float_share_fb_text), text(page, R.id.tv_fb_title))
        click(page, R.id.iv_float_share_fb)
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(link, view.dataString)
    }

    @Test
    fun customerServiceOpensImPageForRoleAndNewMessageMarksBall() {
        val uid = register("cs$n", "secret1")
        val ball = showBall("s5", "r5", uid)
        click(openMenu(ball), R.id.ll_float_customer)
        val intent = nextStarted()
        assertEquals(IMActivity::class.java.name, intent.component!!.className)
        val token = intent.getStringExtra("token")!!
        // The token passed to IMActivity was issued by the server for this user.
        assertEquals(uid, server.customerTokens[token])

        val im = Robolectric.buildActivity(IMActivity::class.java, intent).setup().get()
        val web = im.findViewById<WebView>(R.id.web)
        // The secret is everything after "secret=": URL-encoded AES text that decrypts to the role
        // JSON.
        val secret = shadowOf(web).lastLoadedUrl.substringAfter("secret=")
        val json = JSONObject(AESEncode().decrypt(URLDecoder.decode(secret, "UTF-8")))
        assertEquals(listOf("s5", "r5", uid), listOf(json["serverid"], json["roleid"], json["uid"]))
        // The JSON holds the token Base64-encoded from its bytes, not the raw token.
        assertEquals(Base64.encode(token.toByteArray()), json.getString("token"))

        assertFalse(SpUtils.getSpValue(activity, "isNews", false))
        (shadowOf(web).getJavascriptInterface("android") as IMActivity.JsBridge).smsnotify()
        // Runs the main-thread work posted by smsnotify so that isNews is written before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SpUtils.getSpValue(activity, "isNews", false))
        // Once isNews is set, the menu shows the account point.
        assertEquals(View.VISIBLE, openMenu(ball).findViewById<View>(R.id.iv_account_point).visibility)
    }

    @Test
    fun customerServiceBeforeLoginRegistersAnAccountFirst() {
        // The ball is shown without a role or user, as before login.
        FloatLayout.getInstance(activity).showWithDefaults()
        val menu = openMenu(FloatLayout.getInstance(activity))
        // The account item is hidden while no user is logged in.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.ll_float_account).visibility)
        click(menu, R.id.ll_float_customer)
        val intent = nextStarted()
        val uid = intent.getStringExtra("sdkUid")!!
        // Customer service first registers an account, so the uid passed on is a real one and not
        // "0".
        assertNotEquals("0", uid)
        assertEquals(uid, server.customerTokens[intent.getStringExtra("token")])
    }

    @Test
    fun forumOpensOnlyWhenEnabled() {
        val ball = showBall("s6", "r6", "0")
        SpUtils.putSpValue(activity, "isShowBBS", "0")
        click(openMenu(ball), R.id.ll_float_bbs)
        // Runs the posted work so that the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.no_bbs_text), ShadowToast.getTextOfLatestToast())
        // No dialog with a web view may have opened while the forum is off.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.web) != null })

        SpUtils.putSpValue(activity, "isShowBBS", "1")
        click(openMenu(ball), R.id.ll_float_bbs)
        dialogWith(R.id.web)
    }

    // ---- helpers ----

    /** Role entry as the game makes it: the float is shown for this server, role and user. */
    private fun showBall(serverId: String, roleId: String, uid: String): FloatLayout {
        // FloatLayout is a singleton, so the instance fetched again is the same ball that was just
        // shown.
        FloatLayout.getInstance(activity).show(serverId, roleId, uid)
        return FloatLayout.getInstance(activity)
    }

    private fun openAccount(uid: String): Dialog {
        click(openMenu(showBall("s7", "r7", uid)), R.id.ll_float_account)
        return dialogWith(R.id.bind_phone_rl)
    }

    /** Taps the ball until its menu opens (taps are ignored while it slides to the edge). */
    private fun openMenu(ball: FloatLayout): View {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The popup from before is kept so that a popup still showing from an earlier tap is not
        // taken for the new one.
        val before = app.latestPopupWindow
        awaitUntil {
            touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f)
            touch(ball, MotionEvent.ACTION_UP, 10f, 10f)
            // Advances the clock between attempts so that a slide in progress can finish and stop
            // swallowing taps.
            later()
            app.latestPopupWindow.let { it != null && it !== before && it.isShowing }
        }
        return app.latestPopupWindow.contentView
    }

    /** Lets the ball's 16 ms slide steps run (the main looper's clock only moves when told). */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Reads TranslateAnimation's private start-x field by reflection.
     */
    private fun fromX(a: Animation?) = TranslateAnimation::class.java.getDeclaredField("mFromXValue")
        .apply { isAccessible = true }.getFloat(a)

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // Down and event times are both 0; the event goes straight to onTouchEvent and bypasses
        // dispatch to child views.
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    private fun windowViews(): List<View> {
        val wm = activity.getSystemService(Context.WINDOW_SERVICE)
        return Shadow.extract<ShadowWindowManagerImpl>(wm).views
    }

    private fun dialogWith(id: Int): Dialog {
        var found: Dialog? = null
        awaitUntil {
            // Takes the newest showing dialog that has the view, so a reopened dialog wins over an
            // older one.
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found!!
    }

    private fun click(root: Any, id: Int) {
        // root must be a Dialog or a View; anything else fails the cast.
        val v = if (root is Dialog) root.findViewById<View>(id) else (root as View).findViewById(id)
        // Resets the view's last click time so that this click is not treated as too soon after
        // the previous one.
        setLastClickTime(v, 0L)
        v.performClick()
    }

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    private fun type(d: Dialog, id: Int, s: String) = d.findViewById<EditText>(id).setText(s)

    private fun pickCountry(code: String) {
        // Only rows that are attached as children of the list can be matched, and first throws if
        // no row has the code.
        val list = dialogWith(R.id.rv_country_select).findViewById<ViewGroup>(R.id.rv_country_select)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_country_code).text.toString() == code }.performClick()
    }

    /** Asks for a code to this phone and types the code the server "texted". */
    private fun sendCode(d: Dialog, phone: String) {
        // A new phone_code_token marks the server's reply to the code request. Reading
        // lastPhoneCode before that could give a code from an earlier request.
        val old = SpUtils.getSpValue(activity, "phone_code_token", "")
        type(d, R.id.et_phone, phone)
        click(d, R.id.tv_get_code)
        awaitUntil { SpUtils.getSpValue(activity, "phone_code_token", "") != old }
        type(d, R.id.et_code, server.lastPhoneCode(phone))
    }

    private fun nextStarted(): Intent {
        // Peeks first so that polling does not use up the intent before it is returned.
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun register(name: String, pwd: String): String =
        post("registerForEyou", "Client_id" to "1", "Username" to name, "Password" to pwd).getString("Uid")

    private fun post(path: String, vararg params: Pair<String, String>): JSONObject {
        // The body is form-encoded: values are UTF-8 URL-encoded but keys are sent as they are.
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { out ->
            out.write(params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        // The reply body is parsed as a JSON object.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** The SDK's singletons keep their first Activity: each test starts them again on its own. */
}
