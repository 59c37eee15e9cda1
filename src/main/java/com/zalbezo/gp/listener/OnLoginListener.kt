/*
 * Login outcome: the user id, or the failure text.
 */
package com.zalbezo.gp.listener

interface OnLoginListener {
    fun onLoginSuccessful(uid: String)

    fun onLoginFailed(error: String)
}
