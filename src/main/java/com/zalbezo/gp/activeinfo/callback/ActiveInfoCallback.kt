package com.zalbezo.gp.activeinfo.callback

import com.zalbezo.gp.config.ActiveInfoConfig

/**
 * Result of the service-flags request.
 */
interface ActiveInfoCallback {
    fun onSuccess(activeInfoConfig: ActiveInfoConfig)
    fun onError(error: String)
}
