/*
 * Shows a full-screen dialog that cannot be cancelled, holding a WebView that loads a check-in
 * page. The game id, user, server and role ids and a client string resource are put into JSON,
 * encoded as UTF-8 bytes and then Base64, and passed as one query parameter. Construction does all
 * the work: init builds and shows the dialog, then binds the back key. The page closes the dialog
 * through JsBridge, which is exposed to JavaScript as "android". The back key walks back through
 * web history before it dismisses the dialog.
 */
package com.zalbezo.gp.offline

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

import androidx.core.content.ContextCompat

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil

import org.json.JSONObject

class OfflineActivityDialog(
    private val activity: Activity, private val serverId: String,
    private val roleId: String,sdkUid: String,
) {

    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var webView: WebView
    private val userId:String=sdkUid

    init {
        setupWebDialog()
        bindKeyListener()
        onReady()
    }


    private fun setupWebDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Window features must be requested before setContentView adds content, or the request
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_offline_activity)
        dialog.setCancelable(false)
        val params = dialog.window!!.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = params
        // IMMERSIVE_STICKY exists from KitKat on and lets swiped-in bars hide again by themselves.
        // Older versions fall back to low-profile mode.
        val uiFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // hide status bar
        } else {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = uiFlags
        dialog.show()

        webView = dialog.findViewById(R.id.web)

        // Remote WebView debugging is switched on only when the app is built as debuggable.
        if ((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent))
        webView.setBackgroundResource(R.color.transparent)
        webView.requestFocusFromTouch()
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = ChromeClient()
        val settings = webView.settings
        settings.allowFileAccess = false
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.javaScriptEnabled = true
        // The page reaches the bridge as window.android. Only its @JavascriptInterface methods are
        // callable from JavaScript.
        webView.addJavascriptInterface(JsBridge(), "android")
        // Load a web page
        val json = JSONObject()
        json.put("game_id", activity.getString(R.string.zalbezo_id))
        json.put("user_id", userId)
        json.put("server_id", serverId)
        json.put("role_id", roleId)
        json.put("secret", activity.getString(R.string.zalbezo_client_secret))
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        val url = "https://activity.example/check-in/?secret=${Base64.encode(bytes)}"
        // Only the part before "?" is logged, so the encoded query is not written to the log.
        LogUtil.d("offline activity url:${url.substringBefore("?")}")
        webView.loadUrl(url)
    }

    private fun bindKeyListener() {
        // This handles only the first ACTION_UP of a back press with no repeats. It returns false
        // in every case, so the event is never marked as consumed.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    if (event.action == KeyEvent.ACTION_UP) {
                        dialog.dismiss()
                        webView.destroy()
                    }
                }
            }
            return@setOnKeyListener false
        }
    }


    private fun onReady() {

    }


    class ChromeClient : WebChromeClient()


    inner class JsBridge {
        @JavascriptInterface
        fun closeView() {
            // JavascriptInterface methods are called on a WebView thread, not the UI thread, so
            // dismissal and WebView teardown are posted to the activity's UI thread.
            activity.runOnUiThread {
                LogUtil.d("EyouOfflineActivityDialog closeView")
                dialog.dismiss()

                webView.reload()
                webView.removeAllViews()
                webView.destroy()
            }
        }

    }
}
