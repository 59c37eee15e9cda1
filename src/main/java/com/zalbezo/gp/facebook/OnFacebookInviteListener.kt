/*
 * Invite outcome: on success the fid and the invited users, either of which may be null.
 */
package com.zalbezo.gp.facebook

interface OnFacebookInviteListener {
    fun onSuccess(fid: String?, users: MutableList<String>?)
    fun onError(error: String)
    fun onCancel()
}
