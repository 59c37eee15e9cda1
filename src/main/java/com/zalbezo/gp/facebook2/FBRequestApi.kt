/*
 * All three requests take the same serverId, roleId, sdkUid and cText for the role. Their last
 * argument receives the loading state, the data and any error code with its text.
 */
package com.zalbezo.gp.facebook2

import android.app.Activity
import com.zalbezo.gp.fbgift.listener.FBInviteListener
import com.zalbezo.gp.fbgift.listener.FBLikeListener
import com.zalbezo.gp.fbgift.listener.FBShareListener

/**
 * The gift centre's server requests; each answer goes back to the page that asked.
 */
interface FBRequestApi {
    fun requestFBLikeList(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String, onRequestFBLikeListListener: FBLikeListener)

    /**
     * Adds isInvited, fbId and activeId to the fields shared by all requests.
     */
    fun requestFBInviteList(activity: Activity, serverId: String, roleId: String, sdkUid: String, isInvited: Boolean, fbId: String, activeId: String, cText: String, onRequestFBInviteListListener: FBInviteListener)

    /**
     * Adds sharedTag and isShared to the fields shared by all requests.
     */
    fun requestFBShare(activity: Activity, serverId: String, roleId: String, sdkUid: String, sharedTag: String, isShared: Boolean, cText: String, onRequestFBShareListener: FBShareListener)
}
