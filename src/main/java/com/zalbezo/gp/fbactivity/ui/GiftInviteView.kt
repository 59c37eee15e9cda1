/*
 * Shows the Facebook invite-gift panel: a progress bar of invites sent, a list of items and an
 * explanation link, all filled from FBSocialManager responses delivered through the
 * FBInviteListener methods. Construction inflates the layout and requests the list. Clicking any
 * item opens the Facebook game-request dialog with the server's invite message. A successful
 * invite joins the recipient ids and sends them in a second request with invitePending set. The
 * first response after that counts as the submission result: it may lower the stored "quantity"
 * and triggers a fresh reload, and later responses redraw the panel.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteItem
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookInviteListener
import com.zalbezo.gp.facebook2.FBRequestApi
import com.zalbezo.gp.facebook2.FBSocialManager
import com.zalbezo.gp.fbgift.adapter.FBInviteAdapter
import com.zalbezo.gp.fbgift.listener.FBInviteListener
import com.zalbezo.gp.gift.dialog.ExplainDialog
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * serverId, roleId, sdkUid and cText are passed unchanged to every list request.
 */
class GiftInviteView(
    private val activity: Activity,
    private val serverId: String,
    private val roleId: String,
    private val sdkUid: String,
    private val cText: String
) : LinearLayout(activity), FBInviteListener {

    private lateinit var inviteRv: RecyclerView
    private lateinit var loadingLayout: RelativeLayout
    private lateinit var showDataLayout: LinearLayout
    private lateinit var explainView: TextView
    private lateinit var inviteProgress: ProgressBar
    private lateinit var inviteFriendsText: TextView
    /**
     * Set after the first successful invite and never cleared; inviteSubmitted makes the
     * submission branch of showInviteInfo run only once, so later responses redraw the list.
     */
    private var invitePending: Boolean = false
    private var inviteSubmitted = false
    /**
     * Empty until the first showInviteInfo response supplies the event id used by later requests.
     */
    private var activeId = ""
    private var inviteMessage = ""
    private var explainText = ""

    private var presenter: FBRequestApi = FBSocialManager()
    private var adapter: FBInviteAdapter = FBInviteAdapter()

    /**
     * Views have to be found before setupRecycler, which starts the first request whose callbacks
     * switch the loading and data layouts.
     */
    init {
        initViews()
        setupRecycler()
        setupListeners()
    }

    private fun initViews() {
        val inflater = activity.layoutInflater
        val rootView = inflater.inflate(R.layout.invite_gift_view, null)
        addView(rootView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        inviteRv = rootView.findViewById(R.id.rv_invite)
        loadingLayout = rootView.findViewById(R.id.loading_ll)
        showDataLayout = rootView.findViewById(R.id.show_data_ll)
        explainView = rootView.findViewById(R.id.tv_explain)
        inviteProgress = rootView.findViewById(R.id.pgb_loading)
        inviteFriendsText = rootView.findViewById(R.id.tv_invite_friends)


    }

    private fun setupRecycler() {
        inviteRv.layoutManager = LinearLayoutManager(activity)
        inviteRv.adapter = adapter

        // The first request has no recipients and no event id yet.
        loadInviteData("",activeId)
    }

    private fun setupListeners() {
        explainView.setOnClickListener(
            ExplainClickListener(
                explainView,
                800,
                this
            )
        )

        // Every item opens the same dialog; the clicked position is not used.
        adapter.setOnItemClickListener { _, _, _ ->
            FacebookManager.inviteFacebook(
                activity,
                inviteMessage,
                object : OnFacebookInviteListener {
                    override fun onSuccess(fid: String?, users: MutableList<String>?) {
                        LogUtil.d("FacebookInviteActivity onSuccess")
                        LogUtil.d("FacebookInviteActivity requestRecipients:$users")
                        // Without a request id or any recipients, nothing is sent to the server.
                        if (fid != null && users != null && users.isNotEmpty()) {
                            val buffer = StringBuffer("")
                            for (userId in users) {
                                buffer.append(userId).append("|")
                            }
                            // Removes the trailing separator, e.g. ["11","22"] builds "11|22|" and
                            // then "11|22".
                            buffer.deleteCharAt(buffer.length - 1)
                            LogUtil.d("FacebookInviteActivity buffer:$buffer")
                            invitePending = true
                            loadInviteData(buffer.toString(), activeId)
                        }
                    }

                    override fun onError(error: String) {
                        LogUtil.d("FacebookInviteActivity onError:$error")
                        activity.toastShort(error)
                    }

                    override fun onCancel() {
                        LogUtil.d("FacebookInviteActivity onCancel")
                    }
                })
        }
    }

    /**
     * Load data and display the list
     */
    private fun loadInviteData(fid: String, activeId: String) {
        // invitePending tells the presenter whether fid holds invited recipients rather than an
        // empty list.
        presenter.requestFBInviteList(activity,serverId, roleId, sdkUid,invitePending, fid, activeId, cText,this)
    }

    override fun showLoading() {
        loadingLayout.visible()
        showDataLayout.gone()
    }

    override fun hideLoading() {
        loadingLayout.gone()
        showDataLayout.visible()
    }

    override fun showInviteInfo(
        activeId: String,
        invitelang:String,
        maxinvitenum: String,
        invitenum: String,
        explain: String,
        data: MutableList<FBInviteItem>
    ) {
        // Treats this response as the result of submitting recipients, not as list data to
        // display.
        if (invitePending && !inviteSubmitted) {
            inviteSubmitted = true
            if (invitenum.toInt() >= maxinvitenum.toInt()) {
                // Once invitenum reaches maxinvitenum, the stored quantity drops by one; a missing
                // key reads as -1 and is saved as -2.
                val count = SpUtils.getSpValue(activity, "quantity",-1)
                SpUtils.putSpValue(activity, "quantity", count - 1)
            }
            LogUtil.d("保存成功")
            // Reloads with an empty fid; invitePending stays true, but inviteSubmitted now sends
            // the next response to the display path.
            loadInviteData("", this.activeId)
            return
        }

        this.activeId = activeId
        this.inviteMessage = invitelang

        // toInt throws NumberFormatException on non-numeric counts; e.g. "3" and "5" show a bar at
        // 3 of 5 and the text "(3/5)".
        inviteProgress.max = maxinvitenum.toInt()
        inviteProgress.progress = invitenum.toInt()
        inviteFriendsText.text = activity.getString(R.string.invite_text) +
                "(" + invitenum + "/" + maxinvitenum + ")" +
                activity.getString(R.string.invite_friend_text)
        explainText = explain
        // Replaces the adapter's whole list with the server data.
        adapter.setNewInstance(data)
    }

    override fun showNoInviteEvent() {
        // After an invite has been sent but not yet confirmed, an empty event means the friend was
        // already invited.
        if (invitePending && !inviteSubmitted) {
            activity.toastShort(R.string.friend_has_been_invited)
        } else {
            activity.toastShort(R.string.has_no_invite_friend_event)
        }
    }

    override fun showError(code: String, error: String) {
        // Code and message are joined with no separator.
        activity.toastShort((code+error))
    }

    /**
     * Shows the server's explanation of the invite gift; clicks within interval ms are ignored.
     */
    class ExplainClickListener(private val target: View, private val interval: Long, private val owner: GiftInviteView) : View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            // Checkable targets skip the throttle; with interval 800, clicks at 1000 ms and 1500
            // ms open the dialog only once.
            if (time - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(time)
                // explainText holds the latest server explanation and stays empty until the first
                // showInviteInfo.
                ExplainDialog(owner.activity, owner.explainText)
            }
        }
    }
}
