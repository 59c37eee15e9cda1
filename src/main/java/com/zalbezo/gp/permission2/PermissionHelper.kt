/*
 * Requests Android runtime permissions through XXPermissions and reports the outcome as onSuccess
 * or onFail on an OnPermissionListener. PermissionCallback receives the library's result. Any
 * outcome short of a full grant calls onFail first and then shows a dialog. A plain or partial
 * denial shows a rationale dialog whose confirm button repeats the same request with a new
 * callback, so a caller may get onFail several times while the user retries. A permanent denial
 * shows a dialog that can open the system permission settings.
 */
package com.zalbezo.gp.permission2

import android.app.Activity
import android.app.AlertDialog

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.utils.LogUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * Private constructor with a lazy private instance, so only the nested PermissionCallback reaches
 * the dialogs; requestPermission is the public entry.
 */
class PermissionHelper private constructor(){

    companion object {
        /**
         * lazy is synchronized by default; the instance is created the first time a callback needs
         * a dialog.
         */
        private val instance by lazy {
            PermissionHelper()
        }

        /**
         * The one entry: asks the platform through XXPermissions and reports to listener.
         */
        fun requestPermission(activity: Activity, permissions: Array<String>, listener: OnPermissionListener) {
            // The spread operator passes the array as varargs; each result arrives in a new
            // PermissionCallback.
            XXPermissions.with(activity)
                .permission(*permissions)
                .request(PermissionCallback(listener, activity, permissions))
        }
    }

    private fun showRationaleDialog(activity: Activity, permissionSetArray: Array<out String>?,
                                    message: String?, okText: String?, onPermissionListener: OnPermissionListener?) {
        // Confirm repeats the request for the same names, which can loop until everything is
        // granted; cancel reports onFail again.
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(okText) { _, _ ->
                XXPermissions.with(activity)
                    .permission(*permissionSetArray!!)
                    .request(PermissionCallback(onPermissionListener!!, activity, permissionSetArray))
            }
            .setNegativeButton(activity.getString(R.string.permission_cancel_text)) { _, _ -> onPermissionListener?.onFail() }
            .show()
    }

    private fun showPermanentlyDeniedDialog(
        activity: Activity, message: String?, cancelText: String?,
        settingText: String?, permissionSetArray: Array<out String>?,
    ) {
        // Neither button calls a listener, so the result of the settings screen is not reported
        // here.
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(cancelText) { _, _ -> }
            .setPositiveButton(settingText) { _, _ -> XXPermissions.startPermissionActivity(activity, *permissionSetArray!!) }
            .show()
    }



    /**
     * 权限申请等回调接口
     */
    class PermissionCallback(private val listener: OnPermissionListener,
                             private val activity: Activity, private val permissionNames: Array<out String>
    ) : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
            // all is true only when every requested permission was granted. With 2 of 3 granted,
            // onFail fires and the rationale dialog asks again for all the original names, not
            // only the missing one.
            if (all) {
                LogUtil.d("获取权限成功")
                listener.onSuccess()
            } else {
                listener.onFail()
                LogUtil.d("获取部分权限成功，但部分权限未正常授予")
                instance.showRationaleDialog(
                    activity,
                    permissionNames,
                    activity.getString(R.string.permission_message_permission_rationale_text),
                    activity.getString(R.string.permission_resume_text),
                    listener
                )
            }
        }

        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
            // never marks a permanent denial, which the app cannot request again, so the dialog
            // offers the settings screen instead of a retry.
            if (never) {
                listener.onFail()
                LogUtil.d("被永久拒绝授权，请手动授予权限")
                instance.showPermanentlyDeniedDialog(
                    activity,
                    activity.getString(R.string.permission_message_permission_failed_text),
                    activity.getString(R.string.permission_cancel_text),
                    activity.getString(R.string.permission_setting_text),
                    permissionNames,
                )
            } else {
                // An ordinary denial gets the same rationale-and-retry path as a partial grant.
                listener.onFail()
                LogUtil.d("获取权限失败")
                instance.showRationaleDialog(
                    activity,
                    permissionNames,
                    activity.getString(R.string.permission_message_permission_rationale_text),
                    activity.getString(R.string.permission_resume_text),
                    listener
                )
            }
        }

    }

}
