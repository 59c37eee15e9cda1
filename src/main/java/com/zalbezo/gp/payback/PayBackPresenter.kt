/*
 * Fetches the pay-back list for one user as soon as it is constructed, and the fetcher reports
 * back through the PayBackListCallback methods on this object. A PayBackDialog opens only when the
 * list has at least one item; errors and empty lists are only logged, so nothing appears on screen
 * in those cases.
 */
package com.zalbezo.gp.payback

import android.app.Activity
import com.zalbezo.gp.bean.PayBackListResultItem
import com.zalbezo.gp.payback.callback.PayBackListCallback
import com.zalbezo.gp.payback.dialog.PayBackDialog
import com.zalbezo.gp.payback.request.PayBackFetcher
import com.zalbezo.gp.payback.request.PayBackFetcherImpl
import com.zalbezo.gp.utils.LogUtil

class PayBackPresenter(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
) : PayBackListCallback {

    private val mActivity: Activity = activity
    private val mRoleId: String = roleId
    private val mServerId: String = serverId
    private val mSdkUid: String = sdkUid
    private val fetcher: PayBackFetcher = PayBackFetcherImpl()

    init {
        fetchPayBackList()
    }

    fun fetchPayBackList() {
        fetcher.fetchPayBackList(mActivity, mSdkUid, this)
    }

    override fun onSuccess(data: MutableList<PayBackListResultItem>, limitTime: String) {
        LogUtil.d("onGetPayBackListSuccess")
        if (data.isNotEmpty()) {
            // The dialog shows itself from its constructor, so the instance does not need to be
            // kept.
            PayBackDialog(mActivity, mServerId, mRoleId, mSdkUid, limitTime, data)
        } else {
            LogUtil.d("PayBack Data is empty.")
        }
    }

    override fun onError(message: String) {
        LogUtil.d("onGetPayBackListError:" + message)
    }

}
