/*
 * Wraps one Dialog that is built eagerly in init: the layout is inflated and its four text views
 * are looked up once, and every setter writes straight into those views. Because of that, setters
 * can be called before or after show(), and for each view the last call wins.
 */
package com.zalbezo.gp.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zalbezo.eyousdklib.R

/**
 * A reusable confirm dialog: chainable setters, then [show]. Title and negative button stay
 * hidden until set. A button click calls its listener with the button; it does not close the
 * dialog by itself.
 */
class MaterialDialog(private val activity: Activity) {

    /**
     * Private and never exposed, so show(), dismiss() and setCanceledOnTouchOutside here are the
     * only ways to control it.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val titleTv: TextView
    private val messageTv: TextView
    private val positiveTv: TextView
    private val negativeTv: TextView

    init {
        // Applied before setContentView; the safe calls skip it if the dialog has no window.
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.widget_material_dialog)
        titleTv = dialog.findViewById(R.id.tv_material_dialog_title)
        messageTv = dialog.findViewById(R.id.tv_material_dialog_message)
        positiveTv = dialog.findViewById(R.id.tv_material_dialog_positive)
        negativeTv = dialog.findViewById(R.id.tv_material_dialog_negative)
    }

    fun setTitle(title: String): MaterialDialog {
        titleTv.text = title
        titleTv.visibility = View.VISIBLE
        return this
    }

    fun setMessage(message: String): MaterialDialog {
        messageTv.text = message
        return this
    }

    /**
     * Unlike CommonDialog, touch-outside cancelling is left at the Dialog default until this is
     * called.
     */
    fun setCanceledOnTouchOutside(cancel: Boolean): MaterialDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    /**
     * Unlike setNegativeButton, the visibility is not touched, so the positive button shows as the
     * layout defines it.
     */
    fun setPositiveButton(text: String, listener: (View) -> Unit): MaterialDialog {
        positiveTv.text = text
        positiveTv.setOnClickListener(listener)
        return this
    }

    fun setNegativeButton(text: String, listener: (View) -> Unit): MaterialDialog {
        negativeTv.text = text
        negativeTv.visibility = View.VISIBLE
        negativeTv.setOnClickListener(listener)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
