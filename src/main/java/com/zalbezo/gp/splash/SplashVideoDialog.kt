/*
 * Plays a bundled splash video in a dialog that cannot be cancelled, and closes it when the video
 * ends or fails. show() makes the window immersive and full screen and plays with no callback,
 * while showWithListener() uses a lighter window setup and reports the end to an
 * OnSplashVideoListener. Both methods pick the landscape or portrait clip from ScreenUtils, start
 * playback, and then show the dialog only if the activity is not finishing. One counter is bumped
 * by both show methods and by tryDismiss(), and tryDismiss() closes the dialog only once that
 * counter reaches three.
 */
package com.zalbezo.gp.splash

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.VideoView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnSplashVideoListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SingletonHolder

class SplashVideoDialog private constructor(private val activity: Activity) {
    private var showCount = 0
    private lateinit var mSplashVideoView: VideoView
    private lateinit var mSplashLogo: ImageView
    /**
     * Set only by showWithListener(), so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOnSplashVideoListener: OnSplashVideoListener
    private var mDialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)

    private fun setupDialog() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // This call must come before setContentView, since Android rejects window feature requests
        // once content has been set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_video)
        mDialog.setCancelable(false)

        mDialog.window!!.decorView.setPadding(0, 0, 0, 0)
        mDialog.window!!.setGravity(Gravity.CENTER)
        mDialog.window!!.setBackgroundDrawable(null)
        mDialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them only
        // briefly and does not clear these flags.
        mDialog.window!!.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN)
        // layoutInDisplayCutoutMode exists only from API 28; SHORT_EDGES lets the window extend
        // into a cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = mDialog.window!!.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            mDialog.window!!.attributes = lp
        }

        mSplashVideoView = mDialog.findViewById(R.id.vv_splash)
        mSplashLogo = mDialog.findViewById(R.id.iv_splash_logo)

        // The android.resource URI addresses the raw clip by its resource id inside this app's
        // package.
        if (ScreenUtils.isScreenChange(activity)) {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.logo_land}"))
        } else {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.logo_port}"))
        }
        // Puts the video surface above the dialog window, where a VideoView surface would
        // otherwise sit behind it.
        mSplashVideoView.setZOrderOnTop(true)
        mSplashVideoView.start()
        mSplashVideoView.setOnCompletionListener {
            mDialog.dismiss()
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not then call the completion listener.
        mSplashVideoView.setOnErrorListener { _, _, _ ->
            mSplashLogo.visibility = View.VISIBLE
            Handler().postDelayed({ mDialog.dismiss() }, 1500)
            LogUtil.d("VideoView onError ========")
            true
        }
    }

    /**
     * Same flow as setupDialog() but without the full-screen flags, system UI flags or cutout
     * mode; the listener hears onCompletion() on a normal end and 1500 ms after an error.
     */
    private fun playVideo(onSplashVideoListener: OnSplashVideoListener) {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_video)
        mDialog.setCancelable(false)

        mSplashVideoView = mDialog.findViewById(R.id.vv_splash)
        mSplashLogo = mDialog.findViewById(R.id.iv_splash_logo)

        if (ScreenUtils.isScreenChange(activity)) {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.logo_land}"))
        } else {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.logo_port}"))
        }
        mSplashVideoView.setZOrderOnTop(true)
        mSplashVideoView.start()
        mSplashVideoView.setOnCompletionListener {
            mDialog.dismiss()
            LogUtil.d("SplashView onCompletion")
            onSplashVideoListener.onCompletion()
        }
        mSplashVideoView.setOnErrorListener { _, _, _ ->
            mSplashLogo.visibility = View.VISIBLE
            Handler().postDelayed({
                mDialog.dismiss()
                LogUtil.d("SplashView onCompletion")
                onSplashVideoListener.onCompletion()
            }, 1500)
            LogUtil.d("VideoView onError ========")
            true
        }
    }

    fun show() {
        showCount++
        setupDialog()
        // Showing a dialog for a finishing activity can fail on its window token, so the show is
        // skipped even though setup and playback have already started.
        if (!activity.isFinishing) {
            mDialog.show()
        }
    }

    fun showWithListener(onSplashVideoListener: OnSplashVideoListener) {
        showCount++
        this.mOnSplashVideoListener = onSplashVideoListener
        playVideo(this.mOnSplashVideoListener)
        if (!activity.isFinishing) {
            mDialog.show()
        }
    }

    fun tryDismiss() {
        showCount++
        if (showCount >= 3) {
            LogUtil.d("SplashView dismiss")
            mDialog.dismiss()
        }
    }

    companion object SplashController : SingletonHolder<SplashVideoDialog, Activity>(::SplashVideoDialog)
}
