/*
 * Shows a payment web page for the current server, role and user, built from intent extras, and
 * routes the links the page opens. onCreate must run initWebView before initCloseButton, because
 * initCloseButton uses the views that initWebView looks up. Payment-app schemes go to external
 * apps, sms: links go to an SMS composer, and one payment host is reloaded with a Referer header.
 * The page can close the activity through the JavaScript bridge, the close button does the same
 * with a debounce, and Back steps through the WebView history first.
 */
package com.zalbezo.gp.googlepay.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.LogUtil
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class MorePayActivity : Activity() {
    lateinit var mWebView: WebView
    lateinit var mCloseIv: ImageView
    lateinit var mWebPb: ProgressBar

    /**
     * Filled from intent extras in initWebView and then placed into the page URL's query string.
     */
    var roleId = ""
    var serverId = ""
    var sdkUid = ""
    var cText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more_pay)
        initWebView()
        initEmpty()
        initCloseButton()
    }

    fun initEmpty() {

    }

    fun initWebView() {
        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null", not an empty string.
        serverId = intent.getStringExtra("serverId").toString()
        roleId = intent.getStringExtra("roleId").toString()
        sdkUid = intent.getStringExtra("sdkUid").toString()
        cText = intent.getStringExtra("cText").toString()

        mWebView = findViewById<WebView>(R.id.web)
        mCloseIv = findViewById<ImageView>(R.id.iv_close)
        mWebPb = findViewById<ProgressBar>(R.id.web_progress)

        // Remote debugging of the page is on only when the app build is debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        val webSetting = mWebView.settings
        webSetting.allowFileAccess = false
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true
        // With no cache, every load fetches the page again from the network.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.setSupportZoom(true)
        webSetting.javaScriptEnabled = true
        // Exposes JsBridge to page scripts as window.ncp; scripts can call only the methods marked
        // @JavascriptInterface.
        mWebView.addJavascriptInterface(JsBridge(), "ncp")

        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The bar is shown for every intercepted URL, including those handed to other
                // apps, and only onPageFinished hides it again.
                mWebPb.visible()
                // The WebView cannot open these app schemes, so they are handed to an external
                // app. Returning true keeps the WebView from loading them. If no app handles the
                // scheme, a toast says so and the page reloads, so that another way can be chosen.
                return if (url!!.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:")) {
                    try {
                        LogUtil.d("启动微信客户端-------")
                        this@MorePayActivity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        toastShort("请检查是否安装客户端")
                        mWebView.reload()
                    }
                    true
                } else if (url.startsWith("sms:")) {

                    // The WebView does not load sms: links; sendSmsFrom turns them into a compose
                    // intent instead.
                    sendSmsFrom(url)
                    true
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // This host is loaded again with a Referer header added, and returning true
                    // cancels the original load, which had no such header.
                    val header = HashMap<String, String>()
                    header["Referer"] = "http://webshop.merchant.example"
                    view!!.loadUrl(url, header)
                    true
                } else {
                    LogUtil.d("http-------")
                    // The default returns false, so the WebView loads the URL itself.
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                toastShort(getString(R.string.network_error_text))
                super.onReceivedError(view, request, error)

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mWebPb.visible()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                mWebPb.gone()
                // Turns automatic image loading on once a page finishes if it was off; the check
                // avoids writing the setting again on every page.
                if (!mWebView.settings.loadsImagesAutomatically) {
                    mWebView.settings.loadsImagesAutomatically = true
                }
                super.onPageFinished(view, url)
            }


        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mWebPb.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }


        }

        // Each user value is URL-encoded so that characters like & or = cannot break the query.
        // The game ID from resources is inserted as it is, and ctype is always 1.
        val jumpUrl =
            "https://mpay.shop.example/index.php/Home/Index/index?gameid=${getString(R.string.zalbezo_id)}&serverid=${Uri.encode(serverId)}&uid=${Uri.encode(sdkUid)}&roleid=${Uri.encode(roleId)}&ctype=1&Ctext=${Uri.encode(cText)}"
        LogUtil.d("morePay url:$jumpUrl")

        mWebView.loadUrl(jumpUrl)
    }

    fun initCloseButton() {
        // Taps that come within 800 ms of the last accepted one are ignored.
        mCloseIv.setOnClickListener(CloseClickListener(mCloseIv, 800L, this))
    }

    /**
     * Example: "sms:12345?body=Hi%20there" splits on : and ? into sms, 12345 and body=Hi%20there,
     * so the number is 12345, and the text after body= decodes to "Hi there" and is set as
     * sms_body. Because the URL starts with sms:, the split always has a second part. That part is
     * empty for a bare "sms:", which gives an smsto: target with no number.
     */
    fun sendSmsFrom(
        uriString: String,
    ) {
        val smsToUri = Intent(Intent.ACTION_SENDTO)
        //截取电话号码
        val uriParts = uriString.split(Regex("[:?]")).asIterable()
        val phoneNumber = uriParts.elementAt(1)
        if (!TextUtils.isEmpty(phoneNumber)) {
            smsToUri.data = Uri.parse("smsto:$phoneNumber")
        } else {
            smsToUri.data = Uri.parse("smsto:")
        }
        // Only the text between the first body= and any later one is used, so parameters that
        // follow body= stay in the message. If decoding fails, the raw text is kept.
        if (uriString.contains("body=")) {
            val bodyParts = uriString.split("body=").asIterable()
            var smsBody = bodyParts.elementAt(1)
            try {
                smsBody = URLDecoder.decode(smsBody, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            if (!TextUtils.isEmpty(smsBody)) {
                smsToUri.putExtra("sms_body", smsBody)
            }
        }
        // Checks for a handling app first, since startActivity throws ActivityNotFoundException
        // when no app can handle the intent.
        if (smsToUri.resolveActivity(this@MorePayActivity.packageManager) != null) {
            startActivity(smsToUri)
        } else {
            toastShort("No SMS app found.")
        }
    }

    /**
     * An inner class, so closeJs can finish this activity and reach its WebView.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun closeJs() {
            LogUtil.d("MorePayActivity closeJs")
            // Called from the WebView's JavaScript thread; the WebView is torn down on the main thread.
            this@MorePayActivity.finish()
            runOnUiThread {
                mWebView.reload()
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }
    }

    /**
     * While the WebView has history, Back goes to the previous page with caching kept off. Only on
     * the first page does Back fall through to the default handling, which closes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                mWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Destroys the WebView to free its resources before the activity itself is torn down.
     */
    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }
}
