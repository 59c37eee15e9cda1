/*
 * Builds and at once shows a full-screen, non-cancelable Facebook dialog whose title and share
 * action both depend on the type string given to the constructor. The constructor fixes the order:
 * initView sets up the window, inflates the layout and finds the views, then the back-key handler
 * and the close and share click listeners are attached. As an OnFloatFbLinkListener, the instance
 * receives shareToFacebook calls and sends the URL either to a Facebook share or to opening the
 * Facebook app, again chosen by type.
 */
package com.zalbezo.gp.bind.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account.AccountBinder
import com.zalbezo.gp.account.AccountOperations
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.bind.listener.OnFloatFbLinkListener
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.widget.LoadingView

class FbShareDialog(activity: Activity, type: String) : OnFloatFbLinkListener {

    internal val dialog: Dialog
    internal val activity: Activity
    internal val presenter: AccountOperations
    private val type: String
    /**
     * The constructor's type is compared with these: "0" selects sharing and "1" selects opening
     * the app. Any other value gets the non-share title, and shareToFacebook does nothing for it.
     */
    private val typeShare = "0"
    private val typeOpenApp = "1"

    /**
     * Assigned in initView from the inflated layout, so bindClicks must run after initView or
     * these throw as uninitialized.
     */
    private lateinit var shareIv: ImageView
    private lateinit var closeIv: ImageView
    private lateinit var titleTv: TextView

    init {
        this.activity = activity
        this.type = type
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        presenter = AccountBinder()
        LoadingView(activity)
        initView()
        bindKeyListener()
        bindClicks()
    }

    private fun initView() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_float_fb)
        dialog.setCancelable(false)

        // Assigning the edited attributes back to the window is what makes the new visibility
        // flags take effect.
        val lp: WindowManager.LayoutParams = dialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN
        dialog.window!!.attributes = lp

        // IMMERSIVE_STICKY exists only from KitKat on, so older versions fall back to LOW_PROFILE,
        // which dims the bars instead.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        else
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)

        dialog.window!!.decorView.systemUiVisibility = flag

        titleTv = dialog.findViewById(R.id.tv_fb_title)
        closeIv = dialog.findViewById(R.id.iv_fb_close)
        shareIv = dialog.findViewById(R.id.iv_float_share_fb)

        // Only type "0" gets the share title; "1" and any other string get the Facebook text.
        if (type == typeShare) {
            titleTv.text = activity.getString(R.string.float_share_text)
        } else {
            titleTv.text = activity.getString(R.string.float_share_fb_text)
        }

        dialog.show()
    }

    private fun bindKeyListener() {
        dialog.setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener onKey(dialog, keyCode, event)
        }
    }

    /**
     * The dialog is non-cancelable, so default back handling would not close it. The first back
     * event closes it here, and repeatCount 0 skips repeats from a held key. Returning false
     * leaves the event unconsumed.
     */
    private fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            this.dialog.dismiss()
        }
        return false
    }

    private fun bindClicks() {
        closeIv.setOnClickListener(CloseClickListener(closeIv, 800, this))
        shareIv.setOnClickListener(ShareClickListener(shareIv, 800, this))
    }

    override fun shareToFacebook(sharePic: String, content: String, fbUrl: String) {
        // A null or empty fbUrl ends the call early for either type, so nothing is shared or
        // opened.
        if (type == typeShare) {
            if (StringUtils.isNullOrEmpty(fbUrl)) {
                return
            }
            FacebookManager.shareFacebook(activity, fbUrl, FbShareCallback())
        } else if (type == typeOpenApp) {
            if (StringUtils.isNullOrEmpty(fbUrl)) {
                return
            }
            FacebookManager.openFacebookApp(activity, fbUrl)
        }

    }

    override fun onError(error: String) {
    }

}
