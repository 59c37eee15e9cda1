/*
 * Drives LoginDialog and the register, forgot-password and exit screens it opens, under
 * Robolectric against a BackendServer started for each test. setUp repeats the LaunchMonitor,
 * Google and Facebook initialisation before any screen is opened. Tests find the newest showing
 * dialog that holds a view id, type into it and click it. They then check three things: the
 * OnLoginListener calls, which awaitResult reads in order through the seen cursor; the values
 * SpUtils stored for the activity; and the server's own records such as accounts, loginTracks,
 * resetMails and facebookProfiles.
 */
package com.zalbezo.gp.login.dialog

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.facebook.FacebookStandIn
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.SpUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The login screen as EyouSDK.login opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {

    /**
     * Read by tests to look up accounts and tracking records the screens caused on the server.
     */
    private lateinit var server: BackendServer
    private lateinit var activity: Activity
    /**
     * Every listener call in arrival order, as "ok:<uid>" or "failed:<error>"; it is never
     * cleared, so awaitResult keeps its read position in seen instead.
     */
    private val results = mutableListOf<String>()
    /**
     * Records both outcomes as strings so one assertEquals compares the kind of result and its uid
     * or message together.
     */
    private val listener = object : OnLoginListener {
        override fun onLoginSuccessful(uid: String) {
            results += "ok:$uid"
        }

        override fun onLoginFailed(error: String) {
            results += "failed:$error"
        }
    }

    @Before
    fun setUp() {
        server = BackendServer.start()
        // setup() moves the Activity through create, start and resume so dialogs can be shown over
        // it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What SdkFacade.init does before any login.
        resetSingleton(LaunchMonitor)
        LaunchMonitor.getInstance(activity).init("USD")
        GoogleServiceManager.init(activity, activity.getString(R.string.zalbezo_id))
        FacebookManager.initFacebook(activity)
        // Starts each test with no Facebook session; the Facebook auto-login check later relies
        // only on the token its own login leaves.
        FacebookManager.facebookLogout()
    }

    /**
     * A name that differs from run to run: nanoTime 12345678901234 gives "u678901234"; taking the
     * value modulo 1e9 keeps it at most ten characters.
     */
    private fun name() = "u${System.nanoTime() % 1_000_000_000}"

    /**
     * Creates the account straight through EyouRepository without any screen and returns the
     * server's uid; runBlocking makes the suspend call synchronous and !! fails the test when no
     * uid comes back.
     */
    private fun account(name: String, pwd: String, email: String = "") = runBlocking {
        EyouRepository().registerForEyou(
            hashMapOf("Client_id" to "1001", "Username" to name, "Password" to pwd, "Email" to email)
        ).uid!!
    }

    /**
     * The dialog reference is dropped because the screen shows itself; it is found again as the
     * newest shown dialog holding tv_login, and a stored auto-login may already be running when
     * this returns.
     */
    private fun open(): Dialog {
        LoginDialog(activity, listener)
        return screen(R.id.tv_login)
    }

    /** The showing dialog that holds this view. */
    private fun screen(id: Int): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * setText replaces the whole field, so typing again overwrites the earlier name or e-mail,
     * which tests use to correct a field between attempts.
     */
    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks like a user: the screens ignore a second click on one view within 800 ms. */
    private fun Dialog.click(id: Int) {
        // The wait comes before the click, so even a first click costs 850 ms, but repeated
        // presses of one view such as tv_register are each accepted.
        Thread.sleep(850)
        findViewById<View>(id).performClick()
    }

    /**
     * Index of the next unread entry in results; only awaitResult advances it.
     */
    private var seen = 0

    /** The next call of the OnLoginListener. */
    private fun awaitResult(): String {
        // Waits for an entry past seen, then returns it and moves seen on, so two awaits in a row
        // return two separate listener calls.
        awaitUntil { results.size > seen }
        return results[seen++]
    }

    /**
     * Stored string for the key, or "" when absent, so isNotEmpty checks can wait for the moment a
     * value is written.
     */
    private fun sp(key: String) = SpUtils.getSpValue(activity, key, "")

    /**
     * A full password login on a fresh login screen; it consumes exactly one listener result, even
     * when that result is a failure.
     */
    private fun login(name: String, pwd: String): String {
        val login = open()
        login.type(R.id.et_username, name)
        login.type(R.id.et_pwd, pwd)
        login.click(R.id.tv_login)
        return awaitResult()
    }

    /**
     * URL last loaded into the web view of the newest dialog, used to tell which agreement page a
     * click opened.
     */
    private fun shownPage() = shadowOf(ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.web)).lastLoadedUrl

    private fun shownMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_common_dialog_message).text.toString()

    @Test
    fun passwordLoginSucceedsWithTheRightPasswordAndShowsWhyItFailsOtherwise() {
        val name = name()
        val uid = account(name, "secret1")

        // An empty password reports username_password_uncomplete_text to the listener and also
        // shows it in the common message dialog.
        assertEquals("failed:" + activity.getString(R.string.username_password_uncomplete_text), login(name, ""))
        assertEquals(activity.getString(R.string.username_password_uncomplete_text), shownMessage())

        assertEquals("failed:" + activity.getString(R.string.password_error_text), login(name, "wrong12"))
        assertEquals(activity.getString(R.string.password_error_text), shownMessage())

        assertEquals("ok:$uid", login(name, "secret1"))
        // A successful login stores userId, loginType "eyouLogin" and username, which a later
        // auto-login reads back.
        assertEquals(listOf(uid, "eyouLogin", name), listOf(sp("userId"), sp("loginType"), sp("username")))
        // The login track may reach the server after the listener fires, so it is polled rather
        // than asserted at once.
        awaitUntil { server.loginTracks.contains(uid) }
    }

    @Test
    fun touristLoginRegistersTheDeviceFirstAndLogsInWithItAfterward() {
        // With isLoginBtn set to "1" the tourist button is visible, as the next assertion checks.
        SpUtils.putSpValue(activity, "isLoginBtn", "1")
        val first = open()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_tourist_login).visibility)
        first.click(R.id.tv_tourist_login)
        val result = awaitResult()
        // The tourist account is keyed on the server by the device's Android id, so the expected
        // uid is read back by that id.
        val uid = server.account(DeviceUtils.getAndroidId(activity)!!).uid
        assertEquals("ok:$uid", result)
        assertEquals(listOf("1", "TouristLogin"), listOf(sp("istour"), sp("loginType")))

        // Reopened with auto-login on, the stored "TouristLogin" runs it again: the device is
        // registered now, the server answers "401" and the login takes over.
        SpUtils.putSpValue(activity, "auto_login", "1")
        open()
        assertEquals("ok:$uid", awaitResult())
        // oneTour is read as a boolean with default true; after the repeated tourist login it is
        // false.
        assertFalse(SpUtils.getSpValue(activity, "oneTour", true))
    }

    @Test
    fun registerNeedsThePrivacyBoxAndAFreeNameThenLogsIn() {
        val taken = name()
        account(taken, "secret1")
        val login = open()
        login.click(R.id.tv_reg)
        // Pressing tv_reg hides the login screen while registering; iv_back in the quick-register
        // test shows it again.
        assertFalse(login.isShowing)
        val register = screen(R.id.tv_register)
        val name = name()
        register.type(R.id.et_username, name)
        register.type(R.id.et_pwd, "secret2")
        register.click(R.id.tv_register)
        // With cb_privacy_select unchecked, pressing tv_register only shows the privacy_unselect
        // toast.
        assertEquals(activity.getString(R.string.privacy_unselect), ShadowToast.getTextOfLatestToast())
        register.click(R.id.tv_service_agreement)
        assertTrue(shownPage().contains("/home/sdk/regTerms?"))
        register.click(R.id.tv_privacy_agreement)
        assertTrue(shownPage().contains("/home/sdk/privacyPolicy?"))

        register.findViewById<CheckBox>(R.id.cb_privacy_select).isChecked = true
        register.type(R.id.et_username, taken)
        register.click(R.id.tv_register)
        // A taken name toasts username_already_exists_text and never calls the listener, which the
        // empty results confirms.
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.username_already_exists_text) }
        assertTrue(results.isEmpty())

        register.type(R.id.et_username, name)
        register.click(R.id.tv_register)
        val result = awaitResult()
        val uid = server.account(name).uid
        assertEquals("ok:$uid", result)
        assertEquals(listOf(uid, "eyouLogin"), listOf(sp("userId"), sp("loginType")))
        // After a successful registration the register screen closes by itself.
        assertFalse(register.isShowing)
    }

    @Test
    fun quickRegisterFillsRandomCredentialsAndSavesTheirScreenshotAndBackReturnsToLogin() {
        val login = open()
        login.click(R.id.tv_reg)
        val register = screen(R.id.tv_register)
        register.click(R.id.tv_quick_register)
        // Quick register fills in a ten-digit name and a six-digit password.
        assertTrue(register.findViewById<EditText>(R.id.et_username).text.matches(Regex("\\d{10}")))
        assertTrue(register.findViewById<EditText>(R.id.et_pwd).text.matches(Regex("\\d{6}")))
        // Draining the main looper lets the offer to save the credentials appear; its positive
        // button stores one PNG through the content resolver.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_common_dialog_positive).performClick()
        // single() also fails unless exactly one insert took place.
        val saved = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals("image/png", saved.contentValues.getAsString("mime_type"))

        register.click(R.id.iv_back)
        assertFalse(register.isShowing)
        assertTrue(login.isShowing)
    }

    @Test
    fun forgotPasswordSendsTheMailForAMatchingNameAndEmail() {
        val name = name()
        account(name, "secret1", "$name@mail.example")
        val login = open()
        login.click(R.id.tv_forget_pwd)
        val forget = screen(R.id.et_email)
        forget.type(R.id.et_username, name)
        forget.type(R.id.et_email, "not-an-email")
        forget.click(R.id.tv_forget_pwd)
        // The malformed address is rejected before any request, so the toast is asserted without
        // waiting.
        assertEquals(activity.getString(R.string.email_verification_failure_text), ShadowToast.getTextOfLatestToast())

        forget.type(R.id.et_email, "$name@mail.example")
        forget.click(R.id.tv_forget_pwd)
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.email_sent_success_text) }
        // resetMails holds one "<name> <email>" entry for each mail sent.
        assertTrue(server.resetMails.contains("$name $name@mail.example"))

        // A direct performClick is enough because iv_back has not been clicked on this screen
        // before.
        forget.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(login.isShowing)
    }

    @Test
    fun googleAndFacebookLoginsGiveTheServersUidAndTheFacebookProfileIsUploaded() {
        SpUtils.putSpValue(activity, "googleloginflag", "1")
        open().click(R.id.tv_google_login)
        // The Google button starts sign-in for result with RC_SIGN_IN; the test then passes a
        // result back itself, as Android would on return.
        assertEquals(GoogleServiceManager.RC_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.requestCode)
        val googleId = "g" + name()
        GoogleServiceManager.onActivityResult(
            GoogleServiceManager.RC_SIGN_IN, Activity.RESULT_OK, GoogleSignInResult.resultIntent(googleId, "a@mail.example")
        )
        val result = awaitResult()
        // The server creates the Google account, so the expected uid is found by its googleId.
        assertEquals("ok:" + server.accounts.values.single { it.googleId == googleId }.uid, result)
        assertEquals("googleLogin", sp("loginType"))

        open().click(R.id.tv_fb_login)
        assertEquals(FacebookStandIn.REQUEST_CODE_LOGIN, shadowOf(activity).nextStartedActivityForResult.requestCode)
        val fbId = "fb" + name()
        FacebookManager.onActivityResult(
            FacebookStandIn.REQUEST_CODE_LOGIN, Activity.RESULT_OK,
            FacebookStandIn.loginResult("token-$fbId", fbId, "Ann Lee", "ann@mail.example")
        )
        val fbUid = awaitResult().removePrefix("ok:")
        // The Facebook login leaves at least one Facebook id linked to the returned account.
        assertTrue(server.accounts[fbUid]!!.facebookIds.isNotEmpty())
        assertEquals(listOf(fbUid, "fbLogin"), listOf(sp("userId"), sp("loginType")))
        // The profile upload is separate from the login reply and may arrive later, hence the
        // wait.
        awaitUntil { server.facebookProfiles[fbId] != null }
        assertEquals("Ann Lee", server.facebookProfiles[fbId]!!["name"])

        // Reopened with auto-login on, the stored "fbLogin" reuses the still valid access token.
        SpUtils.putSpValue(activity, "auto_login", "1")
        open()
        assertEquals("ok:$fbUid", awaitResult())
    }

    @Test
    fun aReopenedScreenLogsInAgainByTheStoredLoginTypeWhenAutoLoginIsOn() {
        val name = name()
        val uid = account(name, "secret1")
        val login = open()
        // Checking cb_auto_login before logging in makes reopened screens log in by themselves.
        login.findViewById<CheckBox>(R.id.cb_auto_login).isChecked = true
        login.type(R.id.et_username, name)
        login.type(R.id.et_pwd, "secret1")
        login.click(R.id.tv_login)
        assertEquals("ok:$uid", awaitResult())

        open()
        // The reopened screen repeats the stored password login with no clicks and delivers a
        // second "ok".
        assertEquals("ok:$uid", awaitResult())

        // After a switch of account (SdkFacade.changeAccount) the screen waits for the user.
        SpUtils.putSpValue(activity, "isChangeAccount", "1")
        open()
        // Waiting and draining the main looper gives any pending auto-login time to report; a
        // results size of two shows none ran.
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, results.size)
    }

    @Test
    fun openingTheScreenStoresTheLocalCurrencyAndContinent() {
        SpUtils.putSpValue(activity, "lang", "zh-TW")
        open()
        // Each open stores localCurrency and continentId for the current lang; "zh-TW" yields "1"
        // and "1", and "en-US" yields "0" and "3".
        awaitUntil { sp("localCurrency").isNotEmpty() }
        assertEquals(listOf("1", "1"), listOf(sp("localCurrency"), sp("continentId")))

        SpUtils.putSpValue(activity, "lang", "en-US")
        // localCurrency is cleared so the wait below sees the new write rather than the earlier
        // value.
        SpUtils.putSpValue(activity, "localCurrency", "")
        open()
        awaitUntil { sp("localCurrency").isNotEmpty() }
        assertEquals(listOf("0", "3"), listOf(sp("localCurrency"), sp("continentId")))

        // No region for the caller: both fall back to "1".
        SpUtils.putSpValue(activity, "lang", "xx")
        SpUtils.putSpValue(activity, "localCurrency", "")
        open()
        awaitUntil { sp("localCurrency").isNotEmpty() }
        assertEquals(listOf("1", "1"), listOf(sp("localCurrency"), sp("continentId")))

        // So do they when the server cannot be reached.
        listOf("localCurrency", "continentId").forEach { SpUtils.putSpValue(activity, it, "") }
        // The server is started again in finally, so it is up even when the wait fails.
        server.stop()
        try {
            open()
            awaitUntil { sp("localCurrency").isNotEmpty() }
        } finally {
            BackendServer.start()
        }
        assertEquals(listOf("1", "1"), listOf(sp("localCurrency"), sp("continentId")))
    }

    @Test
    fun serverCodesShowTheirOwnMessages() {
        // Expected listener text for a failure whose message is the given string resource.
        fun failed(id: Int) = "failed:" + activity.getString(id)
        assertEquals(failed(R.string.username_not_registerd_text), login(name(), "secret1"))
        // "a!" is not a valid user name and reports username_verification_failure_text.
        assertEquals(failed(R.string.username_verification_failure_text), login("a!", "secret1"))
        val gone = name()
        account(gone, "secret1")
        // Marking the server account deleted makes the same login report account_deactivated_text.
        server.account(gone).deleted = true
        assertEquals(failed(R.string.account_deactivated_text), login(gone, "secret1"))

        // Forgot password: "308" unknown name and "310" another e-mail, each with its own text.
        val forget = open().also { it.click(R.id.tv_forget_pwd) }.let { screen(R.id.et_email) }
        forget.type(R.id.et_username, name())
        forget.type(R.id.et_email, "x@mail.example")
        forget.click(R.id.tv_forget_pwd)
        // A name the server does not know toasts email_error_code_303_text.
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.email_error_code_303_text) }
        forget.type(R.id.et_username, gone.also { server.account(it).deleted = false })
        forget.click(R.id.tv_forget_pwd)
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.email_error_code_307_text) }
    }

    @Test
    fun backOpensTheExitPromptWhoseStayButtonKeepsTheLoginScreen() {
        val login = open()
        // A back key-down opens the exit prompt over the login screen.
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.exit_game_message_text),
            prompt.findViewById<TextView>(R.id.tv_material_dialog_message).text.toString())
        // The prompt's positive button closes only the prompt and leaves the login screen showing.
        prompt.findViewById<View>(R.id.tv_material_dialog_positive).performClick()
        assertFalse(prompt.isShowing)
        assertTrue(login.isShowing)
    }
}
