/*
 * Google payment outcome without any detail: onSuccess or onFaile.
 */
package com.zalbezo.gp.listener

interface OnGooglePayListener {
    fun onSuccess()

    fun onFaile()
}
