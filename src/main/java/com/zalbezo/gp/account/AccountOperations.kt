/*
 * Declares the account-center requests: changing a password, binding a phone, requesting a phone
 * code, binding an account or a tourist, checking a phone binding and fetching a floating Facebook
 * link. Each method takes the calling Activity and reports through its own listener type rather
 * than a return value.
 */
package com.zalbezo.gp.account

import android.app.Activity
import com.zalbezo.gp.bind.listener.AccountActionListener
import com.zalbezo.gp.bind.listener.BindCallback
import com.zalbezo.gp.bind.listener.BindResultListener
import com.zalbezo.gp.bind.listener.OnFloatFbLinkListener
import com.zalbezo.gp.bind.view.BaseView
import com.zalbezo.gp.bind.view.BindPhoneView
import com.zalbezo.gp.bind.view.DialogHost

/**
 * The account binding and phone requests of the account center.
 */
interface AccountOperations {
    fun updatePassword(
        activity: Activity, areaCode: String, sdkUid: String, phone: String, oldPwd: String,
        newPwd: String, token: String, code: String, onRequestUpdatePwdListener: DialogHost
    )

    fun bindPhone(
        activity: Activity, serverId: String, roleId: String, sdkUid: String, phone: String,
        areaCode: String, token: String, code: String, onRequestBindPhoneListener: BaseView
    )

    fun getPhoneCode(
        activity: Activity, sdkUid: String, phone: String, areaCode: String,
        onRequestGetPhoneCodeListener: BindPhoneView
    )

    fun eyouAccountBind(
        activity: Activity, sdkUid: String, username: String, password: String,
        onRequestEyouAccountBindListener: BindResultListener
    )

    fun getFloatFbLink(activity: Activity, onRequestFBLinkListener: OnFloatFbLinkListener)

    fun checkBindPhone(
        activity: Activity, serverId: String, roleId: String, sdkUid: String, type: String,
        onRequestCheckBindPhoneListener: AccountActionListener
    )

    /**
     * Takes the new account's credentials alongside the tourist ones; LoginManager saves the
     * tourist pair under the tour_username and tour_password preferences.
     */
    fun touristBind(
        activity: Activity, sdkUid: String, username: String, password: String,
        tour_username: String, tour_password: String, onRequestTouristBindListener: BindCallback
    )
}
