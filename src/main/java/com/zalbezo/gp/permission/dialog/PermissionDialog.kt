/*
 * Shows a fullscreen dialog that cannot be cancelled as soon as it is constructed, and on a tap of
 * next_rl leads into a runtime request for the given permissions. The init block runs initWindow
 * first, which sets the content, finds nextLayout and shows the dialog. Then initKeyListener, then
 * initClickListener, which needs that nextLayout. Pressing Back opens an ExitGameDialog over it.
 * requestPermissions forwards PermissionHelper's result to the caller's listener and dismisses
 * this dialog only on success, so after a failure it stays on screen.
 */
package com.zalbezo.gp.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.permission2.PermissionHelper
import com.zalbezo.gp.utils.LogUtil

class PermissionDialog(private val activity: Activity,private val permissionListener : OnPermissionListener,private val permissions: Array<String>) {

    private val dialog = Dialog(activity,R.style.CommonDialogStyle)
    /**
     * Built together with this dialog, so its own views and listeners are ready here; it is shown
     * only from the Back key handler.
     */
    private val exitDialog = ExitGameDialog(activity)

    private lateinit var nextLayout : RelativeLayout

    fun getDialog() = dialog
    fun getPermissionListener() = permissionListener

    init {
        initWindow()
        initKeyListener()
        initClickListener()
    }

    fun initWindow(){
        dialog.window!!.apply {
            //window param
            attributes.windowAnimations = R.style.DialogAnimation
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            //dialog param
            dialog.let {
                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setContentView(R.layout.dialog_permission_start)
                it.setCancelable(false)
            }

            // Clearing the decor padding and the window background lets the layout fill the window
            // instead of sitting inside the default dialog frame.
            decorView.setPadding(0, 0, 0, 0)
            setGravity(Gravity.CENTER)
            setBackgroundDrawable(null)
            // 全屏
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Hides the status and navigation bars; IMMERSIVE_STICKY brings them back only briefly
            // after a swipe.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            // 全面屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lp = attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                attributes = lp
            }

            nextLayout = dialog.findViewById(R.id.next_rl)
            // Showing happens during construction, so creating a PermissionDialog is enough to put
            // it on screen.
            dialog.show()
        }
    }


    fun initKeyListener(){
        // Back events with repeatCount 0, not auto-repeats while the key is held, show the exit
        // dialog. Returning false leaves the event unconsumed, and setCancelable(false) keeps this
        // dialog open anyway.
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent!= null && keyEvent.repeatCount == 0){
                exitDialog.show()
            }
            false
        }
    }


    fun initClickListener(){
        // The listener receives this wrapper, which exposes getDialog, getPermissionListener and
        // startRequest.
        nextLayout.setOnClickListener(NextClickListener(nextLayout,800L,this))
    }


    fun startRequest(){
        requestPermissions()
    }

    fun requestPermissions(){
        // On success the caller is notified first and then the dialog is dismissed; on failure the
        // caller is only notified and the dialog stays up.
        PermissionHelper.requestPermission(activity,permissions,object : OnPermissionListener{
            override fun onSuccess() {
                getPermissionListener().onSuccess()
                getDialog().dismiss()
                LogUtil.d("PermissionDialog Dismiss")
            }

            override fun onFail() {
                getPermissionListener().onFail()
            }
        })
    }

}
