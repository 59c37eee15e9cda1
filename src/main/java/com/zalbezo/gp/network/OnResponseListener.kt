package com.zalbezo.gp.network

/**
 * One request for HttpUtils.doRequest: onStart runs off the main thread and fetches, onResult then
 * runs on the main thread; onError runs instead when the fetch fails.
 */
interface OnResponseListener {

    suspend fun onStart()

    fun onResult()

    fun onError()
}
