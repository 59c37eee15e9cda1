/*
 * Shows a full-screen, non-cancelable dialog with a WebView for a board page, and lets the page
 * call back into the app through a JavaScript bridge. Construction runs createDialog, which builds
 * and shows the dialog and then configures and loads the WebView, followed by bindKeyListener and
 * onCreate. Both lateinit fields are assigned inside createDialog, so that step must come first.
 * The back key walks the web history and, once it is empty, dismisses the dialog and destroys the
 * WebView. Page script can close the view, store a time for suppressing the dialog, or open links
 * in another app.
 */
package com.zalbezo.gp.bbs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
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
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import java.util.Calendar
import org.json.JSONObject

class BbsDialog(private var activity: Activity) {

    private lateinit var dialog: Dialog
    private lateinit var webView: WebView

    /**
     * bindKeyListener reads dialog, which only createDialog assigns, so this order cannot be
     * swapped.
     */
    init {
        createDialog()
        bindKeyListener()
        onCreate()
    }

    fun createDialog() {
        //防止dialog将虚拟按键顶上去
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        // Throws NullPointerException if the Dialog has no window.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_bbs)
        // With cancel disabled, the back key is handled only by onKey.
        dialog.setCancelable(false)
        val params = dialog.window!!.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        dialog.window!!.attributes = params
        // API 19 and above get sticky immersive mode, so bars that are swiped in hide again; older
        // versions fall back to the low-profile flag.
        val uiOptions: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
        dialog.window!!.decorView.systemUiVisibility = uiOptions
        // The dialog is shown before setupWebView, and findViewById works here because
        // setContentView already ran.
        dialog.show()
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = dialog.findViewById(R.id.web)
        webView.setBackgroundColor(
            ContextCompat.getColor(activity, android.R.color.transparent)
        ) // 设置背景
        webView.setBackgroundResource(R.color.transparent) // 设置背景
        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webView.requestFocusFromTouch()
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = BbsChromeClient()
        webView.settings.apply {
            allowFileAccess = false
            domStorageEnabled = true
            databaseEnabled = true
            // Caching is off, so each open fetches the page again.
            cacheMode = WebSettings.LOAD_NO_CACHE
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            useWideViewPort = true //设置此属性，可任意比例缩放
            loadWithOverviewMode = true //缩放至屏幕的大小
            setSupportZoom(true) //支持缩放

            javaScriptEnabled = true //支持JS

        }
        // Exposes the JsBridge methods marked @JavascriptInterface to page script as
        // window.android.
        webView.addJavascriptInterface(JsBridge(), "android")
        // These fields are serialized to JSON, Base64-encoded and sent as the secret query
        // parameter, and os is fixed at 1.
        val json = JSONObject()
        json.put("game_id", activity.getString(R.string.zalbezo_id))
        json.put("client_secret", activity.getString(R.string.zalbezo_client_secret))
        json.put("os", 1)
        json.put("aid", "")
        val defaultLang = LanContextWrapper.getLanguage(activity)
        // A stored "lang" preference overrides the language from the context.
        val lang = SpUtils.getSpValue(activity, "lang", defaultLang)
        val webUrl =
            "https://www.gamesdk.example/v2/sdk/bbs/2.0/?secret=${Base64.encode(json.toString().toByteArray())}&language=$lang"
        // 地址中含有密钥，日志中只记录语言
        LogUtil.d("bbs url language:$lang")
        webView.loadUrl(webUrl)

    }

    private fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_UP of a back press acts, so key-down events and auto-repeats
            // from a held key are ignored.
            if (event != null && event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                // 如果webView能够返回，则webView返回。
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    // 如果webView不能返回，根据情况具体处理
                    when (event.action) {
                        // The outer check already requires ACTION_UP, so this branch is always
                        // taken.
                        KeyEvent.ACTION_UP -> {
                            dialog.dismiss()
                            webView.destroy()
                        }
                    }
                }
            }
        }
        // Returns false on every path, so the key event is never marked as consumed.
        return false
    }

    fun bindKeyListener() {
        val onKeyListener: DialogInterface.OnKeyListener =
            DialogInterface.OnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                onKey(
                    dialog, keyCode, event
                )
            }
        dialog.setOnKeyListener(onKeyListener)
    }


    fun onCreate() {

    }


    /**
     * Uses WebChromeClient with no overrides.
     */
    class BbsChromeClient : WebChromeClient()

    inner class JsBridge {
        @JavascriptInterface
        fun closeView() {
            // Bridge calls arrive on a WebView background thread, so the dialog and view work is
            // posted to the UI thread.
            activity.runOnUiThread {
                LogUtil.d("EyouBBSDialog closeView")
                dialog.dismiss()
                webView.reload()
                webView.removeAllViews()
                webView.destroy()
            }
        }

        @JavascriptInterface
        fun disableToday() {
            LogUtil.d("EyouBBSDialog disableToday")
            val calendar = Calendar.getInstance()
            // Calendar is lenient by default, so hour 24 rolls over to 00:00:00 of the next day;
            // for example, a call at 15:20 stores the next midnight in epoch milliseconds.
            calendar[Calendar.HOUR_OF_DAY] = 24 //设置要弹窗的时间（小时）
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            val time = calendar.timeInMillis
            // Unlike the other two bridge methods, this write runs directly on the bridge thread.
            SpUtils.putSpValue(activity, "dayCloseTime", time)
        }


        @JavascriptInterface
        fun openLink(link: String) {
            LogUtil.d("EyouBBSDialog openLink:$link")
            activity.runOnUiThread {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                val uri = Uri.parse(link)
                intent.data = uri
                try {
                    // If no installed app can handle the link, ActivityNotFoundException is caught
                    // and printed, and nothing else happens.
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
