/*
 * The two outcomes of a permission request: success or fail.
 */
package com.zalbezo.gp.listener

interface OnPermissionListener {
    fun onSuccess()

    fun onFail()
}
