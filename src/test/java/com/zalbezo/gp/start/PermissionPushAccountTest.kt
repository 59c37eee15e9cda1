/*
 * Robolectric tests drive the SDK's permission screen, its runtime-permission helper, the
 * push-message service, the delete-account dialog chain and the register form's policy links
 * through real clicks. They assert on what Android's shadows record: requested permissions,
 * started intents, posted notifications and vibration. One shared listener appends a letter per
 * callback to `heard`, so each test reads its callback order as one string. Dialogs are fetched
 * with latestDialog right after the click that opens them. Flows that call the server start
 * BackendServer and wait with awaitUntil, which idles the main looper while IO threads answer.
 */
package com.zalbezo.gp.start

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.FacebookSdk
import com.google.firebase.messaging.RemoteMessage
import com.hjq.permissions.XXPermissions
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.f.dialog.AgreementDialog
import com.zalbezo.gp.f.dialog.DeleteAccountTipsDialog
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.permission.EyouPermission
import com.zalbezo.gp.permission2.PermissionHelper
import com.zalbezo.gp.push.AlarmScreenActivity
import com.zalbezo.gp.push.MyFirebaseMessagingService
import com.zalbezo.gp.push.NotificationView
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.ui.register.RegisterDialog
import com.zalbezo.gp.ui.register.contract.RegisterResultListener
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.utils.AESEncode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PermissionPushAccountTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds one letter per callback, so a denial followed by a grant reads "FS". JUnit makes a new
     * instance per test, so each test starts empty.
     */
    private var heard = ""
    private val listener = object : OnPermissionListener {
        override fun onSuccess() { heard += "S" }
        override fun onFail() { heard += "F" }
    }

    /**
     * Reads the text of the SDK's common message dialog, which the delete-account and agreement
     * flows use to report their results.
     */
    private fun message(d: android.app.Dialog) = d.findViewById<TextView>(R.id.tv_common_dialog_message).text.toString()

    @Test
    fun launchPermissionsScreenAsksThePlatformAndRetriesAfterADenial() {
        val act = activity()
        val media = arrayOf(EyouPermission.READ_MEDIA_IMAGES, EyouPermission.READ_MEDIA_VIDEO, EyouPermission.READ_MEDIA_AUDIO)
        // Marks the three media permissions as needing a rationale, so that after the denial the
        // SDK shows its rationale alert.
        media.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        EyouPermission.init().showPermissionDialog(act, listener)
        val screen = latestDialog()
        assertEquals("", heard)
        // Nothing is requested and no callback fires until the user taps next on the SDK's own
        // screen.
        screen.findViewById<View>(R.id.next_rl).performClick()
        assertEquals(media.toList(), shadowOf(act).lastRequestedPermission.requestedPermissions.toList())

        // Nothing is granted yet, so answering the pending request is a denial: the listener hears
        // "F" and the SDK screen stays up behind the rationale alert.
        XXPermissions.answerPendingRequests()
        assertEquals("F", heard)
        assertTrue(screen.isShowing)
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(act.getString(R.string.permission_message_permission_rationale_text), shadowOf(rationale).message.toString())

        // Granting before the retry lets the rationale's positive button succeed. The looper is
        // idled because the result reaches the main thread as a posted task.
        shadowOf(app).grantPermissions(*media)
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("FS", heard)
        assertFalse(screen.isShowing)

        // With everything already granted, a second call succeeds at once and opens no new dialog,
        // so the newest dialog is still the rationale.
        EyouPermission.init().showPermissionDialog(act, listener)
        assertEquals("FSS", heard)
        assertSame(rationale, latestDialog())
    }

    @Test
    fun runtimePermissionForTheGameIsGrantedOrSentToTheSettings() {
        val act = activity()
        // RECORD_AUDIO is neither granted nor marked for a rationale, so the denial leads to the
        // failed-permission alert, whose button opens this app's details page in Settings.
        PermissionHelper.requestPermission(act, arrayOf(Manifest.permission.RECORD_AUDIO), listener)
        XXPermissions.answerPendingRequests()
        assertEquals("F", heard)
        val denied = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(act.getString(R.string.permission_message_permission_failed_text), shadowOf(denied).message.toString())
        // Clears earlier starts so that nextStartedActivity returns the settings intent.
        shadowOf(act).clearNextStartedActivities()
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Once the permission is granted, the helper reports success without asking again.
        PermissionHelper.requestPermission(act, arrayOf(Manifest.permission.RECORD_AUDIO), listener)
        assertEquals("FS", heard)
    }

    @Test
    fun pushMessagesNotifyOrWakeTheAlarmScreen() {
        // Gives every media file a 300 ms length and no preparation delay, so sound for messages
        // with "sound" set to "1" can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        FacebookSdk.sdkInitialize(app)
        // Clears the NotificationView singleton so it is not reused from another test's context.
        resetSingleton(NotificationView)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A new token is passed on to the AppsFlyer library, and the test finds it in that
        // library's log.
        service.onNewToken("token-42")
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").any { it.msg == "updateServerUninstallToken token-42" })

        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val vibrator = app.getSystemService(Vibrator::class.java)
        // With the screen on, a data message becomes one notification on the "eyoupush" channel
        // with the body as its text. Because "sound" is "1", the device also vibrates.
        power.setIsScreenOn(true)
        service.onMessageReceived(RemoteMessage.Builder("game").addData("body", "Daily gift").addData("sound", "1").build())
        assertTrue(shadowOf(vibrator).isVibrating)
        var posted = notifications.allNotifications.single()
        assertEquals("eyoupush", posted.channelId)
        assertEquals("Daily gift", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("com.dravirel.xms.AuthorizationActivity",
            shadowOf(posted.contentIntent).savedIntent.component!!.className)
        // A notification-only message uses its body. single() shows that it replaces the earlier
        // notification instead of adding a second one.
        service.onMessageReceived(RemoteMessage.Builder("game").setNotification("t", "Sale").build())
        posted = notifications.allNotifications.single()
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TEXT))

        // With the screen off, a message starts AlarmScreenActivity instead of posting. The
        // vibrator is cancelled first, so the next check sees the vibration the alarm screen
        // starts, even without "sound".
        power.setIsScreenOn(false)
        vibrator.cancel()
        service.onMessageReceived(RemoteMessage.Builder("game").addData("body", "Raid starts").build())
        val wake = shadowOf(app).nextStartedActivity
        assertEquals(AlarmScreenActivity::class.java.name, wake.component!!.className)
        val alarm = Robolectric.buildActivity(AlarmScreenActivity::class.java, wake).setup()
        assertTrue(shadowOf(vibrator).isVibrating)
        val text = alarm.get().findViewById<TextView>(com.zalbezo.common.R.id.tv_receive_message)
        assertEquals("Raid starts", text.text.toString())
        // A message that arrives while the alarm is open reaches it through onNewIntent and
        // replaces the shown text.
        service.onMessageReceived(RemoteMessage.Builder("game").addData("body", "Boss is up").build())
        alarm.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals("Boss is up", text.text.toString())
        alarm.get().findViewById<View>(com.zalbezo.common.R.id.screen_layout).performClick()
        assertTrue(alarm.get().isFinishing)
    }

    @Test
    fun deleteAccountGoesTipsNextAgreementAndDeletesOnTheServer() {
        // Registration, deletion and the login afterwards all go to this local server, and its
        // accounts map shows whether an account was deleted.
        val server = BackendServer.start()
        val act = activity()
        // nanoTime modulo one billion adds at most nine digits, for example "del123456789", so
        // each run registers a new name.
        val name = "del" + System.nanoTime() % 1_000_000_000
        val uid = runBlocking {
            EyouRepository().registerForEyou(hashMapOf("Client_id" to act.getString(R.string.zalbezo_id),
                "Client_secret" to act.getString(R.string.zalbezo_client_secret), "Username" to name,
                "Password" to "pass1234", "Email" to "", "Os" to "1", "host_lang" to "en-US"))
        }.uid!!

        DeleteAccountTipsDialog(act, uid)
        val tips = latestDialog()
        // Confirm opens a second step. Cancelling that step returns to the tips dialog, which was
        // never closed.
        tips.findViewById<View>(R.id.tv_confirm).performClick()
        val next = latestDialog()
        next.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(tips.isShowing && !next.isShowing)
        tips.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming twice reaches the agreement. Its box must be ticked before confirm sends the
        // deletion.
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val agreement = latestDialog()
        agreement.findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        agreement.findViewById<View>(R.id.tv_confirm).performClick()
        // The deletion runs on an IO thread, so the main looper is pumped until the agreement
        // closes.
        awaitUntil { !agreement.isShowing }
        assertEquals(act.getString(R.string.delete_account_complete_text), message(latestDialog()))
        assertTrue(server.accounts[uid]!!.deleted)
        // Logging in to the deleted account returns status "0". Login sends the password encrypted
        // with AESEncode, while registration sent it plain.
        val login = runBlocking {
            EyouRepository().eyouLogin(hashMapOf("Client_id" to act.getString(R.string.zalbezo_id), "Username" to name,
                "Password" to AESEncode().encrypt("pass1234"), "os" to "1", "host_lang" to "en-US"))
        }
        assertEquals("0", login.status)
    }

    @Test
    fun agreementRefusesAnUntickedBoxAndAnEmptyUserId() {
        val act = activity()
        // With the box unticked, confirm only shows the select-agreement message.
        AgreementDialog(act, "").dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(act.getString(R.string.select_delete_account_agreement_text), message(latestDialog()))
        // A ticked box with an empty user id gives a different message, and the agreement stays
        // open.
        val ticked = AgreementDialog(act, "").dialog
        ticked.findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        ticked.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(act.getString(R.string.userid_null_text), message(latestDialog()))
        assertTrue(ticked.isShowing)

        // A server that cannot be reached is reported, and the agreement stays for a retry.
        val server = BackendServer.start().apply { stop() }
        try {
            val down = AgreementDialog(act, "u1").dialog
            down.findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
            down.findViewById<View>(R.id.tv_confirm).performClick()
            // The safe calls allow for a newest dialog that has no message view while the wait
            // runs.
            awaitUntil { latestDialog().findViewById<TextView?>(R.id.tv_common_dialog_message)?.text.toString() == act.getString(R.string.network_error_text) }
            assertTrue(down.isShowing)
        } finally {
            // Restarts the server so that later tests in the same JVM find it running.
            BackendServer.start()
        }
    }

    @Test
    fun termsAndPrivacyPagesOpenFromTheRegisterScreenAndClose() {
        val act = activity()
        // Constructing the dialog shows the register form. The result callbacks are not exercised
        // here.
        RegisterDialog(act, object : RegisterResultListener {
            override fun onRegisterCancel() {}
            override fun onRegisterSuccess(userId: String) {}
        })
        val form = latestDialog()
        // Each link opens a dialog with a WebView that loads the matching page for region "en".
        // Closing it leaves the form showing.
        form.findViewById<View>(R.id.tv_privacy_agreement).performClick()
        val privacy = latestDialog()
        assertEquals("https://www.gameportal.example/home/sdk/privacyPolicy?region=en",
            shadowOf(privacy.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        privacy.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(privacy.isShowing)
        form.findViewById<View>(R.id.tv_service_agreement).performClick()
        assertEquals("https://www.gameportal.example/home/sdk/regTerms?region=en",
            shadowOf(latestDialog().findViewById<WebView>(R.id.web)).lastLoadedUrl)
        assertTrue(form.isShowing)
    }
}
