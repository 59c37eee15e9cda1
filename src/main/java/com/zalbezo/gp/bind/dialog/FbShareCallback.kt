package com.zalbezo.gp.bind.dialog

import com.zalbezo.gp.facebook.OnFacebookShareListener
import com.zalbezo.gp.utils.LogUtil

/**
 * Result of the Facebook share started from FbShareDialog; it is only logged.
 */
class FbShareCallback : OnFacebookShareListener {
    override fun onSuccess() {
        LogUtil.d("float share onSuccess")
    }

    override fun onError(error: String) {
        LogUtil.d("float share onError:$error")
    }

    override fun onCancel() {
        LogUtil.d("float share onCancel")
    }
}
