/*
 * Registration contract: RegisterPresenterImpl checks the input, calls the server and reports
 * through RegisterCallback.
 */
package com.zalbezo.gp.register

import android.app.Activity
import com.zalbezo.gp.ui.register.contract.RegisterCallback

/**
 * Implemented by RegisterPresenterImpl, which posts through EyouRepository.registerForEyou.
 */
interface RegisterPresenter {
    fun register(activity: Activity, username: String, pwd: String, email: String, onRequestRegisterListener: RegisterCallback)
}
