/*
 * showInviteInfo carries the event's invite limits, counts and list; showNoInviteEvent is called
 * when there is no event; showError passes a code and text.
 */
package com.zalbezo.gp.fbgift.listener

import com.zalbezo.gp.bean.FBInviteItem

/**
 * Invite page callbacks of FBSocialManager.requestFBInviteList.
 */
interface FBInviteListener {
    fun showLoading()
    fun hideLoading()
    fun showInviteInfo(activeId: String, invitelang: String, maxinvitenum: String, invitenum: String, explain: String, data: MutableList<FBInviteItem>)
    fun showNoInviteEvent()
    fun showError(code: String, error: String)
}
