/*
 * Declares account operations: local currency lookup, Google, Facebook, password and tourist
 * login, login tracking and Facebook profile upload. Each takes the calling Activity and reports
 * results through a callback, except uploadFBUserInfo, which takes none.
 */
package com.zalbezo.gp.account3

import android.app.Activity
import com.zalbezo.gp.callback.ActionCallback
import com.zalbezo.gp.callback.AuthListener
import com.zalbezo.gp.callback.LoginTrackCallback
import org.json.JSONObject

interface AccountHandler {
    fun getLocalCurrency(activity: Activity, callback: ActionCallback)
    fun googleLogin(activity: Activity, callback: AuthListener)
    fun trackLogin(activity: Activity, userId: String, callback: LoginTrackCallback)
    fun loginWithPassword(activity: Activity, username: String, pwd: String, callback: AuthListener)
    fun uploadFBUserInfo(activity: Activity, user: JSONObject)
    fun facebookLogin(activity: Activity, callback: AuthListener)
    fun touristLogin(activity: Activity, listener: AuthListener)
}
