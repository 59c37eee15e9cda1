/*
 * Reports an operation's success, or its failure with a possibly null message.
 */
package com.zalbezo.gp.callback

interface ActionCallback {
    fun onSuccess()
    fun onFailure(msg: String?)
}
