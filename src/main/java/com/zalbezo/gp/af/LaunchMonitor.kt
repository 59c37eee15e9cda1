/*
 * Sends game analytics (SDK start, checkout, purchase, login, registration and custom events) to
 * AppsFlyer, Facebook app events and Firebase Analytics, each method building the payload shape
 * its SDK expects. Instances come only through the companion, which is given the private
 * constructor. init must run first, because it is the only place that assigns the lateinit
 * Firebase field that most other methods use. loginTrack and registrationTrack share a per-user
 * SharedPreferences flag, "firestLoginGame_<id>", which decides whether a login is also reported
 * as a sign-up.
 */
package com.zalbezo.gp.af

import android.app.Activity
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.zalbezo.gp.utils.BigDecimalUtils
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap

/**
 * 埋点统计，负责AppsFlyer、Facebook、Firebase打点
 */
class LaunchMonitor private constructor(private val activity: Activity) {

    /**
     * Assigned only in init; payPreTrack, payTrack, loginTrack and both track overloads throw
     * UninitializedPropertyAccessException if they run before init.
     */
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * The constructor is private, so this holder, given the constructor reference, is the only way
     * the shown code creates an instance.
     */
    companion object : SingletonHolder<LaunchMonitor, Activity>(::LaunchMonitor)

    /**
     * 初始化
     * Appsflyer、FirebaseAnalytics
     */
    fun init(currencyCode: String) {
        //AF――以Android ID为Device ID导入Appsflyer
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(activity))
        //Appsflyer追踪启动日志
        AppsFlyerLib.getInstance().setDebugLog(true)
        //AF――设置货币类型
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode)
        //FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        /**
         * Sent with an empty Bundle, so it carries no parameters.
         */
        mFirebaseAnalytics.logEvent("gg_sdk_init", Bundle())
    }

    /**
     * 支付预打点
     */
    fun payPreTrack(currencyCode: String, money: String) {
        //AppsFlyer
        val eventValues = HashMap<String, Any>()
        // AppsFlyer receives the price as the raw string, not parsed.
        eventValues["af_price"] = money
        AppsFlyerLib.getInstance().logEvent(activity, "af_initiated_checkout", eventValues)
        //Facebook
        val params = Bundle()
        params.putString("fb_currency", currencyCode)
        AppEventsLogger.newLogger(activity)
            .logEvent(
                "fb_mobile_initiated_checkout",
                BigDecimalUtils.subZeroAndDot(money)!!.toDouble(),
                params
            )
        // Firebase
        val bundle = Bundle()
        // The Firebase begin-checkout event carries neither value nor currency.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle)
    }

    /**
     * af支付打点
     */
    fun payAfTrack(money: String) {
        // This is the only method here that catches exceptions; a failure is printed and then
        // dropped.
        try {
            // AppsFlyer
            val eventValues = HashMap<String, Any>()
            eventValues["af_revenue"] = money
            AppsFlyerLib.getInstance()
                .logEvent(activity, "af_purchase", eventValues)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 支付打点
     */
    fun payTrack(currencyCode: String, money: String) {
        // Facebook
        AppEventsLogger.newLogger(activity)
            .logPurchase(BigDecimal(money), Currency.getInstance(currencyCode))
        // Firebase
        val bundle = Bundle()
        bundle.apply {
            // BigDecimal(money) above has already rejected non-numeric text, and
            // Currency.getInstance rejects unknown ISO codes, so reaching this line means both
            // parsed; "9.99" becomes 9.99.
            putDouble(FirebaseAnalytics.Param.VALUE, money.toDouble())
            putString(FirebaseAnalytics.Param.CURRENCY, currencyCode)
        }
        // Logged under a custom name instead of Firebase's standard purchase event.
        mFirebaseAnalytics.logEvent("gg_purchase", bundle)
        LogUtil.d("payTrack打点")
    }

    fun loginTrack(userID: String, loginType: String) {
        // The customer user ID is set before any event is sent, so the login events below are sent
        // after it.
        AppsFlyerLib.getInstance().setCustomerUserId(userID)

        LogUtil.d("sdk_login_completed")
        //获取当前游戏是否是第一次登陆，注册账号
        val firstLoginGame =
            SpUtils.getSpValue(activity, "firestLoginGame_$userID", "1")

        //AF 登陆完成打点
        // In app event-AF
        val eventValues = HashMap<String, Any>()
        AppsFlyerLib.getInstance().logEvent(activity, "sdk_login_completed", eventValues)
        // Firebase
        mFirebaseAnalytics.logEvent("gg_sdk_login_completed", Bundle())


        // A missing key reads as "1". For user "42", the first call logs sign-up plus login and
        // stores "0"; every later call for "42" takes the else branch and logs only login.
        if (firstLoginGame == "1") {
            LogUtil.d("打点注册和登录")
            //注册成功后就置为0
            SpUtils.putSpValue(activity, "firestLoginGame_$userID", "0")
            //AppsFlyer
            val registrationValues = HashMap<String, Any>()
            // First-login branch: registration and login are each reported to all three SDKs.
            AppsFlyerLib.getInstance()
                .logEvent(activity, "Registration", registrationValues)
            //Facebook
            AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_registration")
            //AppsFlyer
            val loginValues = HashMap<String, Any>()
            AppsFlyerLib.getInstance()
                .logEvent(activity, "af_login", loginValues)
            //Facebook
            AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_login")
            //Firebase
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle())
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, Bundle())

        } else {
            LogUtil.d("打点登录")
            //AppsFlyer
            val loginValues = HashMap<String, Any>()
            AppsFlyerLib.getInstance()
                .logEvent(activity, "af_login", loginValues)
            //Facebook
            AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_login")
            //Firebase
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, Bundle())
        }
    }

    /**
     * 注册打点
     */
    fun registrationTrack(userId: String, registrationType: String) {
        //AppsFlyer
        val eventValues = HashMap<String, Any>()
        // Also reported as a completed login to AppsFlyer, like loginTrack, but nothing is sent to
        // Firebase in this method.
        AppsFlyerLib.getInstance()
            .logEvent(activity, "sdk_login_completed", eventValues)

        LogUtil.d("打点注册")
        //注册成功后就置为0
        SpUtils.putSpValue(activity, "firestLoginGame_$userId", "0")
        //AppsFlyer
        val registrationValues = HashMap<String, Any>()
        AppsFlyerLib.getInstance()
            .logEvent(activity, "Registration", registrationValues)
        //Facebook
        val logger = AppEventsLogger.newLogger(activity)
        logger.logEvent("fb_mobile_complete_registration")
        // Facebook gets both registration and login, while AppsFlyer gets only Registration and no
        // af_login.
        logger.logEvent("fb_mobile_complete_login")
    }

    /**
     * 单参数埋点
     */
    fun track(event: String) {
        LogUtil.d("track 打点")
        LogUtil.d("event:$event")
        //FireBase
        mFirebaseAnalytics.logEvent("gg_" + event, Bundle())
        AppEventsLogger.newLogger(activity).logEvent("fb_" + event)
        //AF
        val eventValues = HashMap<String, Any>()
        AppsFlyerLib.getInstance().logEvent(activity, event, eventValues)
    }

    /**
     * 四参数埋点
     * FireBase
     * Facebook
     * AppsFlyer
     */
    fun track(serverId: String, roleId: String, sdkUid: String, level: String, event: String) {
        // Unlike the one-argument overload, Firebase and AppsFlyer get the event name unprefixed,
        // and only Facebook adds "fb_".
        LogUtil.d("track 打点")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,level:$level,event:$event")
        //FireBase
        val bundle = Bundle()
        // The same four keys are built three times, as two Bundles and one HashMap, because each
        // SDK takes its own container.
        bundle.putString("serverid", serverId)
        bundle.putString("roleid", roleId)
        bundle.putString("sdkuid", sdkUid)
        bundle.putString("level", level)
        mFirebaseAnalytics.logEvent(event, bundle)

        //Facebook
        val eventParams = Bundle()
        eventParams.putString("serverid", serverId)
        eventParams.putString("roleid", roleId)
        eventParams.putString("sdkuid", sdkUid)
        eventParams.putString("level", level)
        AppEventsLogger.newLogger(activity)
            .logEvent("fb_" + event, eventParams)

        //AppsFlyer
        val eventValues = HashMap<String, Any>()
        eventValues.put("serverid", serverId)
        eventValues.put("roleid", roleId)
        eventValues.put("sdkuid", sdkUid)
        eventValues.put("level", level)
        AppsFlyerLib.getInstance().logEvent(activity, event, eventValues)
    }
}
