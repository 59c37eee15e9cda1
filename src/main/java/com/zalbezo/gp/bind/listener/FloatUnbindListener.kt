/*
 * A two-way answer, confirm or cancel; the implementer decides what each one does.
 */
package com.zalbezo.gp.bind.listener

interface FloatUnbindListener {
    fun onConfirm()

    fun onCancel()
}
