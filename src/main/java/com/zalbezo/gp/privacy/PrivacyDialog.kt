/*
 * Shows a non-cancelable dialog that holds a WebView and loads either a terms-of-service page or a
 * privacy-policy page. The constructor builds and shows the dialog at once, then attaches the
 * back-key and close-button handlers. The page's region comes from the currency_code string
 * resource. While a page loads, the WebView client shows and hides a progress bar and the chrome
 * client sets its value. The dialog can be closed in two ways: by pressing back when the WebView
 * has no history, or by tapping the close icon; both dismiss the dialog and destroy the WebView.
 */
package com.zalbezo.gp.privacy

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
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

/**
 * The type argument chooses the page: only "service" and "privacy" are recognised. The activity
 * hosts the dialog and supplies the string resources.
 */
class PrivacyDialog(private val activity:Activity,private val type:String) {

    private val dialog: Dialog
    /**
     * Stays empty unless type is exactly "service" or "privacy".
     */
    private var url = ""
    lateinit var webView: WebView
    lateinit var closeIv: ImageView
    lateinit var progressBar: ProgressBar

    init {
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        // Must run first, because it assigns the lateinit views that the key listener and the
        // close button use.
        initViews()
        initKeyListener()
        initCloseButton()
    }

    private fun initViews() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCancelable(false)
        dialog.show()
        webView = dialog.findViewById(R.id.web)
        closeIv = dialog.findViewById(R.id.iv_close)
        progressBar = dialog.findViewById(R.id.web_progress)

        // Remote WebView debugging is turned on only when the app is built with FLAG_DEBUGGABLE.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        webView.requestFocusFromTouch()

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // A toast appears for every failed resource request, not only for the main page,
                // so one broken page can show several toasts.
                activity.toastShort(activity.getString(R.string.network_error_text))
                super.onReceivedError(view, request, error)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.gone()
                // Images are switched on only if something has turned them off; if they are
                // already on, nothing changes.
                if (!webView.settings.loadsImagesAutomatically) {
                    webView.settings.loadsImagesAutomatically = true
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visible()
                super.onPageStarted(view, url, favicon)
            }

            // Returning true after the explicit load keeps every link inside this WebView instead
            // of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                progressBar.visible()
                view!!.loadUrl(url!!)
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        val webSettings = webView.settings
        webSettings.setAllowFileAccess(true)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)

        //支持js,JavascriptInterface
        webSettings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(), "android")
        // For example, currency_code "TWD" with type "privacy" gives the privacy-policy URL with
        // region=tw. Any other currency gives the region=en URL of the same kind.
        if (activity.getString(R.string.currency_code) == "TWD") {
            if (type == "service"){
                url = "https://www.gameportal.example/home/sdk/regTerms?region=tw"
                LogUtil.d("services url:$url")
            }else if (type == "privacy"){
                url = "https://www.gameportal.example/home/sdk/privacyPolicy?region=tw"
                LogUtil.d("privacy url:$url")
            }
        } else {
            if (type == "service"){
                url = "https://www.gameportal.example/home/sdk/regTerms?region=en"
                LogUtil.d("services url:$url")
            }else if (type == "privacy"){
                url = "https://www.gameportal.example/home/sdk/privacyPolicy?region=en"
                LogUtil.d("privacy url:$url")
            }
        }
        webView.loadUrl(url)
    }

    private inner class JsBridge {

    }

    private fun initKeyListener() {
        // repeatCount 0 ignores auto-repeated presses. Acting only on ACTION_UP keeps a single
        // press from going back or closing twice. Returning false leaves the event unconsumed.
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                // Back first steps through the WebView history. Because the dialog is not
                // cancelable, the default back handling will not close it, so this branch is the
                // only way back can dismiss it.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    if (event.action == KeyEvent.ACTION_UP) {
                        dialog.dismiss()
                        webView.destroy()
                    }
                }
            }
            false
        }
    }

    private fun initCloseButton() {
        closeIv.setOnClickListener { v ->
            onCloseClick(
                v
            )
        }
    }

    /**
     * Runs only from the close icon. After this, the WebView cannot be used again, so the class
     * holds no reusable dialog.
     */
    private fun onCloseClick(view: View) {
        // Tear down the WebView before closing the dialog
        webView.reload()
        webView.removeAllViews()
        webView.destroy()
        dialog.dismiss()
    }

}
