/*
 * Outcome of a Facebook share; FbShareCallback only logs it.
 */
package com.zalbezo.gp.facebook

interface OnFacebookShareListener {
    fun onSuccess()
    fun onError(error: String)
    fun onCancel()
}
