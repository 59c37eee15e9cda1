/*
 * shareToFacebook receives the picture, text and link to share; onError receives the failure text.
 */
package com.zalbezo.gp.bind.listener

/**
 * Result of AccountOperations.getFloatFbLink.
 */
interface OnFloatFbLinkListener {
    fun shareToFacebook(sharePic: String, content: String, fbUrl: String)

    fun onError(error: String)
}
