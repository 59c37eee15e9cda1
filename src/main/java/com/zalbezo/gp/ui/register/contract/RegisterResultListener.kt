package com.zalbezo.gp.ui.register.contract

interface RegisterResultListener {
    fun onRegisterCancel()
    fun onRegisterSuccess(userId: String)
}
