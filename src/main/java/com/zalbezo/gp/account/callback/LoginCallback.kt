/*
 * Receives either a token or a bare failure with no reason.
 */
package com.zalbezo.gp.account.callback

/**
 * Result of AccountService.requestCustomerToken.
 */
interface LoginCallback {
    fun onTokenReceived(token: String)

    fun onLoginFailed()
}
