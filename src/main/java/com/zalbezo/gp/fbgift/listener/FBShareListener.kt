/*
 * setData gives the explanation, link, send state and share picture; updateShareButton refreshes
 * the share button.
 */
package com.zalbezo.gp.fbgift.listener

/**
 * Share page callbacks of FBSocialManager.requestFBShare.
 */
interface FBShareListener {
    fun showLoading()
    fun hideLoading()
    fun setData(explain: String, fbLink: String, isSend: String, sharepic: String)
    fun updateShareButton()
    fun showError(code: String, error: String)
}
