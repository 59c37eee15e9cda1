/*
 * Shows a full-screen dialog that the user cannot cancel. It hosts a WebView that loads a
 * countdown page and passes the game id to it as a Base64-encoded JSON query parameter. All the
 * work starts in the constructor, which creates the Dialog and calls setupDialog; that method
 * configures the window, shows it, then sets up the WebView and loads the page. The page answers
 * through a JavaScript bridge named "android": its two close methods dismiss the dialog and
 * destroy the WebView on the UI thread, and showNotice opens a BbsDialog.
 */
package com.zalbezo.gp.countdown

import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.os.Build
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
import com.zalbezo.gp.bbs.BbsDialog
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import org.json.JSONObject

/**
 * The activity is kept for resources, for posting work to the UI thread and as the parent of the
 * dialog opened from the page.
 */
class CountdownDialog(private var activity: Activity) {
    private var dialog: Dialog
    private lateinit var webView: WebView

    /**
     * setupDialog must run first because it assigns the lateinit webView that the bridge methods
     * later use.
     */
    init {
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        setupDialog()
        initListeners()
        initData()
    }

    fun setupDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // requestWindowFeature has to come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_countdown)
        dialog.setCancelable(false)
        dialog.window!!.apply {
            val params = attributes
            // Window attributes ask for the navigation and status bars to stay hidden while the
            // dialog is up.
            params.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            attributes = params
            // full screen
            val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
            decorView.systemUiVisibility = flag
        }
        // The dialog is visible before the page starts loading.
        dialog.show()

        webView = dialog.findViewById(R.id.web)
        // Remote WebView debugging is switched on only for debuggable builds; the setting is
        // static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent))
        webView.setBackgroundResource(R.color.transparent)
        webView.requestFocusFromTouch()
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = CountdownChromeClient()
        val webSettings = webView.settings
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // With LOAD_NO_CACHE, every load of the countdown page fetches it again.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.javaScriptEnabled = true

        // The page reaches these methods as window.android.closeJs(), closeWindow() and
        // showNotice(); only methods annotated with @JavascriptInterface are exposed.
        webView.addJavascriptInterface(CountdownJsBridge(), "android")
        // the game id is passed to the page as Base64-encoded JSON
        val json = JSONObject()
        json.put("gameid", activity.getString(R.string.zalbezo_id))
        // Kotlin's toByteArray uses UTF-8, so for example {"gameid":"42"} turns into those bytes
        // before encoding.
        val secretBytes = json.toString().toByteArray()
        val url = "https://www.sdk-host.example/v2/sdk/countdown/?secret=${Base64.encode(secretBytes)}"
        LogUtil.d("Game countdown url:$url")
        webView.loadUrl(url)
    }

    fun initListeners() {
    }

    fun initData() {
    }

    class CountdownChromeClient : WebChromeClient()

    /**
     * Declared inner so it can reach the enclosing activity, dialog and webView.
     */
    inner class CountdownJsBridge {
        @JavascriptInterface
        fun closeJs() {
            // The WebView calls bridge methods on its own background thread, so dialog and view
            // work is posted to the UI thread.
            activity.runOnUiThread {
                LogUtil.d("CountDownDialog closeJs")
                dialog.dismiss()
                webView.reload()
                webView.removeAllViews()
                // Once destroyed, the WebView cannot be used again, so showing the countdown again
                // needs a new CountdownDialog.
                webView.destroy()
            }
        }

        @JavascriptInterface
        fun closeWindow() {
            activity.runOnUiThread {
                LogUtil.d("CountDownDialog closeWindow")
                dialog.dismiss()
                webView.reload()
                webView.removeAllViews()
                webView.destroy()
            }
        }

        @JavascriptInterface
        fun showNotice() {
            activity.runOnUiThread {
                LogUtil.d("CountDownDialog showNotice")
                // Only constructs a BbsDialog, and this dialog stays open beneath it.
                BbsDialog(activity)
            }
        }
    }
}
