/*
 * Builds the active-info request from game resources, device ids, the AppsFlyer id and stored
 * values, runs it through HttpUtils, and turns the answer into stored flags plus an
 * ActiveInfoConfig. Control goes from request to onStart, which fetches through EyouRepository
 * into resultData, then to onResult and dispatchResult, and finally to the callback. Each response
 * flag is first written through SpUtils as a string. The is…Enabled checks then read those values
 * back, so the configuration matches what was just stored. Any status other than "1" goes to
 * callback.onError with the server message.
 */
package com.zalbezo.gp.activeinfo.service

import android.app.Activity
import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.activeinfo.callback.ActiveInfoCallback
import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

class ActiveInfoRequesterImpl : ActiveInfoRequester {

    private val repository: EyouRepository by lazy {
        EyouRepository()
    }

    /**
     * Shared by onStart and onResult of the latest request. A second request overwrites it, and
     * reading it before onStart assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var resultData: GetServiceResultData
    override fun request(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        callback: ActiveInfoCallback
    ) {
        val params = HashMap<String, String>()
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["gamekey"] = activity.getString(R.string.zalbezo_client_secret)
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["os"] = "1"
        params["version"] =
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // advertiserid and android_id both carry the same Android ID value.
        params["advertiserid"] = DeviceUtils.getAndroidId(activity).toString()
        params["android_id"] = DeviceUtils.getAndroidId(activity).toString()
        params["appsflyer_id"] = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        // A missing push token is sent as an empty string, and a missing language as "en-US".
        params["dtoken"] = SpUtils.getSpValue(activity, "fcm_token", "")
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")

        // The client secret is left out of the log
        LogUtil.d("eyouService params:${params.filterKeys { it != "gamekey" }}")
        HttpUtils.doRequest(
            activity,
            object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("eyouService onStart")
                    // The fetched result is kept in resultData so that onResult, which is not a
                    // suspend function, can read it.
                    resultData = repository.getActiveInfo(params)
                }

                override fun onResult() {
                    LogUtil.d("eyouService onResult:$resultData")
                    dispatchResult(activity, resultData, callback)
                }

                override fun onError() {

                }

            }, isShowProgress = false
        )
    }

    private fun dispatchResult(
        activity: Activity,
        result: GetServiceResultData,
        callback: ActiveInfoCallback
    ) {
        // Only status "1" counts as success. Every flag is converted with toString(), so a null
        // field would be stored as the text "null", which the checks below treat as disabled.
        if (result.status == "1") {
            val share = result.share.toString()
            val invite = result.invite.toString()
            val like = result.like.toString()
            val rateflag = result.rate_flag.toString()
            val paymentflag = result.payment_flag.toString()
            val fbflag = result.fb_flag.toString()
            val showBbs = result.show_bbs.toString()
            val fbGroupFlag = result.fb_group_flag.toString()
            val isShowBBS = result.show_bbs.toString()
            val delAccountFlag = result.isDeleteAccount.toString()
            val offlineFlag = result.isOfflineActivity.toString()

            // These writes must come before the callback, since the checks below and
            // ActiveInfoManager.onSuccess read these keys back, such as "isShowBBS".
            SpUtils.putSpValue(activity, "invite", invite)
            SpUtils.putSpValue(activity, "share", share)
            SpUtils.putSpValue(activity, "like", like)
            SpUtils.putSpValue(activity, "rateflag", rateflag)
            SpUtils.putSpValue(activity, "paymentflag", paymentflag)
            SpUtils.putSpValue(activity, "fbflag", fbflag)
            SpUtils.putSpValue(activity, "showBbs", showBbs)
            SpUtils.putSpValue(activity, "fb_group", fbGroupFlag)
            SpUtils.putSpValue(activity, "isShowBBS", isShowBBS)
            SpUtils.putSpValue(activity, "del_account_flag", delAccountFlag)
            SpUtils.putSpValue(activity, "offline_flag", offlineFlag)

            //Store the configuration into activeInfoConfig and return it to the listener
            callback.onSuccess(
                ActiveInfoConfig(
                    isFbEnabled(activity),
                    isPaymentEnabled(activity),
                    isAnyFeatureEnabled(activity),
                    isRateEnabled(activity),
                    false,
                    false,
                    false,
                    false,
                    false,
                    isDeleteAccountEnabled(activity),
                    isOfflineEnabled(activity),
                    false
                )
            )
        } else {
            // Handle other result statuses
            callback.onError(result.msg.toString())
        }
    }

    /**
     * Returns true only for the exact stored string "1". An unset key defaults to "0", and values
     * such as "2" or "true" also give false. The checks below follow the same rule.
     */
    fun isPaymentEnabled(context: Context): Boolean {
        val paymentflag = SpUtils.getSpValue(context, "paymentflag", "0")
        LogUtil.d("paymentflag\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d${paymentflag}")
        if ("1" == paymentflag) {
            return true
        }
        return false
    }

    fun isFbEnabled(context: Context): Boolean {
        val fbflag = SpUtils.getSpValue(context, "fbflag", "0")
        LogUtil.d("fbflag\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d${fbflag}")
        if ("1" == fbflag) {
            return true
        }
        return false
    }

    fun isRateEnabled(context: Context): Boolean {
        val rateflag = SpUtils.getSpValue(context, "rateflag", "0")
        LogUtil.d("rateflag\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d${rateflag}")
        if ("1" == rateflag) {
            return true
        }
        return false
    }

    /**
     * Reads the value that dispatchResult stored from the response's isDeleteAccount field.
     */
    fun isDeleteAccountEnabled(context: Context): Boolean {
        val deleteAccount = SpUtils.getSpValue(context, "del_account_flag", "0")
        LogUtil.d("del_account_flag\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d${deleteAccount}")
        if ("1" == deleteAccount) {
            return true
        }
        return false
    }

    /**
     * Reads the value that dispatchResult stored from the response's isOfflineActivity field.
     */
    fun isOfflineEnabled(context: Context): Boolean {
        val offlineFlag = SpUtils.getSpValue(context, "offline_flag", "0")
        LogUtil.d("offline_flag\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d${offlineFlag}")
        if ("1" == offlineFlag) {
            return true
        }
        return false
    }

    /**
     * True if share, invite or like is "1", or if "fb_effect" is "1". This class never writes
     * "fb_effect", so while it is unset, its default of "1" makes the result true.
     */
    fun isAnyFeatureEnabled(context: Context): Boolean {
        val like = SpUtils.getSpValue(context, "like", "0")
        val invite = SpUtils.getSpValue(context, "invite", "0")
        val share = SpUtils.getSpValue(context, "share", "0")
        val fbFactor = SpUtils.getSpValue(context, "fb_effect", "1")
        return "1" == share || "1" == invite || "1" == like || "1" == fbFactor
    }
}
