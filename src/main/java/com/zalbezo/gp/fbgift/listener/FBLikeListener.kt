/*
 * setData carries the explanation, the Facebook link and the like rows; showError passes a code
 * and text.
 */
package com.zalbezo.gp.fbgift.listener

import com.zalbezo.gp.bean.FBLikeItem

/**
 * Like page callbacks of FBSocialManager.requestFBLikeList.
 */
interface FBLikeListener {
    fun showLoading()
    fun hideLoading()
    fun setData(explain: String, fbLink: String, data: MutableList<FBLikeItem>)
    fun showError(code: String, error: String)
}
