/*
 * Receives the ActiveInfoConfig on success; no failure callback is declared.
 */
package com.zalbezo.gp.listener

import com.zalbezo.gp.config.ActiveInfoConfig

interface OnActiveInfoListener {
    fun onSuccess(activeInfoConfig: ActiveInfoConfig)
}
