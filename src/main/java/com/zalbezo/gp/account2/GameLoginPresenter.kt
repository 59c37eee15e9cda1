/*
 * Opens customer service by obtaining a token through AccountServiceImpl and then starting
 * IMActivity with the ids and that token. The presenter acts as both the login and the register
 * callback, so the ids are stored in fields first and read back by later callbacks. When the user
 * id is "0", it first registers a random numeric account, and the register success callback swaps
 * in the returned uid before requesting the token. Error texts are shown as short toasts.
 */
package com.zalbezo.gp.account2

import android.app.Activity
import android.content.Intent
import com.zalbezo.gp.account.impl.AccountService
import com.zalbezo.gp.account.impl.AccountServiceImpl
import com.zalbezo.gp.account.callback.LoginCallback
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.register.contract.callback.RegisterCallback
import com.zalbezo.gp.utils.LogUtil
import java.security.SecureRandom

/**
 * 登录Presenter对象
 */
class GameLoginPresenter(val activity: Activity) : LoginCallback, RegisterCallback {

    private var accountService: AccountService = AccountServiceImpl()

    /**
     * These three fields are set by openCustomerService before any request, and onTokenReceived
     * and bindUserId read them, so those callbacks depend on openCustomerService having run first.
     */
    private lateinit var serverId: String

    private lateinit var roleId: String

    private lateinit var sdkUid: String

    /**
     * 开始登录并请求CustomerToken
     * @param serverId String
     * @param roleId String
     * @param sdkUid String
     */
    fun openCustomerService(serverId: String, roleId: String, sdkUid: String) {
        this.serverId = serverId
        this.roleId = roleId
        this.sdkUid = sdkUid
        // "0" marks the case with no SDK user, which leads to registering an account first.
        if (sdkUid == "0") {
            // 没有SDK用户时先用随机账号和密码注册
            val randomUsername = ((1 + Math.random() * 9) * 1000000).toInt()
            // Same formula scaled by 100000, giving a six-digit password in 100000..999999.
            val randomPassword = ((1 + SecureRandom().nextDouble() * 9) * 100000).toInt()
            accountService.eyouRegister(
                activity,
                randomUsername.toString(),
                randomPassword.toString(),
                "",
                this
            )
        } else {
            accountService.requestCustomerToken(activity, serverId, roleId, sdkUid, this)
        }
    }

    /**
     * 获取到Token的回调
     * @param token String
     */
    override fun onTokenReceived(token: String) {
        LogUtil.d("onGetTokenSuccess token:${token}")
        val intent = Intent(activity, IMActivity::class.java)
        intent.putExtra("roleId", roleId)
        intent.putExtra("serverId", serverId)
        intent.putExtra("sdkUid", sdkUid)
        intent.putExtra("token", token)
        activity.startActivity(intent)
    }

    /**
     * 注册成功的回调
     * @param userId String
     */
    override fun bindUserId(userId: String) {
        // Keeps the registered uid so the IMActivity intent carries it instead of "0".
        this.sdkUid = userId
        accountService.requestCustomerToken(activity, serverId, roleId, userId, this)
    }

    /**
     * 错误返回
     * @param error String
     */
    override fun onError(error: String) {
        // Shows both localized messages and raw server codes coming from the service.
        toastShort(activity,error)
    }

    /**
     * 登录开始回调
     */
    override fun onLoginStart() {
    }

    /**
     * 登录结束回调
     */
    override fun onLoginFinish() {
    }

    /**
     * 登录失败回调
     */
    override fun onLoginFailed() {
    }

    /** A new presenter each call, so none outlives the activity it was made for. */
    companion object Holder {
        fun getInstance(activity: Activity) = GameLoginPresenter(activity)
    }
}
