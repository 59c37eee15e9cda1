/*
 * Holds one shared repository whose suspend wrappers each pair an endpoint with a result bean and
 * pass the work to the private post. Post switches to the IO dispatcher, form-encodes the map,
 * sends it, reads the whole reply as text and parses it with MoshiHelper. The connection is closed
 * on every path. No state is kept between calls, so calls can run in parallel. The base URL is
 * read again from resources on each call.
 */
package com.zalbezo.gp.repository

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.application.BaseApplication
import com.zalbezo.gp.bean.*
import com.zalbezo.gp.network.MoshiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The SDK's server calls: each posts its parameters form-encoded to `<eyou_base_url><method name>`
 * and reads the JSON reply into the bean its caller expects.
 */
class EyouRepository {

    /**
     * The default by lazy is synchronized, so concurrent first calls get the same instance.
     */
    companion object {
        val instance: EyouRepository by lazy { EyouRepository() }
    }

    /**
     * In every wrapper the path string equals the method name, so renaming a method leaves its
     * endpoint unchanged, but editing the string changes it.
     */
    suspend fun upGrade(params: HashMap<String, String>): UpGradeResultData = post("upGrade", params)

    suspend fun installInfoTrack(params: HashMap<String, String>): CodeData = post("installInfoTrack", params)

    suspend fun userLoginTrack(params: HashMap<String, String>): CodeData = post("userLoginTrack", params)

    suspend fun getActiveInfo(params: HashMap<String, String>): GetServiceResultData = post("getActiveInfo", params)

    suspend fun forgetPwd(params: HashMap<String, String>): EyouForgetPwdResultData = post("forgetPwd", params)

    suspend fun eyouLogin(params: HashMap<String, String>): EyouLoginResultData = post("eyouLogin", params)

    suspend fun registerForEyou(params: HashMap<String, String>): EyouRegResultData = post("registerForEyou", params)

    /**
     * The only wrapper that builds its own parameters: a one-entry map holding access_token.
     */
    suspend fun getFBIdForBusiness(token: String): FacebookData =
        post("getFBIdForBusiness", hashMapOf("access_token" to token))

    suspend fun fbLogin(params: HashMap<String, String>): FBLoginResultData = post("fbLogin", params)

    suspend fun googleLogin(params: HashMap<String, String>): GoogleLoginResultData = post("googleLogin", params)

    suspend fun uploadFBUserInfo(params: HashMap<String, String>): FacebookStoreResultData =
        post("uploadFBUserInfo", params)

    suspend fun getLocalCurrency(params: HashMap<String, String>): LocalCurrencyResultData =
        post("getLocalCurrency", params)

    suspend fun getFreePurchaseInfo(params: HashMap<String, String>): FreePurchaseInfoResultData =
        post("getFreePurchaseInfo", params)

    suspend fun getFreePurchaseAction(params: HashMap<String, String>): FreePurchaseActionResultData =
        post("getFreePurchaseAction", params)

    suspend fun updatePwdByPhone(params: HashMap<String, String>): UpdatePwdByPhoneResultData =
        post("updatePwdByPhone", params)

    suspend fun bindPhone(params: HashMap<String, String>): BindPhoneCodeResultData = post("bindPhone", params)

    suspend fun getPhoneCode(params: HashMap<String, String>): GetPhoneCodeResultData = post("getPhoneCode", params)

    suspend fun eyouAccountBind(params: HashMap<String, String>): EyouAccountBindResultData =
        post("eyouAccountBind", params)

    suspend fun getFloatFBLink(params: HashMap<String, String>): FloatFBResultData = post("getFloatFBLink", params)

    suspend fun checkBindPhone(params: HashMap<String, String>): CheckPhoneResultData = post("checkBindPhone", params)

    suspend fun touristBind(params: HashMap<String, String>): TouristBindResultData = post("touristBind", params)

    suspend fun getCustomerToken(params: HashMap<String, String>): CustomerTokenData = post("getCustomerToken", params)

    suspend fun getFBLikeList(params: HashMap<String, String>): FBLikeListResultData = post("getFBLikeList", params)

    suspend fun getFBInviteList(params: HashMap<String, String>): FBInviteListResultData =
        post("getFBInviteList", params)

    suspend fun getFBShare(params: HashMap<String, String>): FBShareResultData = post("getFBShare", params)

    suspend fun deleteAccount(params: HashMap<String, String>): DeleteAccountResultData = post("deleteAccount", params)

    suspend fun getPayBackList(params: HashMap<String, String>): PayBackListResultData = post("getPayBackList", params)

    suspend fun getGoogleOrder(params: HashMap<String, String>): GoogleOrderResultData = post("getGoogleOrder", params)

    suspend fun getGoogleCallBack(params: HashMap<String, String>): GoogleCallbackResultData =
        post("getGoogleCallBack", params)

    /**
     * This call and the next one reuse the result bean of getGoogleCallBack.
     */
    suspend fun getPayBackCallBack(params: HashMap<String, String>): GoogleCallbackResultData =
        post("getPayBackCallBack", params)

    suspend fun getGooglePreOrderReward(params: HashMap<String, String>): GoogleCallbackResultData =
        post("getGooglePreOrderReward", params)

    /**
     * A reply that is not the bean's JSON throws Moshi's JsonDataException/JsonEncodingException,
     * a failed connection an IOException; launchCoroutine tells the two apart.
     */
    private suspend inline fun <reified T> post(path: String, params: Map<String, String>): T =
        withContext(Dispatchers.IO) {
            // Read on each call; the path is appended with no separator added.
            val baseUrl = BaseApplication.getAppContext().getString(R.string.eyou_base_url)
            // Keys and values are percent-encoded in UTF-8, and spaces become +; example:
            // {"Username":"a b"} gives "Username=a+b". Pair order follows HashMap iteration, and
            // an empty map gives an empty body.
            val body = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                // A timeout surfaces as SocketTimeoutException, which is an IOException.
                connection.connectTimeout = 10_000
                connection.readTimeout = 15_000
                // Needed so the connection can send a request body.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // Writing the body sends the request; toByteArray uses UTF-8, which matches the
                // encoding above.
                connection.outputStream.use { it.write(body.toByteArray()) }
                // getInputStream throws an IOException for status 400 and above, so error replies
                // never reach the parser.
                val json = connection.inputStream.bufferedReader().use { it.readText() }
                // The !! turns a null parse result into a NullPointerException.
                MoshiHelper.fromJson<T>(json)!!
            } finally {
                // Runs after success and after every exception.
                connection.disconnect()
            }
        }
}
