/*
 * Checks HttpUtils.doRequest against a BackendServer: the suspend block given as onStart makes a
 * repository call, and doRequest then reports through onResult or onError. request() wraps this,
 * resetting the counters and blocking until one callback has run. One test covers a reply parsed
 * into its bean under a progress view. The other covers an unreachable server and a reply that
 * does not fit the bean, each toasting its own message.
 */
package com.zalbezo.gp.network

import android.app.Activity
import android.os.Looper
import com.zalbezo.backend.BackendServer
import com.zalbezo.common.R
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.testutil.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HttpUtilsTest {

    private lateinit var server: BackendServer
    private lateinit var activity: Activity
    private val repository = EyouRepository()
    /**
     * Counts of onResult and onError for the latest request; request() resets both so each check
     * sees one call only.
     */
    private var results = 0
    private var errors = 0
    /**
     * Set by onResult to confirm the result callback runs on the main looper.
     */
    private var resultOnMainThread = false

    @Before
    fun setUp() {
        server = BackendServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun request(isShowProgress: Boolean, fetch: suspend () -> Unit) {
        results = 0
        errors = 0
        HttpUtils.doRequest(activity, object : OnResponseListener {
            // The fetch is the request body; an unreachable server or an unparsable reply inside
            // it ends in onError.
            override suspend fun onStart() = fetch()

            override fun onResult() {
                resultOnMainThread = Looper.myLooper() == Looper.getMainLooper()
                results++
            }

            override fun onError() {
                errors++
            }
        }, isShowProgress = isShowProgress)
        // Blocks until one of the two callbacks has run.
        awaitUntil { results + errors == 1 }
    }

    @Test
    fun aRequestReachesTheStandInAndComesBackAsTheBeanUnderALoadingView() {
        val name = "net${System.nanoTime() % 1_000_000_000}"
        lateinit var reply: EyouRegResultData
        request(isShowProgress = true) {
            reply = repository.registerForEyou(
                hashMapOf("Client_id" to "1", "Username" to name, "Password" to "secret1", "Email" to "")
            )
        }
        assertEquals(listOf(1, 0), listOf(results, errors))
        assertTrue(resultOnMainThread)
        // Code "100" and the uid the server stored show the reply was read into EyouRegResultData.
        assertEquals("100", reply.code)
        assertEquals(server.account(name).uid, reply.uid)
        // By the time onResult has run, the loading dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aServerThatIsDownOrAReplyThatIsNotTheBeanToastsItsErrorAndRunsTheCallersOnError() {
        server.stop()
        try {
            request(isShowProgress = false) { repository.getActiveInfo(hashMapOf("gameid" to "1")) }
        } finally {
            BackendServer.start()
        }
        assertEquals(listOf(0, 1), listOf(results, errors))
        assertEquals(activity.getString(R.string.network_error_text), ShadowToast.getTextOfLatestToast())

        // Without a token the Graph-style reply is an error object with no "paging".
        request(isShowProgress = false) { repository.getFBIdForBusiness("") }
        assertEquals(listOf(0, 1), listOf(results, errors))
        // A reply that does not fit the bean toasts json_parse_exception_text instead of
        // network_error_text.
        assertEquals(activity.getString(R.string.json_parse_exception_text), ShadowToast.getTextOfLatestToast())
    }
}
