package com.zalbezo.gp.network

import android.app.Activity
import com.zalbezo.gp.widget.LoadingView

object HttpUtils {

    /**
     * Runs the request through launchCoroutine, whose onError logs and toasts the failure before
     * the callback's onError. With [isShowProgress] a LoadingView covers the screen meanwhile.
     */
    fun doRequest(context: Activity, callback: OnResponseListener, isShowProgress: Boolean) {
        val loadingView = if (isShowProgress) LoadingView(context).apply { show() } else null
        launchCoroutine(context, {
            callback.onStart()
            onResult {
                loadingView?.dismiss()
                callback.onResult()
            }
        }, {
            loadingView?.dismiss()
            callback.onError()
        })
    }
}
