/*
 * Robolectric tests cover the SDK's start-up screens: the splash video, the upgrade check against
 * the local BackendServer, the language chooser, and the service that relaunches the app after a
 * delay. setUp gives each test a running server and a resumed activity, and dialogs are read with
 * latestDialog right after the action that shows them. Stored settings are checked through
 * SpUtils, where "def" under "lang" means no language is chosen yet. Singletons are cleared with
 * resetSingleton, and the default locale and process-kill records are restored in finally blocks,
 * so state does not leak between tests in the shared JVM.
 */
package com.zalbezo.gp.start

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.lang.EyouLang
import com.zalbezo.gp.lang.service.killSelfService
import com.zalbezo.gp.listener.OnLangListener
import com.zalbezo.gp.listener.OnSplashVideoListener
import com.zalbezo.gp.splash.SplashVideoDialog
import com.zalbezo.gp.splash.ui.SplashView
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.upgrade.UpgradeManager
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    /**
     * Tests change this server's flags and its installs list to steer and observe what the SDK's
     * requests get back.
     */
    private lateinit var server: BackendServer
    private lateinit var act: Activity

    @Before
    fun setUp() {
        server = BackendServer.start()
        act = activity()
    }

    /**
     * Returns "def" when nothing is stored, so the unset case and an explicit "def" read the same.
     */
    private fun lang() = SpUtils.getSpValue(act, "lang", "def")

    private fun listener(onDone: () -> Unit) = object : OnLangListener {
        override fun onSuccess() = onDone()
    }

    @Test
    fun splashClosesOnTheThirdCountOrAfterAVideoError() {
        // SplashController keeps its count across calls, so it is reset to start from zero with
        // this test's activity.
        resetSingleton(SplashVideoDialog.SplashController)
        SplashView.show(act)
        val splash = latestDialog()
        val video = splash.findViewById<VideoView>(R.id.vv_splash)
        // The video plays the raw logo_port resource, so its URI ends with that resource id.
        assertTrue(shadowOf(video).videoURIString.endsWith("/${R.raw.logo_port}"))
        // show and each dismiss count once. The splash closes only on the third count, so the
        // first dismiss leaves it showing.
        SplashView.dismiss(act)
        assertTrue(splash.isShowing)
        SplashView.dismiss(act)
        assertFalse(splash.isShowing)

        resetSingleton(SplashVideoDialog.SplashController)
        var completed = false
        SplashView.show(act, object : OnSplashVideoListener {
            override fun onCompletion() { completed = true }
        })
        val second = latestDialog()
        // After a video error, the static logo is shown and the dialog closes itself after a
        // delay. Idling 1500 ms covers that delay, and the listener then hears completion.
        shadowOf(second.findViewById<VideoView>(R.id.vv_splash)).onErrorListener.onError(null, 1, 0)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.iv_splash_logo).visibility)
        assertTrue(second.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(second.isShowing)
        assertTrue(completed)
    }

    @Test
    fun upgradeCheckStoresFlagsTracksTheInstallAndForcesTheUpgrade() {
        // Version 99.0 with force_update "1" makes the check find a forced upgrade. Installs are
        // cleared so that single() sees only this run's report.
        server.flags.putAll(mapOf("latest_version" to "99.0", "force_update" to "1", "upgrade_desc" to "Big update", "isCountDown" to "1"))
        server.installs.clear()
        try {
            UpgradeManager.getInstance(act).checkUpgrade()
            // The check runs on IO threads, so the wait lasts until both the dialog is showing and
            // the install report has arrived.
            awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && server.installs.isNotEmpty() }
        } finally {
            // Runs even on a timeout, so later tests get a server that offers no upgrade.
            server.flags.putAll(mapOf("latest_version" to "", "force_update" to "0", "isCountDown" to "0"))
            server.flags.remove("upgrade_desc")
        }
        // The check copies server flags into SpUtils, and these three keys read "1" after it.
        assertEquals("1", SpUtils.getSpValue(act, "isCountDown", ""))
        assertEquals("1", SpUtils.getSpValue(act, "googleloginflag", ""))
        assertEquals("1", SpUtils.getSpValue(act, "isShowFloat", ""))
        // The install report begins with the app's client id followed by "|".
        assertTrue(server.installs.single().startsWith(act.getString(R.string.zalbezo_id) + "|"))
        val dialog = latestDialog()
        assertEquals("Big update", dialog.findViewById<TextView>(R.id.tv_material_dialog_message).text.toString())
        // A forced upgrade hides the negative button. The positive button opens this package's
        // store page in the store app.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_material_dialog_negative).visibility)
        dialog.findViewById<View>(R.id.tv_material_dialog_positive).performClick()
        val market = shadowOf(act).nextStartedActivity
        assertEquals("market://details?id=${act.packageName}", market.dataString)
        assertEquals("com.android.vending", market.`package`)
    }

    @Test
    fun optionalUpgradeCanBeCancelledAndTheWebChannelOpensTheLink() {
        // A manager asked for by an earlier, finished activity does not keep that activity.
        activity().also { UpgradeManager.getInstance(it) }.finish()
        // Asking again with act returns a manager that shows its dialogs on act, not on the
        // finished activity.
        val upgrade = UpgradeManager.getInstance(act)
        // A force flag of "0" keeps the cancel button, labelled upgrade_cancel, and cancelling
        // closes the dialog.
        upgrade.onUpGradeAvailable("Small update", "0", "https://dl.example/game.apk")
        val dialog = latestDialog()
        val cancel = dialog.findViewById<TextView>(R.id.tv_material_dialog_negative)
        assertEquals(act.getString(R.string.upgrade_cancel), cancel.text.toString())
        cancel.performClick()
        assertFalse(dialog.isShowing)

        // Manifest metadata "eyoupay" set to "eweb" makes the positive button open the given link
        // with a plain VIEW intent instead of the store.
        shadowOf(act.packageManager).getInternalMutablePackageInfo(act.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("eyoupay", "eweb") }
        dialog.findViewById<View>(R.id.tv_material_dialog_positive).performClick()
        val web = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://dl.example/game.apk", web.dataString)
    }

    @Test
    fun firstRunLanguageChoiceStoresTheChosenLanguage() {
        // Storing "def" makes the chooser appear as it does on a first run.
        SpUtils.putSpValue(act, "lang", "def")
        var successes = 0
        val l = listener { successes++ }
        EyouLang.init().showLangDialog(act, l)
        val first = latestDialog()
        // Picking English applies at once: "en-US" is stored, success is heard once and the
        // chooser closes.
        first.findViewById<View>(R.id.tv_lang_en_select).performClick()
        assertEquals("en-US", lang())
        assertEquals(1, successes)
        assertFalse(first.isShowing)

        // Spanish on an English device asks first
        SpUtils.putSpValue(act, "lang", "def")
        EyouLang.init().showLangDialog(act, l)
        val second = latestDialog()
        // On an English device, picking Spanish first opens a confirm dialog. Only its positive
        // button stores "es-MX" and reports success.
        second.findViewById<View>(R.id.tv_lang_es_select).performClick()
        val confirm = latestDialog()
        assertEquals(act.getString(R.string.lang_en_to_es), confirm.findViewById<TextView>(R.id.tv_material_dialog_message).text.toString())
        assertEquals(1, successes)
        confirm.findViewById<View>(R.id.tv_material_dialog_positive).performClick()
        assertEquals("es-MX", lang())
        assertEquals(2, successes)
        assertFalse(second.isShowing || confirm.isShowing)

        // chosen already: no dialog
        EyouLang.init().showLangDialog(act, l)
        // With a language already stored, the listener is called directly and no dialog is built.
        assertEquals(3, successes)
        assertSame(confirm, latestDialog())
    }

    @Test
    fun spanishDeviceTakesSpanishAtOnceAndBackOffersToLeave() {
        val device = Locale.getDefault()
        // A Spanish default locale changes how the chooser behaves. The device locale is put back
        // in finally.
        Locale.setDefault(Locale.forLanguageTag("es-MX"))
        try {
            SpUtils.putSpValue(act, "lang", "def")
            var successes = 0
            EyouLang.init().showLangDialog(act, listener { successes++ })
            val choice = latestDialog()
            // Back opens an exit dialog over the chooser. tv_pos only closes it, while tv_neg
            // finishes the activity and kills the process.
            choice.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            val exit = latestDialog()
            assertNotSame(choice, exit)
            assertTrue(exit.isShowing && choice.isShowing)
            exit.findViewById<View>(R.id.tv_pos).performClick()
            assertFalse(exit.isShowing)
            assertFalse(act.isFinishing)
            choice.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertTrue(exit.isShowing)
            exit.findViewById<View>(R.id.tv_neg).performClick()
            assertTrue(act.isFinishing)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))

            // The kill is only recorded by the shadow, so the chooser still works. On a Spanish
            // device, picking Spanish stores "es-MX" with no confirm step.
            choice.findViewById<View>(R.id.tv_lang_es_select).performClick()
            assertEquals("es-MX", lang())
            assertEquals(1, successes)
        } finally {
            Locale.setDefault(device)
            ShadowProcess.clearKilledProcesses()
        }
    }

    @Test
    fun killSelfServiceRelaunchesTheAppAfterTheDelay() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, killSelfService::class.java)
            .putExtra("PackageName", app.packageName).putExtra("Delayed", "1000")
        Robolectric.buildService(killSelfService::class.java, intent).create().startCommand(0, 1)
        // At 999 ms nothing has happened yet. The next 1 ms reaches the delay, and the app's
        // activity is started and the process killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals("com.dravirel.xms.AuthorizationActivity", relaunch.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // Clears the kill record so that wasKilled checks in later tests start clean.
        ShadowProcess.clearKilledProcesses()
    }
}
