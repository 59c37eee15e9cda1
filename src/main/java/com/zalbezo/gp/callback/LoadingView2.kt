package com.zalbezo.gp.callback

interface LoadingView2 {
    /**
     * msg is non-null here, unlike ActionCallback.onFailure, so callers must supply text.
     */
    fun showLoading(msg: String)
    fun hideLoading()
    fun onTrackSuccess()
}
