/*
 * Wraps the Facebook SDK for login, link sharing, game-request invites, profile lookup and opening
 * Facebook pages, reporting results through listener interfaces. initFacebook has to run first: it
 * creates the single CallbackManager that the login, share and invite callbacks are registered on.
 * The host activity must pass its results to onActivityResult so the SDK can send each outcome to
 * those callbacks. The callbacks then turn it into onSuccess, onCancel or onError on the caller's
 * listener. The login listener sits in an object field because the login callback reads it later,
 * while share and invite listeners are captured in their own callback objects.
 */
package com.zalbezo.gp.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.StringUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap

/**
 *FacebookManager
 */
object FacebookManager{

    /**
     * facebook 注册回调
     */
    private lateinit var callbackManager : CallbackManager
    /**
     * facebook 登录回调
     */
    lateinit var mOnFacebookLoginListener : OnFacebookLoginListener

    /**
     * 获取facebook keyHash
     */
    fun hashKey(activity: Activity){
        // Logs one Base64 line per signing certificate, made from a "SHA" (SHA-1) digest of the
        // certificate bytes, the key-hash form that Facebook app settings ask for; lookup failures
        // are only printed.
        try {
            val info:PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                LogUtil.d("KeyHash:"+ Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    /**
     * facebook 初始化
     *
     */
    fun initFacebook(context: Context){
        // Must run before login, share, invite or onActivityResult, because callbackManager is
        // lateinit and reading it before this assignment throws
        // UninitializedPropertyAccessException.
        FacebookSdk.sdkInitialize(context)
        LogUtil.d("FacebookInitialize:" + FacebookSdk.isInitialized())
        LogUtil.d("_COMMON_SDK_6.1.5.2_")
        callbackManager = CallbackManager.Factory.create()
    }

    /**
     * 登录facebook
     */
    fun facebookLogin(activity: Activity, onFacebookLoginListener: OnFacebookLoginListener) {
        // Kept in the object so the callback from facebookLoginCallback can reach it; a second
        // login call replaces the first caller's listener.
        mOnFacebookLoginListener = onFacebookLoginListener
        // Asks for profile and email read permissions; the outcome comes back later through
        // onActivityResult and the callback registered on callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, facebookLoginCallback())
    }

    /**
     * facebook 注销
     */
    fun facebookLogout(){
        LogUtil.d("facebook LogOut")
        LoginManager.getInstance().logOut()
    }

    /**
     * 分享
     */
    fun shareFacebook(activity:Activity, url:String, onFacebookShareListener: OnFacebookShareListener){
        val shareDialog = ShareDialog(activity)
        // The share outcome reaches the listener only after the host forwards the activity result
        // to onActivityResult.
        shareDialog.registerCallback(callbackManager, shareFacebookCallback(onFacebookShareListener))
        // When the dialog cannot show link content, nothing is displayed and no listener method is
        // called.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()
            shareDialog.show(linkContent)
        }
    }

    /**
     * invite friend
     */
    fun inviteFacebook(activity: Activity, invite:String, onFacebookInviteListener: OnFacebookInviteListener){
        val gameRequestDialog = GameRequestDialog(activity)
        gameRequestDialog.registerCallback(callbackManager, inviteFacebookCallback(onFacebookInviteListener))

        // Only content will be provided for Game Request Dialog.
        val decodedString: String? = URLDecoder.decode(invite)
        val gameRequestContent = GameRequestContent.Builder().setMessage(decodedString).build()
        gameRequestDialog.show(gameRequestContent)
    }



    /**
     * facebook 回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with a null Intent are dropped here, so the SDK callbacks never see them.
        data?.let {
            callbackManager.onActivityResult(requestCode, resultCode, it)
        }
    }

    /**
     * 解析好友数据
     */
    fun getFacebookData(json:String):Map<String,String>{
        // Keys are app ids and values are user ids, so a repeated app id keeps only the last user;
        // e.g. {"data":[{"id":"1","app":{"id":"9"}}]} gives {"9"="1"}. A JSONException stops
        // parsing and returns the entries read up to that point.
        val map: MutableMap<String, String> = HashMap()
        val graphObject: JSONObject
        try {
            graphObject = JSONObject(json)
            val jsonArray = graphObject.getJSONArray("data")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val userId = jsonObject.getString("id") // FacebookID
                val appObject = jsonObject.getJSONObject("app")
                val appId = appObject.getString("id") // APPID
                map[appId] = userId
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(onFacebookUserInfoListener: OnFacebookUserInfoListener){
        // Runs in the background; when the response has no JSON object, the listener gets no call
        // at all.
        val request = GraphRequest.newMeRequest(
               AccessToken.getCurrentAccessToken()){
                   obj: JSONObject?, _ ->
                       obj?.let {
                           onFacebookUserInfoListener.onSuccess(it)
                       }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name,first_name,last_name,link,email,gender,locale,timezone,verified,updated_time")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * 获取当前 AccessToken
     */
    fun getCurrentAccessToken(): AccessToken? {
        return AccessToken.getCurrentAccessToken()
    }

    /**
     * 打开facebook应用
     */
    fun openFacebookApp(context:Context,facebookUrl:String) {
        var fbUrl = facebookUrl
        // An empty or null URL falls back to the fixed default page below.
        if (StringUtils.isNullOrEmpty(facebookUrl)) {
            fbUrl = "https://www.facebook.com/000000000000000/"
        }
        LogUtil.d("fbUrl:$fbUrl")
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(fbUrl)
            // A VIEW intent lets the system pick the Facebook app or a browser; any exception,
            // such as no activity to handle the URI, is printed and ignored.
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the SDK's login result into the login listener's calls.
     */
    private fun facebookLoginCallback(): FacebookCallback<LoginResult> {
        return object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                mOnFacebookLoginListener.onSuccess(result)
            }

            override fun onCancel() {
                mOnFacebookLoginListener.onCancel()
            }

            override fun onError(error: FacebookException) {
                // The message goes through a string template, so a null message becomes the text
                // "null".
                mOnFacebookLoginListener.onError("${error.message}")
            }
        }
    }

    /**
     * Discards the share result's contents and tells the listener only that sharing succeeded.
     */
    private fun shareFacebookCallback(l: OnFacebookShareListener): FacebookCallback<Sharer.Result> {
        return object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                l.onSuccess()
            }

            override fun onCancel() {
                l.onCancel()
            }

            override fun onError(error: FacebookException) {
                l.onError("${error.message}")
            }
        }
    }

    private fun inviteFacebookCallback(l: OnFacebookInviteListener): FacebookCallback<GameRequestDialog.Result> {
        return object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) {
                // Passes the request id and the list of recipient user ids straight to the
                // listener.
                l.onSuccess(result.requestId, result.requestRecipients)
            }

            override fun onCancel() {
                l.onCancel()
            }

            override fun onError(error: FacebookException) {
                l.onError("${error.message}")
            }
        }
    }

    /**
     * 分割URL
     */
    private fun splitUrl(context: Context,url:String):String{
        var fbUrl = url
        try{
            val separated = url.split(".com/").toTypedArray()
            Log.d("Split string: ", separated[1] +" ")
            if(separated.size==2){
                fbUrl = separated[1]
            }
        }catch (e:Exception){

        }
        return fbUrl
    }
}
