/*
 * Runs the account-binding and phone-verification requests: each public method builds a parameter
 * map from its arguments, the app's game id string and the stored "lang" preference, shows the
 * caller's loading view, and hands an OnResponseListener to HttpUtils.doRequest. The listener's
 * suspend onStart fetches the response through the lazily created EyouRepository and stores it in
 * one of the lateinit fields. onResult then hides loading and passes that stored value to a check,
 * mostly a private handle method, that tests status "1" and calls the matching success or failure
 * callback. onError only hides loading, except in getFloatFbLink, where it does nothing. After a
 * successful account or tourist bind, the handler also writes the new credentials to SpUtils
 * preferences.
 */
package com.zalbezo.gp.account

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.BindPhoneCodeResultData
import com.zalbezo.gp.bean.CheckPhoneResultData
import com.zalbezo.gp.bean.EyouAccountBindResultData
import com.zalbezo.gp.bean.FloatFBResultData
import com.zalbezo.gp.bean.GetPhoneCodeResultData
import com.zalbezo.gp.bean.TouristBindResultData
import com.zalbezo.gp.bean.UpdatePwdByPhoneResultData
import com.zalbezo.gp.bind.listener.AccountActionListener
import com.zalbezo.gp.bind.view.BaseView
import com.zalbezo.gp.bind.listener.BindCallback
import com.zalbezo.gp.bind.view.BindPhoneView
import com.zalbezo.gp.bind.listener.BindResultListener
import com.zalbezo.gp.bind.view.DialogHost
import com.zalbezo.gp.bind.listener.OnFloatFbLinkListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils

import java.util.HashMap

import org.json.JSONObject

/**
 * Keeps no state beyond the repository and the last response of each request kind; none of the
 * public methods returns a value, so callers learn the outcome only through the listener they pass
 * in.
 */
class AccountBinder : AccountOperations {
    /**
     * Created on first access, which happens inside the first onStart to run, and then reused by
     * every request made through this instance.
     */
    private val repository by lazy { EyouRepository() }

    // 设置变量来接收结果数据
    private lateinit var eyouAccountBindResultData: EyouAccountBindResultData
    /**
     * Each field is written by its request's onStart and read by the same request's onResult. A
     * later call of the same method on this instance overwrites it, and reading one before its
     * onStart has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var floatFBResultData: FloatFBResultData
    private lateinit var touristBindResultData: TouristBindResultData
    private lateinit var checkPhoneResultData: CheckPhoneResultData
    private lateinit var getPhoneCodeResultData: GetPhoneCodeResultData
    private lateinit var bindPhoneCodeResultData: BindPhoneCodeResultData
    private lateinit var updatePwdResultData: UpdatePwdByPhoneResultData

    override fun updatePassword(
        activity: Activity,
        areaCode: String,
        sdkUid: String,
        phone: String,
        oldPwd: String,
        newPwd: String,
        token: String,
        code: String,
        onRequestUpdatePwdListener: DialogHost
    ) {
        // Keys follow this endpoint's own names; other methods spell the game id as "gameid",
        // "game_id" or "Client_id" and the user id as "uid", "user_id" or "Userid", so each map
        // must keep the keys of its own endpoint.
        val params = HashMap<String, String>().apply {
            put("area", areaCode)
            put("uid", sdkUid)
            put("phone", phone)
            put("old_pwd", oldPwd)
            put("new_pwd", newPwd)
            put("token", "$token")
            put("code", code)
            // The "lang" preference is read with "en-US" as the default and turned to text; every
            // request in this class sends it as host_lang.
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        // Subtracting a list of keys builds a new map without them, so the log leaves out both
        // passwords while params, sent below, still holds them.
        LogUtil.d("updatePwd params:${params - listOf("old_pwd", "new_pwd")}")

        // 显示 loading
        onRequestUpdatePwdListener.showLoading()
        // Loading is shown twice over: once through the listener above and once by passing
        // isShowProgress = true. onError hides the listener's loading but calls no failure
        // callback.
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("updatePwd onStart")
                // The response is kept in the field because onResult takes no arguments and can
                // only read it from there.
                updatePwdResultData = repository.updatePwdByPhone(params)
            }

            // Loading is hidden before the result is dispatched, so the success or failure handler
            // runs with the loader already gone.
            override fun onResult() {
                LogUtil.d("updatePwd onResult:$updatePwdResultData")
                // 隐藏 loading
                onRequestUpdatePwdListener.hideLoading()
                // 使用数据
                handleUpdatePwdResult(updatePwdResultData, onRequestUpdatePwdListener)
            }

            override fun onError() {
                onRequestUpdatePwdListener.hideLoading()
            }
        }, isShowProgress = true)
    }

    override fun bindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        phone: String,
        areaCode: String,
        token: String,
        code: String,
        onRequestBindPhoneListener: BaseView
    ) {
        // This endpoint takes the game id under "gameid" and also needs the server and role ids;
        // token and code are sent exactly as the caller passes them.
        val params = HashMap<String, String>().apply {
            put("gameid", activity.getString(R.string.zalbezo_id))
            put("serverid", serverId)
            put("roleid", roleId)
            put("uid", sdkUid)
            put("phone", phone)
            put("token", token)
            put("code", code)
            put("area", areaCode)
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        LogUtil.d("bindPhone params:$params")

        // 显示 loading
        onRequestBindPhoneListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("bindPhone onStart")
                bindPhoneCodeResultData = repository.bindPhone(params)
            }

            // Success is decided inline rather than in a handle method: only status "1" calls
            // onBindSuccess, and any other status passes info to onBindFail, as the text "null" if
            // info is null.
            override fun onResult() {
                LogUtil.d("bindPhone onResult:$bindPhoneCodeResultData")
                // 隐藏 loading
                onRequestBindPhoneListener.hideLoading()
                // 使用数据
                if (bindPhoneCodeResultData.status == "1") {
                    onRequestBindPhoneListener.onBindSuccess()
                } else {
                    onRequestBindPhoneListener.onBindFail("${bindPhoneCodeResultData.info}")
                }
            }

            override fun onError() {
                onRequestBindPhoneListener.hideLoading()
            }
        }, isShowProgress = true)
    }

    override fun getPhoneCode(
        activity: Activity,
        sdkUid: String,
        phone: String,
        areaCode: String,
        onRequestGetPhoneCodeListener: BindPhoneView
    ) {

        // 签名参数
        val signStr =
            areaCode + activity.getString(R.string.zalbezo_id) + phone + sdkUid + "YOUR_SIGN_SALT"

        // The sign is the MD5 of area code, game id, phone and uid joined in that order, with a
        // fixed salt string at the end. For area "1", game id "g1", phone "555" and uid "u9", the
        // input starts "1g1555u9". Changing the order or any part changes the sign, so it must be
        // built from the same values put in this map.
        val params = HashMap<String, String>().apply {
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("uid", sdkUid)
            put("phone", phone)
            put("area", areaCode)
            put("sign", MD5Utils.md5Sign(signStr))
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        LogUtil.d("getPhoneCode params:$params")


        // 显示 loading
        onRequestGetPhoneCodeListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getPhoneCode onStart")
                getPhoneCodeResultData = repository.getPhoneCode(params)
            }

            override fun onResult() {
                LogUtil.d("getPhoneCode onResult:$getPhoneCodeResultData")
                // 隐藏 loading
                onRequestGetPhoneCodeListener.hideLoading()
                // 使用数据
                handlePhoneCodeResult(getPhoneCodeResultData, onRequestGetPhoneCodeListener)
            }

            override fun onError() {
                onRequestGetPhoneCodeListener.hideLoading()
            }
        }, isShowProgress = true)
    }

    override fun eyouAccountBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        onRequestEyouAccountBindListener: BindResultListener
    ) {

        // These fields are packed into JSON and sent only inside the AES-encrypted "payload"
        // below, never as plain parameters. "os" is always "1".
        val jsonParams = JSONObject().apply {
            put("user_id", sdkUid)
            put("os", "1")
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("user_name", username)
            put("password", password)
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        // The log parses a copy of the JSON and removes password from that copy, leaving
        // jsonParams intact for the encryption that follows.
        LogUtil.d("eyouAccountBind params:${JSONObject(jsonParams.toString()).apply { remove("password") }}")

        val params = HashMap<String, String>().apply {
            // A new AESEncode instance encrypts the JSON text; payload is the only key this
            // request sends.
            put("payload", AESEncode().encrypt(jsonParams.toString()))
        }

        // 显示 loading
        onRequestEyouAccountBindListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouAccountBind onStart")
                eyouAccountBindResultData = repository.eyouAccountBind(params)
            }

            // username and password are the method's own arguments, captured by the listener so
            // that a successful bind can store them.
            override fun onResult() {
                LogUtil.d("eyouAccountBind onResult:$eyouAccountBindResultData")
                // 隐藏 loading
                onRequestEyouAccountBindListener.hideLoading()
                // 使用数据
                handleEyouAccountBindResult(
                    activity,
                    username,
                    password,
                    eyouAccountBindResultData,
                    onRequestEyouAccountBindListener
                )
            }

            override fun onError() {
                onRequestEyouAccountBindListener.hideLoading()
            }
        }, isShowProgress = true)
    }

    override fun getFloatFbLink(activity: Activity, onRequestFBLinkListener: OnFloatFbLinkListener) {

        // Only the game id, under "Client_id", and the language are sent; no user id goes with
        // this request.
        val params = HashMap<String, String>().apply {
            put("Client_id", activity.getString(R.string.zalbezo_id))
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        LogUtil.d("getFloatFBLink params:$params")

        // This request shows no loading and uses isShowProgress = false. Its onError is empty, so
        // a failed request never reaches the listener.
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFloatFBLink onStart")
                floatFBResultData = repository.getFloatFBLink(params)
            }

            override fun onResult() {
                LogUtil.d("getFloatFBLink onResult:$floatFBResultData")
                // 使用数据
                handleFloatFbResult(floatFBResultData, onRequestFBLinkListener)
            }

            override fun onError() {
            }
        }, isShowProgress = false)
    }

    override fun checkBindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        type: String,
        onRequestCheckBindPhoneListener: AccountActionListener
    ) {
        // type is not sent to the server; it is handed back unchanged to onBind or onUnBind.
        val params = HashMap<String, String>().apply {
            put("Client_id", activity.getString(R.string.zalbezo_id))
            put("serverid", serverId)
            put("roleid", roleId)
            put("uid", sdkUid)
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        LogUtil.d("checkBindPhone params:$params")

        // 显示 loading
        onRequestCheckBindPhoneListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("checkBindPhone onStart")
                checkPhoneResultData = repository.checkBindPhone(params)
            }

            override fun onResult() {
                LogUtil.d("checkBindPhone onResult:$checkPhoneResultData")
                // 隐藏 loading
                onRequestCheckBindPhoneListener.hideLoading()
                // 使用数据
                handleCheckPhoneResult(type, checkPhoneResultData, onRequestCheckBindPhoneListener)
            }

            override fun onError() {
                onRequestCheckBindPhoneListener.hideLoading()
            }
        }, isShowProgress = true)
    }

    override fun touristBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        tour_username: String,
        tour_password: String,
        onRequestTouristBindListener: BindCallback
    ) {
        // Keys are capitalised for this endpoint; tour_username and tour_password go out as
        // OldUsername and OldPassword, beside the Username and Password to bind.
        val params = HashMap<String, String>().apply {
            put("Userid", sdkUid)
            put("Username", username)
            put("Password", password)
            put("OldUsername", tour_username)
            put("OldPassword", tour_password)
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        }

        // As in updatePassword, both passwords are dropped only from the logged copy, not from the
        // map that is sent.
        LogUtil.d("touristBind params:${params - listOf("Password", "OldPassword")}")

        // 显示 loading
        onRequestTouristBindListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("touristBind onStart")
                touristBindResultData = repository.touristBind(params)
            }

            override fun onResult() {
                LogUtil.d("touristBind onResult:$touristBindResultData")
                // 隐藏 loading
                onRequestTouristBindListener.hideLoading()
                // 使用数据
                handleTouristBindResult(activity, username, password, touristBindResultData, onRequestTouristBindListener)
            }

            override fun onError() {
                onRequestTouristBindListener.hideLoading()
            }
        }, isShowProgress = true)
    }

    /**
     * On status "1", the three arguments are the share picture, the string form of the whole info
     * object and the url. On failure, the status itself, not info, goes to onError. A null value
     * in any template becomes the text "null".
     */
    private fun handleFloatFbResult(data: FloatFBResultData, listener: OnFloatFbLinkListener) {
        if (data.status == "1") {
            listener.shareToFacebook(
                "${data.info.sharepic}",
                "${data.info}",
                "${data.info.url}"
            )
        } else {
            listener.onError("${data.status}")
        }
    }

    /**
     * Only status "1" counts as success, and its token is passed on as text; a null token reaches
     * onCodeSent as "null".
     */
    private fun handlePhoneCodeResult(data: GetPhoneCodeResultData, listener: BindPhoneView) {
        if (data.status == "1") {
            listener.onCodeSent("${data.token}")
        } else {
            listener.onError("${data.info}")
        }
    }

    /**
     * Any status other than "1", including a missing one, calls onUpdateFail with info.
     */
    private fun handleUpdatePwdResult(data: UpdatePwdByPhoneResultData, listener: DialogHost) {
        if (data.status == "1") {
            listener.onUpdateSuccess()
        } else {
            listener.onUpdateFail("${data.info}")
        }
    }


    /**
     * Example: status "1" with code "100" calls onUnBind; status "0" with code "109" calls onBind;
     * status "1" with code "101" calls onError.
     */
    private fun handleCheckPhoneResult(
        type: String,
        data: CheckPhoneResultData,
        listener: AccountActionListener
    ) {
        // Success (no phone bound yet) needs both status "1" and code "100". Code "109" (a phone
        // is bound) goes to onBind whatever the status is. Any other result passes info to onError.
        if (data.status == "1" && data.code == "100") {
            listener.onUnBind(type)
        } else if (data.code == "109") {
            listener.onBind(type)
        } else {
            listener.onError("${data.info}")
        }
    }

    private fun handleTouristBindResult(
        activity: Activity,
        username: String,
        password: String,
        data: TouristBindResultData,
        listener: BindCallback
    ) {
        // onTouristBindSuccess runs before the preferences below are written. A listener that reads
        // them synchronously still sees the old values.
        if (data.status == "1") {
            listener.onTouristBindSuccess()
            // istour is stored as the string "0" while oneTour is stored as a Boolean, so code
            // that reads them back must use the matching types.
            SpUtils.putSpValue(activity, "istour", "0")
            SpUtils.putSpValue(activity, "oneTour", true)
            // These are the new username and password from touristBind, not the tourist ones.
            // The stored values replace the tourist login.
            SpUtils.putSpValue(activity, "username", username)
            // The password is stored AES-encrypted through a new AESEncode, the same way the Eyou
            // account handler stores it.
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
        } else {
            // Failure writes no preferences.
            listener.onTouristBindError("${data.info}")
        }
    }

    private fun handleEyouAccountBindResult(
        activity: Activity,
        accountName: String,
        pwd: String,
        data: EyouAccountBindResultData,
        listener: BindResultListener
    ) {
        // As in the tourist handler, onBindSuccess runs before the username, the encrypted
        // password and eyou_is_bound "1" are written.
        if (data.status == "1") {
            listener.onBindSuccess()

            SpUtils.putSpValue(activity, "username", accountName)
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(pwd))
            SpUtils.putSpValue(activity, "eyou_is_bound", "1")
        } else {
            // This failure path reads message rather than info, unlike the other handlers in this
            // class.
            listener.onBindError("${data.message}")
        }
    }
}
