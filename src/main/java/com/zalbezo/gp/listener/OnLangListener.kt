/*
 * A single callback with no arguments, for success only.
 */
package com.zalbezo.gp.listener

interface OnLangListener {
    fun onSuccess()
}
