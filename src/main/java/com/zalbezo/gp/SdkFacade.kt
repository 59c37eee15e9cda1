/*
 * Gives the game one entry point to the SDK. Each method logs a tag, then does one of three
 * things: hands off to a manager singleton, opens a dialog or activity, or reads or writes flags
 * in the shared-preference store through SpUtils. That store is the state the methods share. init
 * resets several flags, changeAccount sets isChangeAccount to "1", and the getters return stored
 * values or fixed defaults. init starts the Facebook, Google, LaunchMonitor and billing clients
 * that later pay and price calls go through. onDestroy ends the billing connection, and
 * onActivityResult passes results on to both sign-in providers.
 */
package com.zalbezo.gp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.activeinfo.ActiveInfoManager
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.account2.GameLoginPresenter
import com.zalbezo.gp.bbs.BbsDialog
import com.zalbezo.gp.cash.CashDialog
import com.zalbezo.gp.f.dialog.DeleteAccountTipsDialog
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.gift.dialog.GiftDialog
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.googlepay.GooglePayManager
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.lang.service.killSelfService
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.login.dialog.LoginDialog
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.network.cancelScope
import com.zalbezo.gp.offline.OfflineActivityDialog
import com.zalbezo.gp.permission2.PermissionHelper
import com.zalbezo.gp.pay.PayHandler
import com.zalbezo.gp.splash.ui.SplashView
import com.zalbezo.gp.upgrade.UpgradeManager
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.SystemUtils
import com.zalbezo.gp.widget.CommonDialog
import java.io.File
import java.io.FileNotFoundException

/**
 * Holds no fields of its own. All state lives in the preference store and in the singletons
 * reached through getInstance.
 */
object SdkFacade {
    /**
     * Starts the third-party clients first and then writes fixed values for the session flags, so
     * flags left from an earlier run don't carry over.
     */
    fun init(activity: Activity) {
        LogUtil.d("ACME_6.2.2.5_SDK Init")
        FacebookManager.initFacebook(activity)
        FacebookManager.hashKey(activity)
        GoogleServiceManager.init(activity, activity.getString(R.string.zalbezo_id))
        LaunchMonitor.getInstance(activity).init(activity.getString(R.string.currency_code))
        GooglePayManager.getInstance(activity).initBillingClient()
        UpgradeManager.getInstance(activity).checkUpgrade()
        //初始化
        SpUtils.putSpValue(activity, "isChangeAccount", "0")
        // isChangeAccount goes back to "0" on every init, undoing the "1" that changeAccount
        // writes.
        SpUtils.putSpValue(activity, "istour", "0")
        SpUtils.putSpValue(activity, "eyou_is_bound", "1")
        SpUtils.putSpValue(activity, "isFloatRemove", "0")
        // The float is only touched while the activity is not finishing, and only when the stored
        // isShowFloat flag is "1". Any other value, including the "0" default, leaves the float
        // alone.
        if (!activity.isFinishing) {
            val isShowFloat = SpUtils.getSpValue(activity, "isShowFloat", "0")
            if (isShowFloat == "1") {
                FloatLayout.getInstance(activity).removeFromWindow()
                FloatLayout.getInstance(activity).showWithDefaults()
            }
        }
    }

    fun login(activity: Activity, onLoginListener: OnLoginListener) {
        LogUtil.d("ACME_6.2.2.5_SDK Login")
        // Only constructs the dialog. The login result reaches the caller through onLoginListener,
        // which is passed into it.
        LoginDialog(activity, onLoginListener)
    }

    fun initServiceInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        onActiveListener: OnActiveInfoListener
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK InitServiceInfo")
        LogUtil.d("serverId:$serverId")
        LogUtil.d("roleId:$roleId")
        LogUtil.d("sdkUid:$sdkUid")
        // The active info comes back through onActiveListener rather than a return value.
        ActiveInfoManager.getInstance(activity).getActiveInfo(serverId, roleId, sdkUid,onActiveListener)
    }

    fun morePay(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK More Pay")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        // Uses the same four extra keys that googlePay writes on its "eweb" branch, so
        // MorePayActivity reads both entry points alike.
        val intent = Intent(activity, MorePayActivity::class.java)
        intent.putExtra("roleId", roleId)
        intent.putExtra("serverId", serverId)
        intent.putExtra("sdkUid", sdkUid)
        intent.putExtra("cText", cText)
        activity.startActivity(intent)
    }

    fun openCustomer(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Open CUSTOMER")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        GameLoginPresenter.getInstance(activity).openCustomerService(
            serverId,
            roleId,
            sdkUid
        )
    }

    /**
     * Signs out of both Google and Facebook and removes the float. It then records isChangeAccount
     * as "1", which stays set until the next init resets it.
     */
    fun changeAccount(activity: Activity) {
        LogUtil.d("ACME_6.2.2.5_SDK Change Account")
        GoogleServiceManager.signOut()
        FacebookManager.facebookLogout()
        FloatLayout.getInstance(activity).removeFromWindow()
        SpUtils.putSpValue(activity, "isChangeAccount", "1")
    }

    /**
     * Returns after a toast when the path doesn't exist, so no share sheet opens for a missing
     * file.
     */
    fun shareImage(context: Context, picFile: String) {
        LogUtil.d("ACME_6.2.2.5_SDK Share Image")
        val f = File(picFile)
        if (!f.exists()) {
            context.toastShort("file not exists")
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        try {
            val info: ApplicationInfo = context.getApplicationInfo()
            intent.putExtra(
                Intent.EXTRA_STREAM,
                if (info.targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    f.absolutePath,
                    "pangu",
                    null
                )?.let { Uri.parse(it) } else Uri.fromFile(File(picFile))
            )
        } catch (e: FileNotFoundException) {
            // If the copy fails with FileNotFoundException, or the media store keeps no copy, the
            // share sheet still opens, but without a stream.
            e.printStackTrace()
        }
        // NEW_TASK is needed because context may not be an Activity, and starting an activity from
        // a non-Activity context requires it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun evaluate(activity: Activity, packageName: String) {
        LogUtil.d("ACME_6.2.2.5_SDK Eva")
        LogUtil.d("packageName:$packageName")
        // com.android.vending is the Google Play Store package, so the store page for packageName
        // opens in Play rather than in another market app.
        MarketTools.startMarket(activity, packageName, "com.android.vending")
    }

    fun showPermission(
        activity: Activity,
        permissions: Array<String>,
        onPermissionListener: OnPermissionListener
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Show Permission")
        PermissionHelper.requestPermission(activity,permissions,onPermissionListener)
    }

    fun queryMorePrice(
        activity: Activity,
        skuList: ArrayList<String>,
        onMoreSkuDetailsListener: OnMoreSkuDetailsListener
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Google Query More Price")
        // Price results arrive through onMoreSkuDetailsListener.
        GooglePayManager.getInstance(activity).querySkuDetails(
            skuList,
            onMoreSkuDetailsListener
        )
    }

    fun querySinglePrice(
        activity: Activity,
        sku: String,
        onSkuDetailsListener: OnSkuDetailsListener
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Google Query Single Price")
        // One SKU; queryMorePrice takes a list.
        GooglePayManager.getInstance(activity).querySkuPrice(sku, onSkuDetailsListener)
    }

    /**
     * 根据币种查询商品
     *
     * @param activity
     * @param skuList
     * @param currencyCode
     * @param onMoreSkuDetailsListener
     */
    fun queryMorePriceByCurrency(
        activity: Activity, skuList: ArrayList<String>, currencyCode: String,
        onMoreSkuDetailsListener: OnMoreSkuDetailsListener
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Google Query More Price")
        // Same as queryMorePrice, except that currencyCode is passed along for the lookup.
        GooglePayManager.getInstance(activity).querySkuDetailsWithCurrency(
            skuList,
            currencyCode,
            onMoreSkuDetailsListener
        )
    }

    fun switchLang(activity: Activity) {
        LogUtil.d("ACME_6.2.2.5_SDK Switch Lang")
        val country: String = LanContextWrapper.getCountry(activity)
        LogUtil.d("country:$country")
        // A country string such as "es-MX" contains "es" and gets the Spanish message. Anything
        // else gets the English one. Both confirm buttons do the same work.
        if (country.contains("es")) {
            val dialog = CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lang_switch_es))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text) { dialog, which ->
                    SpUtils.putSpValue(activity, "lang", "def")
                    dialog.dismiss()
                    val intent = Intent(activity, killSelfService::class.java)
                    intent.putExtra("PackageName", activity.packageName)
                    // The delay is passed as the String "1000", not as a number, so the service
                    // must read it as a string extra.
                    intent.putExtra("Delayed", "1000")
                    activity.startService(intent)
                }
                .create()
            dialog.show()
        } else {
            val dialog = CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lang_switch_en))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text) { dialog, which ->
                    SpUtils.putSpValue(activity, "lang", "def")
                    dialog.dismiss()
                    val intent = Intent(activity, killSelfService::class.java)
                    intent.putExtra("PackageName", activity.packageName)
                    intent.putExtra("Delayed", "1000")
                    activity.startService(intent)
                }
                .create()
            dialog.show()
        }
    }

    fun getLang(activity: Activity): String {
        LogUtil.d("ACME_6.2.2.5_SDK Get Lang")
        // Returns "es-MX" only when no language has been stored.
        return SpUtils.getSpValue(activity, "lang", "es-MX")
    }

    fun googlePay(activity: Activity, payParam: PayParam) {
        LogUtil.d("ACME_6.2.2.5_SDK Google Pay")
        LogUtil.d("PayParam serverId:" + payParam.serverId)
        LogUtil.d("PayParam roleId:" + payParam.roleid)
        LogUtil.d("PayParam sdkUid:" + payParam.sdkuid)
        LogUtil.d("PayParam product:" + payParam.product)
        LogUtil.d("PayParam amount:" + payParam.amount)
        LogUtil.d("PayParam googleSku:" + payParam.googleSku)
        LogUtil.d("PayParam cpNotifyUrl:" + payParam.cpNotifyUrl)
        LogUtil.d("PayParam cText:" + payParam.ctext)
        // Both validation failures and a null result show the same "payParam is null" toast and
        // stop before any tracking or billing.
        if (!payParam.checkParam()) {
            activity.toastShort("payParam is null")
            return
        }
        // The pre-payment event is tracked before routing, so it fires on both the web and Google
        // Play paths.
        LaunchMonitor.getInstance(activity).payPreTrack(activity.getString(R.string.currency_code), payParam.amount)
        // The payment route depends on the value SystemUtils.getDataInfo returns for "eyoupay".
        // "eweb" opens MorePayActivity with the same extras as morePay, and every other value goes
        // to Google billing.
        if (SystemUtils.getDataInfo(activity, "eyoupay") == "eweb") {
            LogUtil.d("payType:morePay")
            val intent = Intent(activity, MorePayActivity::class.java)
            intent.putExtra("roleId", payParam.roleid)
            intent.putExtra("serverId", payParam.serverId)
            intent.putExtra("sdkUid", payParam.sdkuid)
            intent.putExtra("cText", payParam.ctext)
            activity.startActivity(intent)
        } else {
            LogUtil.d("payType:GooglePay")
            // isGoogleBilling is reset to "0" before each Google purchase starts.
            SpUtils.putSpValue(activity, "isGoogleBilling", "0")
            LogUtil.d("IS_GOOGLE_BILLING:0")
            // The purchase is started on the UI thread, because callers may invoke googlePay from
            // another thread. The close callback is a no-op, so purchase results only reach the
            // caller through the listener set in setGooglePayListener, if the manager reports
            // there.
            activity.runOnUiThread(Runnable {
                GooglePayManager.getInstance(activity)
                    .pay(payParam, object : OnPayDialogListener {
                        override fun onclose() {}
                    })
            })
        }
    }

    fun googlePreOrder(activity: Activity, payParam: PayParam) {
        LogUtil.d("ACME_6.2.2.5_SDK Google Pre Order")
        LogUtil.d("PayParam serverId:" + payParam.serverId)
        LogUtil.d("PayParam roleId:" + payParam.roleid)
        LogUtil.d("PayParam sdkUid:" + payParam.sdkuid)
        LogUtil.d("PayParam product:" + payParam.product)
        LogUtil.d("PayParam amount:" + payParam.amount)
        LogUtil.d("PayParam googleSku:" + payParam.googleSku)
        LogUtil.d("PayParam cpNotifyUrl:" + payParam.cpNotifyUrl)
        LogUtil.d("PayParam cText:" + payParam.ctext)
        // Same check as googlePay, but no payPreTrack event is sent and there is no "eweb" branch.
        // Every valid request goes to prePay.
        if (!payParam.checkParam()) {
            activity.toastShort("payParam is null")
            return
        }
        GooglePayManager.getInstance(activity).prePay(payParam)
    }

    fun freePurchase(activity: Activity, payParam: PayParam) {
        LogUtil.d("ACME_6.2.2.5_SDK Free Purchase")
        LogUtil.d("PayParam serverId:" + payParam.serverId)
        LogUtil.d("PayParam roleId:" + payParam.roleid)
        LogUtil.d("PayParam sdkUid:" + payParam.sdkuid)
        LogUtil.d("PayParam product:" + payParam.product)
        LogUtil.d("PayParam amount:" + payParam.amount)
        LogUtil.d("PayParam googleSku:" + payParam.googleSku)
        LogUtil.d("PayParam cpNotifyUrl:" + payParam.cpNotifyUrl)
        LogUtil.d("PayParam cText:" + payParam.ctext)
        if (!payParam.checkParam()) {
            activity.toastShort("payParam is null")
            return
        }
        // Goes to PayHandler rather than GooglePayManager, after the same parameter check.
        PayHandler.getInstance(activity).requestPurchaseInfo(payParam)
    }

    fun setGooglePayListener(activity: Activity, onGooglePayListener: OnGooglePayListener) {
        // Registers the listener on the GooglePayManager obtained the same way googlePay obtains
        // it.
        GooglePayManager.getInstance(activity).setGooglePayListener(
            onGooglePayListener
        )
    }

    fun cashBack(
        activity: Activity,
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        sdkUid: String,
        level: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK CashBack")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,serverName$serverName,roleName$roleName,level$level")
        // Every argument is passed straight into the dialog's constructor. Nothing is checked
        // here.
        CashDialog(activity, serverId, serverName, roleId, roleName, sdkUid, level)
    }

    fun track(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        level: String,
        event: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Track")
        // Unlike the other methods, the identifiers are not logged here; they go straight to
        // LaunchMonitor.
        LaunchMonitor.getInstance(activity).track(serverId,roleId,sdkUid,level,event)
    }

    fun showFbActivity(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK FBActivity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        GiftDialog(activity, serverId, roleId, sdkUid, cText)
    }

    fun onDestroy(activity: Activity) {
        LogUtil.d("ACME_6.2.2.5_SDK onDestroy")
        // Cancels the network scope first, then ends the billing connection that init opened with
        // initBillingClient.
        cancelScope()
        GooglePayManager.getInstance(activity).endConnection()
    }

    fun getCurrency(context: Context): String {
        // Returns "0" when nothing is stored.
        val currency = SpUtils.getSpValue(context, "localCurrency", "0")
        LogUtil.d("currency:$currency")
        return currency
    }

    fun isTWDCurrency(context: Context): Boolean {
        val currency = SpUtils.getSpValue(context, "localCurrency", "0")
        LogUtil.d("currency:$currency")
        // true only for the stored value "1". Both the "0" default and any other value give false.
        return "1" == currency
    }

    fun getContinentId(context: Context): String {
        // Unlike the currency getters, the default here is "1".
        val continentId = SpUtils.getSpValue(context, "continentId", "1")
        LogUtil.d("ContinentId:$continentId")
        return continentId
    }

    fun showBbs(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Show Bbs")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // The dialog opens only when isShowBBS is "1". The server, role and uid arguments are
        // logged but not passed to BbsDialog.
        val isShowBbs = SpUtils.getSpValue(activity, "isShowBBS", "0")
        LogUtil.d("isShowBBS:$isShowBbs")
        if (isShowBbs == "1") {
            activity.runOnUiThread { BbsDialog(activity) }
        } else {
            // Otherwise the no_bbs_text toast is shown, including when the flag was never stored.
            activity.toastShort(R.string.no_bbs_text)
        }
    }

    fun showBbsOnUiThread(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK Show Bbs")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // Skips the isShowBBS check that showBbs makes and always opens the dialog on the UI
        // thread.
        activity.runOnUiThread { BbsDialog(activity) }
    }

    fun showOfflineActivity(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("ACME_6.2.2.5_SDK Offline Activity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // Unlike BbsDialog, this dialog receives the server, role and uid values.
        activity.runOnUiThread { OfflineActivityDialog(activity, serverId, roleId, sdkUid) }
    }

    fun deleteAccount(activity: Activity, sdkUid: String) {
        LogUtil.d("ACME_6.2.2.5_SDK Delete Account")
        LogUtil.d("sdkUid:$sdkUid")
        // The dialog is built on the calling thread, so callers on a background thread must switch
        // threads themselves.
        DeleteAccountTipsDialog(activity, sdkUid)
    }

    fun onResume(activity: Activity) {
        LogUtil.d("ACME_6.2.2.5_SDK onResume")
        // Each resume dismisses the splash view for this activity.
        SplashView.dismiss(activity)
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        LogUtil.d("ACME_6.2.2.5_SDK onActivityResult")
        // Both providers receive every result, so each must ignore request codes that aren't its
        // own.
        FacebookManager.onActivityResult(requestCode, resultCode, data)
        GoogleServiceManager.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }
}
