/*
 * Told when the forgotten-password step is cancelled; no other result is declared.
 */
package com.zalbezo.gp.mvp.forgetpwd.listener

interface ForgetPwdResultListener {
    fun onCancel()
}
