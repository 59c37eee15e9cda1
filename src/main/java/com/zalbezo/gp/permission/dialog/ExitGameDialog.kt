/*
 * Wraps a titleless dialog that cannot be cancelled and shows the exit-game layout, handing taps
 * on its two text views to separate listener objects. The init block must run initView before
 * initListeners, because the listeners attach to positiveTv and negativeTv, and those only exist
 * once the content view is set and looked up.
 */
package com.zalbezo.gp.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R

class ExitGameDialog(private val activity : Activity) {

    private val dialog = Dialog(activity, R.style.CommonDialogStyle)

    private lateinit var positiveTv : TextView
    private lateinit var negativeTv : TextView

    init {
        initView()
        initListeners()
    }



    /**
     * Exposes the host Activity to code that holds this wrapper, such as the listeners given it in
     * initListeners.
     */
    fun getActivity() = activity

    fun initView() {
        dialog.window!!.apply {

            //window param
            attributes.windowAnimations = R.style.DialogAnimation
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            //dialog param
            dialog.let {
                // requestWindowFeature has to be called before setContentView, or Android throws
                // when the feature is requested after content is added.
                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setContentView(R.layout.dialog_exit_game)
                // Not cancelable, so Back and outside taps do not close it; it stays up until
                // dismiss() is called.
                it.setCancelable(false)
            }

            positiveTv = dialog.findViewById(R.id.tv_pos)
            negativeTv = dialog.findViewById(R.id.tv_neg)
        }
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    //listener
    fun initListeners(){
        // Each listener receives its view, 800L and this wrapper; what a tap does is decided
        // inside those classes.
        positiveTv.setOnClickListener(PositiveClickListener(positiveTv,800L,this))
        negativeTv.setOnClickListener(NegativeClickListener(negativeTv,800L,this))
    }

}
