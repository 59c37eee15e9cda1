/*
 * Runs the upgrade check and install tracking through HttpUtils.doRequest. In each request, the
 * listener's suspend onStart calls the repository and keeps the response in a lateinit field. Its
 * onResult then passes that field to a private handler. The upgrade handler saves the returned
 * flags to preferences and then picks a callback from status and switch, while the install handler
 * picks one from status and code. Each onResult relies on its onStart having assigned the field
 * first, because reading an unassigned lateinit field throws.
 */
package com.zalbezo.gp.startup

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.callback2.InfoTrackCallback
import com.zalbezo.gp.callback2.UpGradeCallback
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.SystemUtils

class StartupManager : StartupHandler {

    /**
     * Created on first access, which happens inside a request's onStart.
     */
    private val repository by lazy { EyouRepository() }

    /**
     * Assigned by upGrade's onStart and read by its onResult, so it is shared by all upgrade calls
     * on this instance.
     */
    private lateinit var result: UpGradeResultData
    private lateinit var codeData: CodeData

    override fun upGrade(
        activity: Activity,
        callback: UpGradeCallback
    ) {
        // Sends the game id from resources, the package name as the build id, the installed
        // version name (empty text if absent) and a fixed isios of 0.
        val params = HashMap<String, String>().apply {
            put("gameid", activity.getString(R.string.zalbezo_id))
            put("currentbuildid", activity.packageName)
            put("version", activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "")
            put("isios", "0")
            // pack_type is 2 when the stored eyoupay value equals eweb, and 0 for any other value.
            if (SystemUtils.getDataInfo(
                    activity,
                    "eyoupay"
                ) == "eweb"
            ) {
                put("pack_type", "2")
            } else {
                put("pack_type", "0")
            }
            // Falls back to en-US when no lang preference is saved.
            put(
                "host_lang", SpUtils.getSpValue(
                    activity, "lang", "en-US"
                )
            )
        }
        LogUtil.d("upGrade params:$params")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("upGrade onStart")
                // Suspends until the repository answers, and stores the response for onResult.
                result = repository.upGrade(params)
            }

            override fun onResult() {
                LogUtil.d("upGrade onResult:$result")
                handleUpGradeResult(activity, result, callback)
            }

            override fun onError() {

            }

        }, false)

    }

    private fun handleUpGradeResult(activity: Activity, data: UpGradeResultData, callback: UpGradeCallback) {
        // Each flag is turned into text first, so the preferences hold strings whatever types the
        // response uses.
        val switch = data.switch.toString()
        val isShowFloat = data.isShowFloat.toString()
        val isShowContact = data.isShowContact.toString()
        val isLoginBtn = data.isLoginBtn.toString()
        val infoflag = data.infoflag.toString()
        val isShowAddAccount = data.isShowAddAccount.toString()
        val isCountDown = data.isCountDown.toString()
        val googleloginflag = data.googleloginflag.toString()

        SpUtils.putSpValue(activity, "googleloginflag", googleloginflag)
        SpUtils.putSpValue(activity, "isShowFloat", isShowFloat)
        SpUtils.putSpValue(activity, "isShowContact", isShowContact)
        SpUtils.putSpValue(activity, "isLoginBtn", isLoginBtn)
        SpUtils.putSpValue(activity, "infoflag", infoflag)
        SpUtils.putSpValue(activity, "isShowAddAccount", isShowAddAccount)
        SpUtils.putSpValue(activity, "isCountDown", isCountDown)
        SpUtils.putSpValue(activity, "switch", switch)
        // Status 1 with switch 1 calls onUpGradeAvailable, status 1 with any other switch calls
        // neither callback, and any other status calls onUpGradeFailed with the response code. The
        // flags above are saved in every case.
        if (data.status == "1") {
            if (switch == "1") {
                callback.onUpGradeAvailable(
                    data.uprDesc.toString(),
                    data.isUpdate.toString(),
                    data.urlBuildid.toString()
                )
            }
        } else {
            callback.onUpGradeFailed(data.code.toString())
        }
    }


    override fun installInfoTrack(
        activity: Activity,
        callback: InfoTrackCallback
    ) {
        // game_key carries the client secret from resources, os is fixed at 1, and advertiserid
        // holds the Android id from DeviceUtils as text.
        val params = HashMap<String, String>().apply {
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("game_key", activity.getString(R.string.zalbezo_client_secret))
            put("os", "1")
            put("advertiserid", DeviceUtils.getAndroidId(activity).toString())
            put(
                "host_lang", SpUtils.getSpValue(
                    activity, "lang", "en-US"
                )
            )
        }
        // the client secret is kept out of the log
        LogUtil.d("installInfoTrack params:${params.filterKeys { it != "game_key" }}")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("installInfoTrack onStart")
                codeData = repository.installInfoTrack(params)
            }

            override fun onResult() {
                LogUtil.d("installInfoTrack onResult:$codeData")
                handleInfoTrackResult(codeData, callback)
            }

            override fun onError() {

            }

        }, false)

    }

    private fun handleInfoTrackResult(data: CodeData, callback: InfoTrackCallback) {
        // Status 1 with code 100 calls onSuccess, status 1 with any other code calls neither
        // callback, and any other status calls onFailure with the message text.
        if (data.status == "1") {
            if (data.code == "100") {
                callback.onSuccess()
            }
        } else {
            callback.onFailure(data.message.toString())
        }
    }
}
