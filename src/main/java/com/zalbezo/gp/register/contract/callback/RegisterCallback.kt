package com.zalbezo.gp.register.contract.callback

/**
 * Progress and result of AccountService.eyouRegister.
 */
interface RegisterCallback {
    fun onLoginStart()

    fun onLoginFinish()

    fun bindUserId(userId: String)

    fun onError(error: String)
}
