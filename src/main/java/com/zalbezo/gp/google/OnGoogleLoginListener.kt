/*
 * Callback contract that GoogleServiceManager uses to report a sign-in result, with the account ID
 * and email on success.
 */
package com.zalbezo.gp.google

import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

interface OnGoogleLoginListener {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun onSuccess(accId: String, email: String?)

    fun onCancel()
    fun onError(error: String)
}
