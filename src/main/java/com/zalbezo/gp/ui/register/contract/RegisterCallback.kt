package com.zalbezo.gp.ui.register.contract

interface RegisterCallback {
    fun showLoading()
    fun hideLoading()
    fun onRegisterSuccess(userId: String)
    fun onRegisterFailure(error: String)
}
