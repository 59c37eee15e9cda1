/*
 * Shows the in-app customer-service chat page in a WebView and lets that page attach images and
 * call back into the app. onCreate sets up the WebView and then loads the chat page. The page URL
 * carries one encrypted query value built from intent extras. File selection has two steps:
 * onShowFileChooser stores the WebView callback and starts a system picker, and onActivityResult
 * hands the picked URIs back to that stored callback. JsBridge receives calls from the page to
 * close the screen or mark new messages.
 */
package com.zalbezo.gp.im.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

import java.net.URLEncoder

import org.json.JSONObject

/**
 * 客户模块
 * 打开IM界面
 */
class IMActivity: Activity() {

    /**
     * Raw token from the "token" extra; it is Base64-encoded before it goes into the encrypted
     * payload.
     */
    private var tokenSource = ""
    private lateinit var webView: WebView
    /**
     * Pending WebView file-chooser callbacks, set in onShowFileChooser and read in
     * onActivityResult; each is set to null after one delivery so a later picker result does not
     * reach a stale callback.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    private var fileCallbackArray: ValueCallback<Array<Uri>>? = null

    /**
     * These are filled from intent extras in loadImPage and stay empty until then.
     */
    var roleId = ""
    var serverId = ""
    var sdkUid = ""

    companion object {
        private const val FILE_CHOOSER_REQUEST_CODE = 10000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_im)
        // initWebView must run first because loadImPage uses the lateinit webView.
        initWebView()

        loadImPage()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = findViewById(R.id.web)

        // Remote debugging of the WebView is turned on only when the app is built with the
        // debuggable flag.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        val webSettings: WebSettings = webView.settings
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            // Returning true tells the WebView the app will answer filePathCallback, so it is kept
            // until onActivityResult delivers a result or null.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                fileCallbackArray = filePathCallback
                launchFileChooser()
                return true
            }
        }

        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        webSettings.javaScriptEnabled = true
        // The page's JavaScript can reach JsBridge methods as window.android.
        webView.addJavascriptInterface(JsBridge(), "android")
    }

    private fun launchFileChooser() {
        // Opens a picker for images only; the result comes back through onActivityResult with
        // FILE_CHOOSER_REQUEST_CODE.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }

        startActivityForResult(Intent.createChooser(intent, "Image Chooser"),
            FILE_CHOOSER_REQUEST_CODE)
    }

    private fun loadImPage() {
        // A missing extra gives null, and null.toString() turns it into the text "null" rather
        // than an empty string.
        roleId = intent.getStringExtra("roleId").toString()
        serverId = intent.getStringExtra("serverId").toString()
        sdkUid = intent.getStringExtra("sdkUid").toString()
        tokenSource = intent.getStringExtra("token").toString()

        val tsJson = JSONObject()
        tsJson.put("gameid", getString(R.string.zalbezo_id))
        tsJson.put("serverid", serverId)
        tsJson.put("uid", sdkUid)
        tsJson.put("roleid", roleId)
        tsJson.put("ctype", "")
        tsJson.put("Ctext", "1")
        tsJson.put("OS", "1")
        tsJson.put("token", Base64.encode(tokenSource.toByteArray()))
        LogUtil.d("Customer json:$tsJson")

        // The JSON, with its token already Base64-encoded, is encrypted. The cipher text is then
        // URL-encoded so reserved characters survive as the query value.
        val encryptedUrlStr = AESEncode().encrypt(tsJson.toString())
        // URL Encode!!!
        val encodedSecret = URLEncoder.encode(encryptedUrlStr)
        val url = "https://imserver.example/player/dist/index.html?secret=$encodedSecret"
        LogUtil.d("Customer URL:$url")

        runOnUiThread { loadUrl(url) }
    }

    private fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return
        }

        // Results for other request codes, or ones that arrive when no callback is pending, are
        // ignored.
        if (fileCallback == null && fileCallbackArray == null) {
            return
        }

        // This single URI is used only for the fileCallback path; the array path reads the intent
        // again in handleFileResult.
        val results: Uri? = if (intent != null && resultCode == RESULT_OK) {
            intent.data
        } else {
            null
        }

        if (fileCallbackArray != null) {
            handleFileResult(requestCode, resultCode, intent)
        } else {
            if (fileCallback != null) {
                fileCallback!!.onReceiveValue(results)
                fileCallback = null
            }
        }
    }

    /**
     * Builds the URI array from clipData when several items were picked. If dataString is also
     * set, it replaces that array: with two clip items plus data, the callback gets one URI. A
     * cancel or a missing intent sends null, which the WebView treats as no file chosen.
     */
    private fun handleFileResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && fileCallbackArray != null) {
            var results: Array<Uri>? = null

            if (resultCode == RESULT_OK && intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        val item: ClipData.Item = clipData.getItemAt(i)
                        item.uri
                    }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }

            fileCallbackArray!!.onReceiveValue(results)
            fileCallbackArray = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is released here because it holds native resources beyond the activity's
        // life.
        webView.removeAllViews()
        webView.destroy()
    }

    inner class JsBridge {
        @JavascriptInterface
        fun closeJs() {
            LogUtil.d("IMActivity closeJs")
            // Close the current Activity
            finish()
        }

        @JavascriptInterface
        fun smsnotify() {
            LogUtil.d("IMActivity smsnotify")
            // Mark new messages
            val activity: Activity = this@IMActivity
            // Posted to the UI thread because refreshing the floating window touches views.
            activity.runOnUiThread { markNewsAndRefresh(activity) }
        }

        private fun markNewsAndRefresh(activity: Activity) {
            // The "isNews" preference flag is set before the refresh so that updateWindow can show
            // the new-message state.
            SpUtils.putSpValue(activity, "isNews", true)
            // Refresh the floating window
            FloatLayout.getInstance(activity).updateWindow()
        }

        @JavascriptInterface
        fun closeIM() {
            LogUtil.d("IMActivity closeIM")
            // JavaScript interface calls arrive off the UI thread
            runOnUiThread {
                webView.removeAllViews()
                webView.destroy()
                finish()
            }
        }
    }
}
