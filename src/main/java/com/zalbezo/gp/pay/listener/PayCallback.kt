package com.zalbezo.gp.pay.listener

/**
 * Which dialog the free-purchase state asks for.
 */
interface PayCallback {
    fun showBannerDialog(status: String, bannerUrl: String)

    fun showRefundDialog(status: String, bannerUrl: String)

    fun showExpiredDialog()

    fun onError(error: String)
}
