/*
 * Requests a user's pay-back list and turns the response into a call on a PayBackListCallback. The
 * request fields go into a JSON object, which AESEncode encrypts into the single "payload" form
 * field. HttpUtils calls onStart, where the repository fills resultData, and then onResult, which
 * reads it; a failed request calls onError with a localized network message.
 */
package com.zalbezo.gp.payback.request

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultData
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.payback.callback.PayBackListCallback
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject

class PayBackFetcherImpl : PayBackFetcher {
    /**
     * Shared between the two callbacks: set in onStart and read in onResult, so reading it before
     * onStart has assigned it throws.
     */
    lateinit var resultData: PayBackListResultData
    private val repository: EyouRepository by lazy { EyouRepository() }

    override fun fetchPayBackList(activity: Activity, sdkUid: String, listener: PayBackListCallback) {
        //获取退款列表接口
        val params = JSONObject()
        params.put("game_id",  activity.getString(R.string.zalbezo_id))
        params.put("user_id", sdkUid) //用户ID
        params.put("pay_mode", "1")
        // Uses the stored "lang" preference, or "en-US" when none is saved.
        params.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        LogUtil.d("getPayBackList params:$params")
        val map = HashMap<String, String>()
        map["payload"] = AESEncode().encrypt(params.toString())
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getPayBackList onStart")
                resultData = repository.getPayBackList(map)
            }

            override fun onResult() {
                LogUtil.d("getPayBackList onResult:${resultData}")

                handleResult(resultData, listener)
            }

            override fun onError() {
                listener.onError(activity.getString(R.string.network_error_text))
            }
        },false)
    }

    private fun handleResult(
        resultData: PayBackListResultData,
        listener: PayBackListCallback,
    ) {
        // Success needs both status "1" and code "100"; any other pair sends the server's message
        // to onError, and a null limit time is sent as the text "null".
        if (resultData.status == "1" && resultData.code == "100") {
            listener.onSuccess(resultData.list.data.toMutableList(), "${resultData.list.limitTime}")
        } else {
            listener.onError("${resultData.message}")
        }
    }

}
