/*
 * Opens GiftDialog, whose NoScrollVP pager holds like, share and invite pages, against
 * BackendServer. It checks the tab dots, page switching, the links and the results of Facebook
 * share and game requests. A Facebook flow is completed by passing a FacebookStandIn result intent
 * to FacebookManager.onActivityResult with the request code the dialog started with; the dialog
 * then reports to the server and updates its views asynchronously. Each test uses a nanoTime user
 * id so that server records from earlier runs do not mix in.
 */
package com.zalbezo.gp.gift

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookStandIn
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.gift.dialog.GiftDialog
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.widget.NoScrollVP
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

@RunWith(RobolectricTestRunner::class)
class GiftDialogTest {
    private lateinit var activity: Activity
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = BackendServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FacebookManager.initFacebook(activity)
    }

    /** Opens the gift centre for a new user and waits until its three pages have their data. */
    private fun open(uid: String): Dialog {
        // The constructor shows the dialog, so it is taken from the shown dialogs, picking the
        // last one that has the pager.
        GiftDialog(activity, "s1", "r1", uid, "ct")
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.vp_gift) != null }
        // Waits until the pager has its three pages and the lists are bound with the rows the
        // server returns here: two like rows and three invite rows.
        awaitUntil { dialog.pager().childCount == 3 && dialog.rows(R.id.rv_like) == 2 && dialog.rows(R.id.rv_invite) == 3 }
        return dialog
    }

    private fun Dialog.pager() = findViewById<NoScrollVP>(R.id.vp_gift)
    private fun Dialog.page(i: Int) = pager().getChildAt(i) as ViewGroup
    /**
     * Gives -1 while the list is not in the view tree yet, so the wait keeps polling instead of
     * failing.
     */
    private fun Dialog.rows(rv: Int) = findViewById<RecyclerView?>(rv)?.childCount ?: -1
    private fun Dialog.text(page: Int, id: Int) = page(page).findViewById<TextView>(id).text.toString()

    @Test
    fun tabsDotsAndLikeList() {
        // A flag of "1" shows the tab's dot and "0" hides it, so the like and invite dots show and
        // the share dot does not.
        SpUtils.putSpValue(activity, "like", "1")
        SpUtils.putSpValue(activity, "share", "0")
        SpUtils.putSpValue(activity, "invite", "1")
        val dialog = open("like${System.nanoTime()}")

        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_like_msg).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_share_msg).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_invite_msg).visibility)
        val like = dialog.findViewById<RecyclerView>(R.id.rv_like)
        assertEquals("Page 1", like.getChildAt(0).findViewById<TextView>(R.id.tv_like_title).text.toString())
        assertEquals(View.VISIBLE, dialog.page(0).visibility)

        // Switching tabs moves the pager and also hides the pages that are not selected.
        dialog.findViewById<View>(R.id.share_rl).performClick()
        assertEquals(1, dialog.pager().currentItem)
        assertEquals(View.GONE, dialog.page(0).visibility)
        assertEquals(View.VISIBLE, dialog.page(1).visibility)

        // The like button opens the server's like link; the explain text opens the explanation.
        dialog.findViewById<View>(R.id.like_rl).performClick()
        dialog.page(0).findViewById<View>(R.id.tv_like).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://127.0.0.1:18080/page/", open.dataString)
        dialog.page(0).findViewById<View>(R.id.tv_explain).performClick()
        val explain = ShadowDialog.getLatestDialog()
        assertEquals("Like our pages to get gifts.", explain.findViewById<TextView>(R.id.tv_explain).text.toString())
        explain.findViewById<View>(R.id.iv_gift_cancel).performClick()
        assertFalse(explain.isShowing)

        dialog.findViewById<View>(R.id.iv_gift_cancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun shareThroughFacebookIsRecorded() {
        val uid = "share${System.nanoTime()}"
        val dialog = open(uid)
        assertEquals("Share", dialog.text(1, R.id.btn_share_gift))

        dialog.page(1).findViewById<View>(R.id.btn_share_gift).performClick()
        // Started for a result, so the record carries the request code that has to be passed back.
        val share = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookStandIn.ACTION_SHARE, share.intent.action)
        // The shared URL is the server's share prefix followed by the game id.
        assertEquals("http://127.0.0.1:18080/share/" + activity.getString(R.string.zalbezo_id), share.intent.getStringExtra("url"))
        FacebookManager.onActivityResult(share.requestCode, Activity.RESULT_OK, FacebookStandIn.shareResult("post1"))

        awaitUntil { dialog.text(1, R.id.btn_share_gift) == "Shared" }
        // The server records the share under "uid|server|role".
        assertTrue(backend.shares.contains("$uid|s1|r1"))
    }

    @Test
    fun inviteSendsRecipientsBack() {
        val uid = "inv${System.nanoTime()}"
        val dialog = open(uid)
        val progress = dialog.page(2).findViewById<ProgressBar>(R.id.pgb_loading)
        // The invite target of 10 sets the progress bar's maximum and the "(0/10)" text.
        assertEquals(10, progress.max)
        assertEquals("Invite friends(0/10) to get gifts", dialog.text(2, R.id.tv_invite_friends))

        dialog.findViewById<RecyclerView>(R.id.rv_invite).getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookStandIn.ACTION_GAME_REQUEST, request.intent.action)
        assertEquals("Come and play with me!", request.intent.getStringExtra("message"))
        // The result names two recipients, fb1 and fb2.
        FacebookManager.onActivityResult(request.requestCode, Activity.RESULT_OK,
            FacebookStandIn.gameRequestResult("req1", "fb1", "fb2"))

        // Progress counts recipients, so two invited friends give 2.
        awaitUntil { progress.progress == 2 }
        // The server keeps the recipients under the uid joined with "1".
        assertEquals(setOf("fb1", "fb2"), backend.invitedFriends["$uid|1"])
        assertEquals("Invite friends(2/10) to get gifts", dialog.text(2, R.id.tv_invite_friends))
        val firstRow = dialog.findViewById<RecyclerView>(R.id.rv_invite).getChildAt(0)
        // After the invite, the first row's button reads "Received".
        assertEquals("Received", firstRow.findViewById<TextView>(R.id.btn_invite).text.toString())
    }

    @Test
    fun serverRefusalsAreToasted() {
        // Without a user id the server refuses all three lists.
        GiftDialog(activity, "s1", "r1", "", "ct")
        // One toast is shown for each of the three refused lists.
        awaitUntil { ShadowToast.shownToastCount() == 3 }
        // Like and invite show code and message, share the message alone.
        assertTrue(ShadowToast.showedToast("201uid is missing"))
        // showedToast looks for a toast with exactly this text, so it matches the share refusal,
        // which has no code in front.
        assertTrue(ShadowToast.showedToast("uid is missing"))
    }
}
