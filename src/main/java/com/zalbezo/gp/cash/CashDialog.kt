/*
 * Shows a full-screen dialog that the user cannot cancel, with a WebView that loads a cashback
 * page. The player's server, role, uid, device and attribution ids go into the query string as
 * Base64-encoded JSON. The constructor runs setupDialog, then bindKeyListener, then onShown.
 * setupDialog must come first because it assigns the lateinit webView that the key listener and
 * the JavaScript bridge use. The dialog closes on Back once the page has no history left, or when
 * the page calls closeJs through the bridge registered as "android". Both paths dismiss the dialog
 * and destroy the WebView.
 */
package com.zalbezo.gp.cash

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import org.json.JSONObject

class CashDialog(
    private var activity: Activity,
    private var serverId: String,
    private var serverName: String,
    private var roleId: String,
    private var roleName: String,
    private var sdkUid: String,
    private var level: String
) {
    /**
     * Created when the object is constructed, so the dialog already exists when init calls
     * setupDialog.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)

    /**
     * Assigned only after dialog.show() in setupDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    /**
     * Holds the language query fragment, starting with "&". It is appended after the encoded
     * payload and reused in the debug log line.
     */
    private var languageParam = ""

    init {
        setupDialog()
        bindKeyListener()
        onShown()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_cash)
        // Back and outside touches do not cancel the dialog, so closing is left to the key
        // listener and closeJs.
        dialog.setCancelable(false)
        val params = dialog.window!!.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = params
        // On KitKat and newer, IMMERSIVE_STICKY lets the bars show briefly on a swipe and then
        // hide again. Older versions lack that flag, so LOW_PROFILE is used instead.
        val uiFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN

        dialog.window!!.decorView.systemUiVisibility = uiFlags
        dialog.show()
        webView = dialog.findViewById(R.id.web)
        // Remote debugging of the page is on only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        webView.requestFocusFromTouch()
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = CashChromeClient()

        val settings = webView.settings
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // LOAD_NO_CACHE makes each load fetch from the network rather than from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL


        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.javaScriptEnabled = true
        // The page reaches this object as window.android, and that is how it calls closeJs.
        webView.addJavascriptInterface(JsBridge(), "android")
        val json = JSONObject()
        json.put("game", activity.packageName)
        json.put("gameid", activity.getString(R.string.zalbezo_id))
        json.put("secret", activity.getString(R.string.zalbezo_client_secret))
        json.put("serverid", serverId)
        json.put("uid", sdkUid)
        json.put("server", serverName)
        json.put("roleid", roleId)
        json.put("role", roleName)
        // The template turns a null id into the text "null", so the deviceid key is still present.
        json.put("deviceid", "${DeviceUtils.getAndroidId(activity)}")
        json.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity))
        json.put("level", level)
        // OS is sent as the number 1, not as a string.
        json.put("OS", 1)
        // Only a currency code of exactly "TWD" gives "&language=zh-tw"; "USD", for example, gives
        // "&language=en-US".
        languageParam = if (activity.getString(R.string.currency_code) == "TWD") {
            "&language=zh-tw"
        } else {
            "&language=en-US"
        }
        // The JSON text is converted to UTF-8 bytes, Base64-encoded, and sent as the secret
        // parameter.
        val base64 = Base64.encode(json.toString().toByteArray())
        val url = "https://activity.example/cashback/?secret=$base64$languageParam"
        // Only the part before "?" plus the language fragment is logged, so the encoded payload
        // never reaches the log.
        LogUtil.d("cash url:${url.substringBefore("?")}$languageParam")
        webView.loadUrl(url)
    }

    fun bindKeyListener() {
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // On key release, Back first walks the page history. Once no history is left, the
                // dialog closes. Returning false leaves the event unconsumed.
                if (event != null && event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                    // canGoBack checks this WebView's own history, so each press steps back one
                    // page opened inside it.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        if (event.action == KeyEvent.ACTION_UP) {
                            dialog.dismiss()
                            webView.destroy()
                        }
                    }
                }
            }
            // Because the dialog is not cancelable, the default handling that runs after this
            // false does not close it.
            return@setOnKeyListener false
        }
    }

    fun onShown() {

    }


    class CashChromeClient : WebChromeClient()

    /**
     * An inner class, so its method can reach the outer dialog and webView. JavascriptInterface
     * methods run on a WebView thread, not the UI thread, which is why the work is posted with
     * runOnUiThread.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun closeJs() {
            activity.runOnUiThread {
                LogUtil.d("CashDialog closeJs")
                dialog.dismiss()
                webView.reload()
                webView.removeAllViews()
                webView.destroy()
            }
        }
    }

}
