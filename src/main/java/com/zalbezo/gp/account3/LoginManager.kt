/*
 * Runs the SDK's sign-in flows (password, tourist, Google, Facebook) plus login tracking, Facebook
 * profile upload and local-currency lookup, each as one HttpUtils.doRequest call. Every request
 * builds a parameter map from string resources, device ids and the stored lang preference. The
 * listener's suspend onStart calls EyouRepository and parks the reply in a lateinit field, and
 * onResult passes that field to a handle method. The handle methods turn status and code strings
 * into AuthListener, LoginTrackCallback or ActionCallback calls and write session keys such as
 * istour, userId and username through SpUtils. The result fields belong to the instance, so all
 * calls on one LoginManager share them.
 */
package com.zalbezo.gp.account3

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.callback.ActionCallback
import com.zalbezo.gp.callback.AuthListener
import com.zalbezo.gp.callback.LoginTrackCallback
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FBUserInfo
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookLoginListener
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.google.OnGoogleLoginListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.MoshiHelper
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.facebook.login.LoginResult
import org.json.JSONObject

class LoginManager : AccountHandler {
    /**
     * Built on first use; the nested Google and profile-upload callbacks reach it through their
     * LoginManager reference.
     */
    private val repository by lazy { EyouRepository() }

    override fun loginWithPassword(activity: Activity, username: String, pwd: String, callback: AuthListener) {
        // An empty username or password fails at once with a resource message and sends no
        // request.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            callback.onLoginFailure(activity.getString(R.string.username_password_uncomplete_text))
            return
        }
        HashMap<String, String>().also { params ->
            params["Client_id"] = activity.getString(R.string.zalbezo_id)
            params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
            params["Username"] = username
            // The request carries the AES-encrypted password, while handleEyouLogin later receives
            // the plain pwd and encrypts it again for storage.
            params["Password"] = AESEncode().encrypt(pwd)
            params["os"] = "1"
            // advertiserid comes from getAndroidId and android_id from getSettingId; the string
            // template turns a null result into the text null.
            params["advertiserid"] = "${DeviceUtils.getAndroidId(activity)}"
            params["android_id"] = "${DeviceUtils.getSettingId(activity)}"
            // Falls back to en-US when no lang preference is stored.
            params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            // Subtracting keys builds a new map just for the log; params itself still carries
            // Client_secret and Password to the request.
            LogUtil.d("eyouLogin params:${params - "Client_secret" - "Password"}")
            // Matched by hideLoading in both onResult and onError, so the loader closes on either
            // outcome.
            callback.showLoading()
            HttpUtils.doRequest(
                context = activity, callback = object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("eyouLogin onStart")
                        // Kept in a field because onResult takes no argument; reading the field
                        // before this assignment throws, as for any unset lateinit.
                        eyouLoginResultData = repository.eyouLogin(params)
                    }

                    override fun onResult() {
                        LogUtil.d("eyouLogin onResult:$eyouLoginResultData")
                        callback.hideLoading()
                        handleEyouLogin(
                            activity = activity,
                            istour = "0",
                            username = username,
                            password = pwd,
                            data = eyouLoginResultData,
                            callback = callback
                        )
                    }

                    override fun onError() {
                        callback.hideLoading()
                        callback.onLoginFailure(activity.getString(R.string.network_error_text))
                    }
                }, isShowProgress = true
            )
        }
    }


    /**
     * Reports a login for userId without a progress indicator; the same id and secret resources
     * are sent here under game_id and game_key.
     */
    override fun trackLogin(activity: Activity, userId: String, callback: LoginTrackCallback) {
        HashMap<String, String>().also { params ->
            params["game_id"] = activity.getString(R.string.zalbezo_id)
            params["game_key"] = activity.getString(R.string.zalbezo_client_secret)
            params["os"] = "1"
            params["user_id"] = userId
            params["advertiserid"] = "${
                DeviceUtils.getAndroidId(activity)
            }"
            params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            LogUtil.d("userLoginTrack params:${params - "game_key"}")
            HttpUtils.doRequest(
                context = activity, callback = object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("userLoginTrack onStart")
                        codeData = repository.userLoginTrack(params)
                    }

                    override fun onResult() {
                        LogUtil.d("userLoginTrack onResult:$codeData")
                        handleCodeStatus(data = codeData, callback = callback)
                    }

                    override fun onError() {
                    }
                }, isShowProgress = false
            )
        }
    }


    /**
     * Written by trackLogin's onStart and read back in its onResult.
     */
    private lateinit var codeData: CodeData

    /**
     * Status 1 with code 100 calls onTrackSuccess; status 1 with any other code calls neither
     * callback; any other status passes message to onTrackFailure, where a null message arrives as
     * the text null.
     */
    private fun handleCodeStatus(data: CodeData, callback: LoginTrackCallback) {
        if (data.status == "1") {
            when (data.code) {
                "100" -> {
                    callback.onTrackSuccess()
                }
            }
        } else {
            callback.onTrackFailure("${data.message}")
        }
    }


    /**
     * GoogleServiceManager supplies the account first; GoogleLoginListener then signs it and sends
     * it to the server.
     */
    override fun googleLogin(activity: Activity, callback: AuthListener) {
        GoogleServiceManager.getGoogleLoginInfo(
            activity = activity,
            onGoogleLoginListener = GoogleLoginListener(
                activity = activity,
                loginManager = this,
                listener = callback
            )
        )
    }

    override fun facebookLogin(activity: Activity, callback: AuthListener) {
        // A stored, unexpired access token skips the Facebook dialog; an expired or missing one
        // falls through to a fresh Facebook login.
        FacebookManager.getCurrentAccessToken()?.let {
            if (!it.isExpired) {
                LogUtil.d("accessToken is not expired")
                autoFacebookLogin(
                    activity = activity,
                    accessToken = it.token,
                    callback = callback
                )
                return
            }
        }
        LogUtil.d("accessToken is expired,loginPermission")
        FacebookManager.facebookLogin(activity, object : OnFacebookLoginListener {
            override fun onSuccess(result: LoginResult) {
                LogUtil.d("accessToken getSuccess")
                autoFacebookLogin(
                    activity = activity,
                    accessToken = result.accessToken.token,
                    callback = callback
                )
            }

            override fun onError(error: String) {
                LogUtil.d("facebook error:$error")
                // Only a fixed text reaches the listener; the Facebook error detail goes to the
                // log.
                callback.onLoginFailure("facebook error")
            }

            override fun onCancel() {
                LogUtil.d("facebook cancel")
            }
        })
    }

    override fun touristLogin(activity: Activity, listener: AuthListener) {
        val androidId = "${
            DeviceUtils.getAndroidId(activity)
        }"
        val settingId = "${
            DeviceUtils.getSettingId(activity)
        }"
        // With androidId empty or equal to the all-zero id, settingId becomes the tourist id. This
        // value is the Username both here and in loginTouristByEyou, so registration and later
        // logins use the same name.
        val touristId =
            if (StringUtils.isNullOrEmpty(androidId) || androidId == "00000000-0000-0000-0000-000000000000") settingId else androidId
        LogUtil.d("TouristDeviceId:$touristId")
        // oneTour defaults to true, so a device first tries to register. A 401 from registration
        // stores false, and from then on every call goes straight to loginTouristByEyou.
        val oneTour = SpUtils.getSpValue(activity, "oneTour", true)
        if (oneTour) {
            HashMap<String, String>().also { params ->
                params["Client_id"] = activity.getString(R.string.zalbezo_id)
                params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
                params["Username"] = touristId //游客登录设备号
                params["Password"] = "TOURIST_PASSWORD_PLACEHOLDER"
                params["Email"] = ""
                params["Os"] = "1"
                params["reg_type"] = "0"
                params["android_id"] = "${DeviceUtils.getSettingId(activity)}"
                params["advertiserid"] =
                    "${DeviceUtils.getAndroidId(activity)}"
                params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
                LogUtil.d("touristLogin eyouRegister params:${params - "Client_secret" - "Password"}")
                listener.showLoading()
                HttpUtils.doRequest(
                    context = activity, callback = object : OnResponseListener {

                        override suspend fun onStart() {
                            LogUtil.d("getLoginForTourist reg onStart")
                            eyouRegResultData = repository.registerForEyou(params)
                        }

                        override fun onResult() {
                            LogUtil.d("getLoginForTourist reg onResult:$eyouRegResultData")
                            listener.hideLoading()
                            // On code 401, handleTouristRegistration switches to the login path
                            // instead of failing.
                            handleTouristRegistration(
                                activity = activity,
                                username = touristId,
                                password = "TOURIST_PASSWORD_PLACEHOLDER",
                                data = eyouRegResultData,
                                listener = listener
                            )
                        }

                        // On a network failure only the loader is hidden; no failure callback is
                        // made.
                        override fun onError() {
                            listener.hideLoading()
                        }

                    }, isShowProgress = true
                )
            }
        } else {
            loginTouristByEyou(activity, listener)
        }
    }


    /**
     * Logs in the device's tourist account. It runs directly once oneTour is false, and as the
     * retry after a 401 from registration. It recomputes touristId the same way touristLogin does.
     */
    fun loginTouristByEyou(activity: Activity, listener: AuthListener) {
        val androidId = "${
            DeviceUtils.getAndroidId(activity)
        }"
        val settingId = "${
            DeviceUtils.getSettingId(activity)
        }"
        val touristId =
            if (StringUtils.isNullOrEmpty(androidId) || androidId == "00000000-0000-0000-0000-000000000000") settingId else androidId
        LogUtil.d("TouristDeviceId:$touristId")
        HashMap<String, String>().also { params ->
            params["Client_id"] = activity.getString(R.string.zalbezo_id)
            params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
            params["Username"] = touristId //游客登录设备号
            // Unlike the registration call, the login sends the fixed password through AESEncode.
            params["Password"] = AESEncode().encrypt("TOURIST_PASSWORD_PLACEHOLDER")
            params["os"] = "1"
            params["advertiserid"] = "${
                DeviceUtils.getAndroidId(activity)
            }"
            params["android_id"] = "${
                DeviceUtils.getSettingId(activity)
            }"
            params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            LogUtil.d("touristLogin eyouLogin params:${params - "Client_secret" - "Password"}")
            listener.showLoading()
            HttpUtils.doRequest(
                context = activity, callback = object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("getLoginForTourist login onStart")
                        eyouLoginResultData = repository.eyouLogin(params)
                    }

                    override fun onResult() {
                        LogUtil.d("getLoginForTourist login onResult:$eyouLoginResultData")
                        listener.hideLoading()
                        handleEyouLogin(
                            activity = activity,
                            istour = "1",
                            username = touristId,
                            password = "TOURIST_PASSWORD_PLACEHOLDER",
                            data = eyouLoginResultData,
                            callback = listener
                        )
                    }

                    override fun onError() {
                        listener.hideLoading()
                    }
                }, isShowProgress = true
            )
        }
    }

    /**
     * Both Facebook paths end here with a token string; FacebookAutoLoginCallback hides the loader
     * shown here on either outcome.
     */
    private fun autoFacebookLogin(activity: Activity, accessToken: String, callback: AuthListener) {
        callback.showLoading()
        HttpUtils.doRequest(
            context = activity, callback = FacebookAutoLoginCallback(
                token = accessToken,
                activity = activity,
                listener = callback
            ), isShowProgress = true
        )
    }

    /**
     * Inner so it can use the enclosing LoginManager's repository and fbLoginResultData directly.
     */
    inner class FacebookAutoLoginCallback(
        private val token: String, private val activity: Activity, private val listener: AuthListener
    ) : OnResponseListener {


        override suspend fun onStart() {
            LogUtil.d("autoFacebookLogin onStart")
            // Two requests run in this one onStart: the token lookup first, then fbLogin with the
            // ids it returned.
            val data = repository.getFBIdForBusiness(token)
            val dataSize = data.data.size
            val params = HashMap<String, String>()
            params["Client_id"] = activity.getString(R.string.zalbezo_id)
            params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
            params["Os"] = "1"
            params["advertiserid"] = "${DeviceUtils.getAndroidId(activity)}"
            // Each returned entry becomes numbered parameters. With two entries the map gets
            // fb_id_0, app_id_0, fb_id_1 and app_id_1; an empty list adds none.
            for (i in 0 until dataSize) {
                val fbId = data.data[i].id
                params["fb_id_$i"] = "$fbId"
                val appId = data.data[i].app.id
                params["app_id_$i"] = "$appId"
            }
            params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            LogUtil.d("fbLogin params:${params - "Client_secret"}")
            fbLoginResultData = repository.fbLogin(params = params)
        }


        override fun onError() {
            listener.hideLoading()
        }


        override fun onResult() {
            LogUtil.d("autoFacebookLogin onResult:$fbLoginResultData")
            listener.hideLoading()
            handleFbLogin(activity = activity, data = fbLoginResultData, listener = listener)
        }

    }


    /**
     * Nested rather than inner, so it takes the LoginManager explicitly and reaches that manager's
     * private repository and result field through it.
     */
    class GoogleLoginListener(
        private val activity: Activity,
        private val loginManager: LoginManager,
        private val listener: AuthListener
    ) : OnGoogleLoginListener {

        override fun onSuccess(accId: String, email: String?) {
            // Seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
            val timeStamp = (System.currentTimeMillis() / 1000).toString()
            // The signature is the MD5 of the AES-encrypted concatenation of account id, game id
            // and timestamp. Before hashing, the trim below strips leading and trailing characters
            // up to and including space.
            var sign =
                AESEncode().encrypt(accId + activity.getString(R.string.zalbezo_id) + timeStamp)
            val params = HashMap<String, String>()
            params["userid"] = "$accId"
            // A null email is sent as the text null.
            params["usermail"] = "$email"
            params["android_id"] = "${DeviceUtils.getSettingId(activity)}"
            // Unlike the other flows, advertiserid here comes from getAdvertId.
            params["advertiserid"] = "${DeviceUtils.getAdvertId(activity)}"
            params["os"] = "1"
            params["gameid"] = activity.getString(R.string.zalbezo_id)
            params["time"] = timeStamp

            params["sign"] = MD5Utils.md5Sign(sign.trim { it <= ' ' }.toString())
            params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            LogUtil.d("googleLogin params:$params")
            HttpUtils.doRequest(
                context = activity, callback = GoogleLoginCallback(
                    loginManager = loginManager,
                    params = params,
                    activity = activity,
                    listener = listener
                ), isShowProgress = true
            )
        }

        override fun onError(error: String) {
            // Only a toast is shown; the AuthListener gets no failure call.
            activity.toastShort(activity.getString(R.string.link_error))
        }

        override fun onCancel() {
        }

        class GoogleLoginCallback(
            private val loginManager: LoginManager,
            private val params: HashMap<String, String>,
            private val activity: Activity,
            private val listener: AuthListener
        ) :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("googleLogin onStart")
                // Writes the outer manager's field, which onResult reads back before calling
                // handleGoogleLogin.
                loginManager.googleLoginResultData = loginManager.repository.googleLogin(params)

            }


            override fun onError() {
                listener.hideLoading()
            }


            override fun onResult() {
                LogUtil.d("googleLogin onResult:${loginManager.googleLoginResultData}")
                loginManager.handleGoogleLogin(
                    activity = activity,
                    data = loginManager.googleLoginResultData,
                    listener = listener
                )
            }

        }

    }


    /**
     * 游客返回的操作
     */

    private fun handleTouristRegistration(
        activity: Activity, username: String, password: String,
        data: EyouRegResultData,
        listener: AuthListener
    ) {
        // Success needs both code 100 and status 1. The uid is reported with the TouristLogin tag
        // and stored as userId, together with istour and the tourist credentials.
        if (data.code == "100" && data.status == "1") {
            listener.onLoginSuccess(
                "TouristLogin", "${data.uid}"
            ) //游客id
            SpUtils.putSpValue(activity, "userId", "${data.uid}")
            SpUtils.putSpValue(activity, "istour", "1")
            SpUtils.putSpValue(activity, "tour_username", username)
            SpUtils.putSpValue(activity, "tour_password", password)

        } else {
            // Known failure codes map to resource texts; unknown codes pass msg through, and a
            // null msg arrives as the text null.
            when (data.code) {
                "101" -> listener.onLoginFailure(activity.getString(R.string.username_verification_failure_text))
                "103" -> listener.onLoginFailure(activity.getString(R.string.password_verification_failure_text))
                "105" -> listener.onLoginFailure(activity.getString(R.string.email_verification_failure_text))
                "102" -> listener.onLoginFailure(activity.getString(R.string.program_error_text))
                "254" -> listener.onLoginFailure(activity.getString(R.string.account_deactivated_text))
                "401" -> {
                    // Written before the retry, so later touristLogin calls skip registration as
                    // well.
                    SpUtils.putSpValue(
                        activity, "oneTour", false
                    )
                    loginTouristByEyou(activity, listener)
                }

                else -> listener.onLoginFailure("${data.msg}")
            }
        }
    }

    /**
     * Uploads the Facebook profile JSON and reports nothing back, since both result hooks are
     * empty.
     */
    class UserInfoUploadCallback(
        private val activity: Activity,
        private val userJson: JSONObject,
        private val loginManager: LoginManager
    ) : OnResponseListener {

        override suspend fun onStart() {
            // Cleared before parsing, so isFBInfo is false even if parsing or the upload then
            // fails.
            SpUtils.putSpValue(activity, "isFBInfo", false)
            val userInfo =
                MoshiHelper.moshi.adapter<FBUserInfo>(FbUserInfoTypeToken().type).fromJson(userJson.toString())
            val uploadParams = HashMap<String, String>()
            uploadParams["Client_id"] = activity.getString(R.string.zalbezo_id)
            uploadParams["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
            uploadParams["id"] = "${userInfo?.id}"
            uploadParams["Os"] = "1"
            uploadParams["name"] = "${userInfo?.name}"
            uploadParams["first_name"] = "${userInfo?.first_name}"
            uploadParams["last_name"] = "${userInfo?.last_name}"
            uploadParams["email"] = "${userInfo?.email}"
            uploadParams["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            loginManager.repository.uploadFBUserInfo(uploadParams)
        }

        override fun onResult() {}

        override fun onError() {}
        /**
         * Subclass whose type is handed to the adapter, giving Moshi FBUserInfo as the target
         * type.
         */
        class FbUserInfoTypeToken : MoshiHelper.TypeToken<FBUserInfo>()
    }


    private fun handleLocalCurrency(
        activity: Activity,
        data: LocalCurrencyResultData,
        callback: ActionCallback
    ) {
        // Only status 1 stores the server's code, continent, IP and IP geo. Otherwise
        // localCurrency and continentId get 1, localIp and localIpGeo keep their earlier values,
        // and onFailure is called.
        if (data.status == "1") {
            SpUtils.putSpValue(
                activity, "localCurrency", "${data.code}"
            )
            SpUtils.putSpValue(
                activity, "continentId", "${data.continentId}"
            )
            SpUtils.putSpValue(
                activity, "localIp", "${data.ip}"
            )
            SpUtils.putSpValue(
                activity, "localIpGeo", "${data.ipGeo}"
            )
            callback.onSuccess()
        } else {
            SpUtils.putSpValue(
                activity, "localCurrency", "1"
            )
            SpUtils.putSpValue(
                activity, "continentId", "1"
            )
            callback.onFailure("检测不到local失败")
        }
    }

    private fun handleFbLogin(
        activity: Activity,
        data: FBLoginResultData,
        listener: AuthListener
    ) {
        // Facebook success is status 2, unlike the status 1 that the Google and password handlers
        // check.
        if (data.status == "2") {
            SpUtils.putSpValue(activity, "eyou_is_bound", "${data.eyou_is_bound}")
            SpUtils.putSpValue(activity, "istour", "0")
            listener.onLoginSuccess("fbLogin", "${data.uid}")
        } else {
            listener.onLoginFailure("${data.msg}")
        }
    }

    private fun handleGoogleLogin(
        activity: Activity,
        data: GoogleLoginResultData,
        listener: AuthListener
    ) {
        // Success depends on status 1 alone; code is not checked here.
        if (data.status == "1") {
            SpUtils.putSpValue(activity, "eyou_is_bound", "${data.eyou_is_bound}")
            SpUtils.putSpValue(activity, "istour", "0")
            listener.onLoginSuccess("googleLogin", "${data.uid}")
        } else {

            listener.onLoginFailure("${data.msg}")
        }
    }

    /**
     * 通过账号密码登录后，返回的数据
     */
    fun handleEyouLogin(
        activity: Activity,
        istour: String,
        username: String,
        password: String,
        data: EyouLoginResultData,
        callback: AuthListener
    ) {

        // Success needs status 1 and code 100, and onLoginSuccess runs before the preferences
        // below are written.
        if (data.status == "1" && data.code == "100") {
            callback.onLoginSuccess("eyouLogin", "${data.sdkuid}")
            SpUtils.putSpValue(activity, "istour", istour)
            SpUtils.putSpValue(activity, "username", username)
            // Every successful login stores username and an AES-encrypted password; a tourist
            // login also stores tour_username and tour_password.
            SpUtils.putSpValue(
                activity, "password", AESEncode().encrypt(password)
            )
            if (istour == "1") {
                SpUtils.putSpValue(activity, "tour_username", username)
                SpUtils.putSpValue(activity, "tour_password", password)
            }
        } else {
            // Each known code maps to a resource message, and 203 reports the network-error text.
            // Unknown codes pass msg through.
            when (data.code) {
                "101" -> {
                    callback.onLoginFailure(activity.getString(R.string.username_verification_failure_text))
                }

                "103" -> {
                    callback.onLoginFailure(activity.getString(R.string.password_verification_failure_text))
                }

                "201" -> {
                    callback.onLoginFailure(activity.getString(R.string.username_not_registerd_text))
                }

                "202" -> {

                    callback.onLoginFailure(activity.getString(R.string.password_error_text))
                }

                "203" -> {
                    callback.onLoginFailure(activity.getString(R.string.network_error_text))
                }
                "254" -> {
                    callback.onLoginFailure(activity.getString(R.string.account_deactivated_text))
                }

                else -> {

                    callback.onLoginFailure("${data.msg}")
                }
            }
        }
    }

    /**
     * Runs UserInfoUploadCallback without a progress indicator; nothing is returned to the caller.
     */
    override fun uploadFBUserInfo(activity: Activity, user: JSONObject) {
        HttpUtils.doRequest(
            context = activity, callback = UserInfoUploadCallback(
                activity = activity,
                userJson = user,
                loginManager = this
            ), isShowProgress = false
        )
    }

    /**
     * 初始化货币信息
     */
    override fun getLocalCurrency(activity: Activity, callback: ActionCallback) {
        // Sends gameid, isios 0 and the language; the outcome reaches the callback only through
        // handleLocalCurrency, both on a reply and on a failed request.
        HashMap<String, String>().also {
            it["gameid"] = activity.getString(R.string.zalbezo_id)
            it["isios"] = "0"
            it["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US").toString()
            HttpUtils.doRequest(
                context = activity, callback = object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("getLocalCurrency onStart")
                        currencyResultData = repository.getLocalCurrency(it)
                    }


                    // A failed request stores the same defaults as a refused one.
                    override fun onError() = handleLocalCurrency(activity, LocalCurrencyResultData(), callback)


                    override fun onResult() {
                        LogUtil.d("getLocalCurrency onResult:$currencyResultData")
                        handleLocalCurrency(activity, currencyResultData, callback)
                    }
                }, isShowProgress = false
            )
        }
    }

    /**
     * Set by getLocalCurrency's onStart and read in its onResult.
     */
    private lateinit var currencyResultData: LocalCurrencyResultData

    /**
     * Each field serves one flow: Facebook, Google, password or tourist login, and tourist
     * registration. loginWithPassword and loginTouristByEyou both write eyouLoginResultData.
     */
    private lateinit var fbLoginResultData: FBLoginResultData
    private lateinit var googleLoginResultData: GoogleLoginResultData
    private lateinit var eyouLoginResultData: EyouLoginResultData
    private lateinit var eyouRegResultData: EyouRegResultData
}
