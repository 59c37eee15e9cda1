/*
 * Sends the account deletion request and maps its outcome onto a DeleteAccountCallback.
 * deleteAccount builds a JSON body, encrypts its text into a single payload field, shows loading
 * and hands a listener to HttpUtils.doRequest. The listener's suspending onStart stores the
 * repository result in resultData. onResult then hides loading and checks that field, so it relies
 * on onStart having set it. onError hides loading and reports a fixed network error text.
 */
package com.zalbezo.gp.f.request

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.DeleteAccountResultData
import com.zalbezo.gp.deleteaccount.listener.DeleteAccountCallback
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject

class DeleteAccountRequest : DeleteAccountService {
    private val repository by lazy { EyouRepository() }
    private lateinit var resultData: DeleteAccountResultData

    override fun deleteAccount(
        activity: Activity,
        userId: String,
        callback: DeleteAccountCallback
    ) {
        val params = JSONObject().apply {
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("os", "1")
            put("user_id", userId)
            // Falls back to en-US when no lang value is stored.
            put("host_lang", (SpUtils.getSpValue(activity,"lang","en-US") as String).toString())
        }

        LogUtil.d("getDeleteAccount params:$params")
        val map = HashMap<String, String>()
        map["payload"] = AESEncode().encrypt(params.toString())

        // Shown before the request starts; onResult and onError both hide it.
        callback.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getDeleteAccount onStart")
                resultData = repository.deleteAccount(map)
            }

            override fun onResult() {
                LogUtil.d("getDeleteAccount onResult:$resultData")
                callback.hideLoading()
                checkResult(resultData, callback)
            }

            override fun onError() {
                callback.hideLoading()
                callback.onError(activity.getString(R.string.network_error_text))
            }
        }, true)

    }

    private fun checkResult(data: DeleteAccountResultData, callback: DeleteAccountCallback) {
        when {
            // Both fields must match; any other mix, such as the right status with another code,
            // goes to onError with the server message.
            data.status == "1" && data.code == "100" -> {
                callback.onSuccess()
            }
            else -> {
                callback.onError(data.message.toString())
            }
        }
    }
}
