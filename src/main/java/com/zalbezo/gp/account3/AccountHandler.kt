package com.zalbezo.gp.account3

import android.app.Activity
import com.zalbezo.gp.callback.ActionCallback
import com.zalbezo.gp.callback.AuthListener
import com.zalbezo.gp.callback.LoadingView2
import org.json.JSONObject

interface AccountHandler {
    fun initSdk(activity: Activity, actionCallback: ActionCallback)
    fun autoLogin(activity: Activity, loginCallback: AuthListener)
    fun login(activity: Activity, jsonStr: String, loadingView: LoadingView2)
    fun loginWithPassword(activity: Activity, username: String, password: String, loadingView: AuthListener)
    fun handleLoginResponse(activity: Activity, json: JSONObject)
    fun logout(activity: Activity, loginCallback: AuthListener)
    fun switchAccount(activity: Activity, loginCallback: AuthListener)
}
