/*
 * Shows a full-screen, non-cancelable dialog that loads a terms page in a WebView, with a progress
 * bar that follows the load. Construction runs three steps in a fixed order: initDialog shows the
 * dialog, assigns the lateinit views, configures the WebView and starts the load; then the
 * back-key and close-button listeners are bound. The back key steps back through the page history,
 * and closes the dialog only when there is no history left. The close button goes through
 * CloseClickListener, which ignores rapid repeat clicks before tearing down the WebView and
 * dismissing.
 */
package com.zalbezo.gp.payback.dialog

import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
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
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

class ServiceAgreementDialog(private val activity: Activity, private val language: String) {

    /**
     * Created in the constructor with the common dialog style; every view used below is looked up
     * from this dialog's content layout.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var webView: WebView
    private lateinit var webProgress: ProgressBar
    private lateinit var closeButton: ImageView

    /**
     * Stays empty until initDialog picks the URL from language.
     */
    private var termsUrl = ""

    /**
     * initDialog must run first because it assigns the lateinit views; binding the close listener
     * before it would throw UninitializedPropertyAccessException.
     */
    init {
        initDialog()
        bindKeyListener()
        bindCloseListener()
    }

    /**
     * Holds the owning dialog so it can reach its private webView and dialog; the nested class may
     * read those private members.
     */
    class CloseClickListener(private val view: View, private val delay: Long, private val owner: ServiceAgreementDialog) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()

            // ignore repeated clicks within the delay, except on checkable views
            if (currentClickTime - view.getLastClickTime() > delay || view is Checkable) {
                // The time is stored only when a click is accepted. With delay 800, clicks at 0,
                // 500 and 900 ms act at 0 and 900; the click at 500 is dropped.
                view.setLastClickTime(currentClickTime)
                owner.webView.reload()
                owner.webView.removeAllViews()
                owner.webView.destroy()
                owner.dialog.dismiss()
            }
        }

    }

    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // requestWindowFeature has to come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pay_back_service_agreement)
        // With cancel disabled, neither back nor an outside touch closes the dialog on its own;
        // only the key listener and close button dismiss it.
        dialog.setCancelable(false)
        // hide bottom tab bar and title bar hide
        dialog.window!!.attributes.let { layoutParams ->
            layoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            dialog.window!!.attributes = layoutParams
        }
        // IMMERSIVE_STICKY exists from KitKat (API 19) on; older versions fall back to
        // LOW_PROFILE.
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY )
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
        dialog.window!!.decorView.systemUiVisibility = uiOptions
        dialog.show()

        webView = dialog.findViewById<WebView>(R.id.web)
        closeButton = dialog.findViewById<ImageView>(R.id.iv_close)
        webProgress = dialog.findViewById<ProgressBar>(R.id.web_progress)
        // Remote WebView debugging is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        var webSet = webView.settings

        webSet.allowFileAccess = true
        webSet.domStorageEnabled = true
        webSet.databaseEnabled = true
        // Each load goes to the network, so the terms page is never served from the cache.
        webSet.cacheMode = WebSettings.LOAD_NO_CACHE
        // 自适应屏幕
        webSet.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        // Wide viewport with overview mode lays the page out at its own viewport width and zooms
        // out to fit the dialog.
        webSet.useWideViewPort = true

        webSet.loadWithOverviewMode = true

        webSet.setSupportZoom(true)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                webProgress.gone()
                // Makes sure images are allowed once the page has finished, in case the setting is
                // off.
                if (!webView.settings.loadsImagesAutomatically) {
                    webView.settings.loadsImagesAutomatically = true
                }
                super.onPageFinished(view, url)
            }

            // This callback can fire for sub-resources as well as the main page, so one load may
            // show more than one toast.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                activity.toastShort(activity.getString(R.string.network_error_text))
                super.onReceivedError(view, request, error)
            }


            override fun onPageStarted(view: WebView?, url: String?,  favicon: Bitmap?) {
                webProgress.visible()
                super.onPageStarted(view, url,  favicon)
            }

            // Returning the default lets the WebView follow the link itself; the progress bar is
            // shown again for the new page.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                webProgress.visible()
                return super.shouldOverrideUrlLoading(view, url)
            }

        }

        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100 and drives the bar directly.
                webProgress.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }
        // Only the exact value "zh" picks the region=tw page; anything else, "zh-CN" included,
        // gets region=en.
        if (language == "zh") {
            termsUrl = "https://www.sdk-host.example/home/sdk/regTerms?region=tw"
        } else {
            termsUrl = "https://www.sdk-host.example/home/sdk/regTerms?region=en"
        }
        LogUtil.d("payBackTerms url:$termsUrl")

        webView.loadUrl(termsUrl)
    }


    /**
     * 监听返回键
     */
    private fun bindKeyListener(){
        dialog.setOnKeyListener { _, keyCode, event->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                if (webView.canGoBack()) {
                    // One press steps back once, on key-up.
                    if (event.action == KeyEvent.ACTION_UP) {
                        webView.goBack()
                    }
                } else {
                    // With no history left, key-up closes the dialog and frees the WebView.
                    if (event.action == KeyEvent.ACTION_UP) {
                        dialog.dismiss()
                        webView.destroy()
                    }
                }
                // The event is never consumed; since the dialog is non-cancelable, the system does
                // not close it either.
                return@setOnKeyListener false
            }
            false
        }
    }

    private fun bindCloseListener() {
        // Clicks on the close button less than 800 ms apart are ignored.
        closeButton.setOnClickListener(CloseClickListener(closeButton, 800L, this))
    }


}
