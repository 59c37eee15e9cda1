/*
 * Checks what follows when a role enters the game and ActiveInfoManager fetches its flags from the
 * local BackendServer. The returned ActiveInfoConfig reaches the listener, the flags are written
 * to SpUtils preferences, and the float ball and forum dialog either appear or stay hidden. Each
 * test starts the server, builds a fresh Activity and resets the ActiveInfoManager and FloatLayout
 * singletons, so no earlier Activity carries over. Results arrive asynchronously, so the tests
 * poll the listener's config with awaitUntil before asserting on it.
 */
package com.zalbezo.gp.activeinfo

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.resetSingleton
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class ActiveInfoManagerTest {
    private lateinit var activity: Activity
    private lateinit var backend: BackendServer
    /**
     * Set by the listener when a fetch succeeds. A test clears it to null before a second fetch so
     * that awaitUntil waits for the new result and not the old one.
     */
    private var config: ActiveInfoConfig? = null
    private val listener = object : OnActiveInfoListener {
        override fun onSuccess(activeInfoConfig: ActiveInfoConfig) {
            config = activeInfoConfig
        }
    }

    @Before
    fun setUp() {
        backend = BackendServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The reset comes after the Activity is built, so the next getInstance call binds to this
        // test's Activity rather than one kept from an earlier test.
        resetSingleton(ActiveInfoManager)
        resetSingleton(FloatLayout)
    }

    /**
     * Compares only the path of the WebView's last loaded URL, so the forum counts as shown
     * whatever query parameters it was opened with.
     */
    private fun forumShown() = ShadowDialog.getShownDialogs().any { d ->
        d.isShowing && d.findViewById<WebView?>(R.id.web)?.let { Uri.parse(shadowOf(it).lastLoadedUrl).path } == "/v2/sdk/bbs/2.0/"
    }

    @Test
    fun roleEntryStoresFlagsShowsBallAndForum() {
        // The ball appears only when this preference is "1"; the second test leaves it unset and
        // expects no ball.
        SpUtils.putSpValue(activity, "isShowFloat", "1")
        // A nanoTime-based user id makes each run a new user on the server.
        ActiveInfoManager.getInstance(activity).getActiveInfo("s1", "r1", "u${System.nanoTime()}", listener)
        // This assertion runs before the fetch is awaited, so the ball must already be in the
        // window when getActiveInfo returns.
        val floats = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
        assertTrue(floats.any { it is FloatLayout })

        awaitUntil { config != null }
        // The stand-in's defaults: Share, Invite, Like, fbflag, rateflag, show_bbs, del_account_flag on; the rest off.
        assertEquals(ActiveInfoConfig(true, false, true, true, false, false, false, false, false, true, false, false), config)
        // The preferences store the flags as "1"/"0" strings under their own lowercase keys, not
        // under the server's flag names.
        assertEquals(listOf("1", "1", "1", "1", "0"),
            listOf("like", "share", "invite", "isShowBBS", "offline_flag").map { SpUtils.getSpValue(activity, it, "") })
        assertTrue(forumShown())
    }

    @Test
    fun forumStaysClosedForTheDayAndWhenOff() {
        // A close time one minute in the future marks the forum as closed for today, so this fetch
        // must not open it.
        SpUtils.putSpValue(activity, "dayCloseTime", System.currentTimeMillis() + 60_000)
        ActiveInfoManager(activity).getActiveInfo("s1", "r1", "u${System.nanoTime()}", listener)
        awaitUntil { config != null }
        assertTrue(!forumShown())

        // With the forum and the gift events off the flags say so, and no ball is shown (isShowFloat unset).
        SpUtils.putSpValue(activity, "dayCloseTime", 0L)
        config = null
        // backend.flags lives on the running server and outlasts this test; the finally block sets
        // the flags back to "1" even if the wait fails, so later tests see the usual values.
        listOf("show_bbs", "Like", "Share", "Invite").forEach { backend.flags[it] = "0" }
        try {
            ActiveInfoManager(activity).getActiveInfo("s1", "r1", "u${System.nanoTime()}", listener)
            awaitUntil { config != null }
        } finally {
            listOf("show_bbs", "Like", "Share", "Invite").forEach { backend.flags[it] = "1" }
        }
        assertEquals("0", SpUtils.getSpValue(activity, "isShowBBS", ""))
        assertEquals("0", SpUtils.getSpValue(activity, "like", ""))
        assertTrue(!forumShown())
        // No FloatLayout was added, since isShowFloat was never set in this test.
        assertNull(Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.firstOrNull { it is FloatLayout })
    }
}
