/*
 * Shows a full-screen, non-cancelable dialog with three tabs (like, share, invite) over a pager
 * whose pages are built from the server, role and user identifiers passed in. The constructor does
 * all the work: it lays out and shows the dialog, wires the tabs, back key and close icon, and
 * sets red-dot indicators from stored preference values. The pager's adapter is filled later, in a
 * task posted to the title view. Each tab click selects the page whose index matches the order in
 * which initPages adds the pages, and swaps the tab backgrounds so only the selected tab uses the
 * "sel" drawable.
 */
package com.zalbezo.gp.gift.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.fbactivity.ui.GiftInviteView
import com.zalbezo.gp.fbactivity.ui.GiftLikeView
import com.zalbezo.gp.fbactivity.ui.GiftShareView
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.GiftPagerAdapter
import com.zalbezo.gp.widget.NoScrollVP

class GiftDialog(private val activity: Activity, private val serverId: String, private val roleId: String, private val sdkUid: String, private val cText: String) {
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var likeLayout: RelativeLayout
    private lateinit var likeMsgIcon: ImageView
    private lateinit var shareLayout: RelativeLayout
    private lateinit var shareMsgIcon: ImageView
    private lateinit var inviteLayout: RelativeLayout
    private lateinit var inviteMsgIcon: ImageView
    private lateinit var cancelIcon: ImageView
    private lateinit var titleLayout: LinearLayout
    private lateinit var giftPager: NoScrollVP
    /**
     * Created with the dialog but only populated and attached to giftPager in initPages.
     */
    private val adapter = GiftPagerAdapter(activity)

    /**
     * initViews must come first since it assigns every lateinit view that bindListeners and
     * refreshMsgDots use.
     */
    init {
        initViews()
        bindListeners()
        refreshMsgDots()
    }

    private fun initViews() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_fb_gift)
        dialog.setCancelable(false)
        val lp = dialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = lp
        // IMMERSIVE_STICKY needs KITKAT or later; older versions use LOW_PROFILE alongside the
        // same layout and hide flags.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = flags
        likeLayout = dialog.findViewById(R.id.like_rl)
        likeMsgIcon = dialog.findViewById(R.id.iv_like_msg)
        shareLayout = dialog.findViewById(R.id.share_rl)
        shareMsgIcon = dialog.findViewById(R.id.iv_share_msg)
        inviteLayout = dialog.findViewById(R.id.invite_rl)
        inviteMsgIcon = dialog.findViewById(R.id.iv_invite_msg)
        giftPager = dialog.findViewById(R.id.vp_gift)
        cancelIcon = dialog.findViewById(R.id.iv_gift_cancel)
        titleLayout = dialog.findViewById(R.id.gift_title_ll)
        // Page creation is deferred through the title view's message queue, so it runs after the
        // constructor has returned and the dialog has been shown.
        titleLayout.post { initPages() }
        dialog.show()
    }

    private fun initPages() {
        // The order sets pager indices: like is 0, share is 1 and invite is 2, matching the
        // currentItem values the tab listeners use.
        adapter.add(GiftLikeView(activity, serverId, roleId, sdkUid, cText))
        adapter.add(GiftShareView(activity, serverId, roleId, sdkUid, cText))
        adapter.add(GiftInviteView(activity, serverId, roleId, sdkUid, cText))
        giftPager.adapter = adapter
    }

    private fun bindListeners() {
        dialog.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent != null && keyEvent.repeatCount == 0) dialog.dismiss()
            false
        }
        // Clicks on the same view within 800 ms are ignored
        likeLayout.setOnClickListener {
            val time = System.currentTimeMillis()
            // The stored time only moves on an accepted click. Clicks at 1000, 1500 and 1900 ms
            // accept the first, ignore the second (500 ms later) and accept the third (900 ms
            // after 1000). A view implementing Checkable skips the check.
            if (time - likeLayout.getLastClickTime() > 800 || likeLayout is Checkable) {
                likeLayout.setLastClickTime(time)
                giftPager.currentItem = 0
                likeLayout.setBackgroundResource(R.drawable.pic_share_gift_sel)
                shareLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
                inviteLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
            }
        }
        shareLayout.setOnClickListener {
            val time = System.currentTimeMillis()
            if (time - shareLayout.getLastClickTime() > 800 || shareLayout is Checkable) {
                shareLayout.setLastClickTime(time)
                giftPager.currentItem = 1
                likeLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
                shareLayout.setBackgroundResource(R.drawable.pic_share_gift_sel)
                inviteLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
            }
        }
        inviteLayout.setOnClickListener {
            val time = System.currentTimeMillis()
            if (time - inviteLayout.getLastClickTime() > 800 || inviteLayout is Checkable) {
                inviteLayout.setLastClickTime(time)
                giftPager.currentItem = 2
                likeLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
                shareLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
                inviteLayout.setBackgroundResource(R.drawable.pic_share_gift_sel)
            }
        }
        cancelIcon.setOnClickListener {
            val time = System.currentTimeMillis()
            // The close icon uses the same per-view 800 ms interval, so a quick double tap calls
            // dismiss only once.
            if (time - cancelIcon.getLastClickTime() > 800 || cancelIcon is Checkable) {
                cancelIcon.setLastClickTime(time)
                dialog.dismiss()
            }
        }
    }

    private fun refreshMsgDots() {
        // A missing key yields the default "0", so a dot shows only when a value other than "0"
        // has been stored; this check runs once, at construction.
        val likes = SpUtils.getSpValue(activity, "like", "0")
        val shares = SpUtils.getSpValue(activity, "share", "0")
        val invites = SpUtils.getSpValue(activity, "invite", "0")
        if (likes == "0") likeMsgIcon.gone() else likeMsgIcon.visible()
        if (shares == "0") shareMsgIcon.gone() else shareMsgIcon.visible()
        if (invites == "0") inviteMsgIcon.gone() else inviteMsgIcon.visible()
    }
}
