/*
 * Builds a message dialog in two phases: the Builder setters only store text, colour and
 * listeners, and create() inflates widget_common_dialog into a new CommonDialog and applies what
 * was stored. A title or button view is made visible only when its text was set, so anything left
 * unset keeps the visibility the layout gives it. Each button passes the dialog itself to its
 * stored listener.
 */
package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.zalbezo.eyousdklib.R

/**
 * A message dialog with an optional title and up to two buttons, made by [Builder].
 * A button click calls its listener with this dialog and BUTTON_POSITIVE / BUTTON_NEGATIVE;
 * the listener closes the dialog itself.
 */
class CommonDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {

    /**
     * Every create() call makes a separate dialog from the same stored values, so one Builder can
     * produce several dialogs that share the same listener objects.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        /**
         * If never set, create() assigns null to the message view, which a TextView shows as empty
         * text.
         */
        private var message: String? = null
        /**
         * Null means the message keeps the layout's text colour; a set value is an ARGB colour int
         * passed to setTextColor.
         */
        private var messageColor: Int? = null
        private var positiveText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: String? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessageColor(color: Int): Builder {
            this.messageColor = color
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            positiveText = text
            positiveListener = listener
            return this
        }

        /**
         * The resource string is looked up right away with the Builder's context, so its locale at
         * this moment decides the label.
         */
        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener): Builder =
            setPositiveButton(context.getString(textId), listener)

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            negativeText = text
            negativeListener = listener
            return this
        }

        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener): Builder =
            setNegativeButton(context.getString(textId), listener)

        fun create(): CommonDialog {
            val dialog = CommonDialog(context)
            // Sets the enter and exit animation style through the window attributes; the safe
            // calls skip this if the dialog has no window.
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.widget_common_dialog)
            // A touch outside the dialog does not cancel it, so the player has to answer through a
            // button.
            dialog.setCanceledOnTouchOutside(false)
            // All four ids must exist in widget_common_dialog; the non-null TextView type makes a
            // missing id fail here rather than later.
            val titleTv: TextView = dialog.findViewById(R.id.tv_common_dialog_title)
            val messageTv: TextView = dialog.findViewById(R.id.tv_common_dialog_message)
            val positiveTv: TextView = dialog.findViewById(R.id.tv_common_dialog_positive)
            val negativeTv: TextView = dialog.findViewById(R.id.tv_common_dialog_negative)
            // A null title leaves the title view as the layout defines it, so a titleless dialog
            // needs that view hidden by default.
            if (title != null) {
                titleTv.text = title
                titleTv.visibility = View.VISIBLE
            }
            messageTv.text = message
            messageColor?.let { messageTv.setTextColor(it) }
            // Without positive text no click listener is attached, even if one was stored, because
            // both are only ever set together by setPositiveButton.
            if (positiveText != null) {
                positiveTv.text = positiveText
                positiveTv.visibility = View.VISIBLE
                positiveTv.setOnClickListener {
                    // The listener gets the dialog and DialogInterface.BUTTON_POSITIVE (-1); the
                    // negative button sends BUTTON_NEGATIVE (-2), so one listener can serve both.
                    positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            if (negativeText != null) {
                negativeTv.text = negativeText
                negativeTv.visibility = View.VISIBLE
                negativeTv.setOnClickListener {
                    negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            }
            return dialog
        }
    }
}
