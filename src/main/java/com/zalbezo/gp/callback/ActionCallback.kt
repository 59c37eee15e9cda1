package com.zalbezo.gp.callback

interface ActionCallback {
    fun onSuccess2()
    /**
     * msg may be null, so implementations must handle a missing message.
     */
    fun onFailure(msg: String?)
}
