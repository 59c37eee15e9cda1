/*
 * Outcome of the Facebook SDK login: the LoginResult, an error text, or cancel.
 */
package com.zalbezo.gp.facebook

import com.facebook.login.LoginResult

interface OnFacebookLoginListener {
    fun onSuccess(result: LoginResult)
    fun onError(error: String)
    fun onCancel()
}
