/*
 * Reports the upgrade check: details of an available version, or a failure message.
 */
package com.zalbezo.gp.callback2

interface UpGradeCallback {
    /**
     * 升级成功，有新版本
     */
    fun onUpGradeAvailable(upgradeDesc: String, isUpdate: String, urlBuildId: String)

    /**
     * 请求异常，没有取得升级信息
     */
    fun onUpGradeFailed(msg: String)
}
