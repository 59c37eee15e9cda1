/*
 * Sends three requests (like list, invite list and share) to the game server and routes each
 * answer to a UI listener. Each request method builds a parameter map from app string resources,
 * the caller's ids and the stored language, then shows loading and hands HttpUtils.doRequest a
 * callback object. The callback's suspend onStart fetches through the lazily created repository
 * into a lateinit field. Its onResult then hides loading and passes that field to the matching
 * handle method, which picks a listener call by status. The last share answer also supplies the
 * shareid of the next share request.
 */
package com.zalbezo.gp.facebook2

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.fbgift.listener.FBInviteListener
import com.zalbezo.gp.fbgift.listener.FBLikeListener
import com.zalbezo.gp.fbgift.listener.FBShareListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class FBSocialManager : FBRequestApi {
    /**
     * Created on the first request, then reused by all three request kinds on this instance.
     */
    private val repository by lazy { EyouRepository() }
    /**
     * Each lateinit field holds the last answer of its request kind and lasts across calls on this
     * instance. It is written in onStart and read in onResult, so onResult relies on onStart
     * having assigned it first.
     */
    private lateinit var fbLikeResultData: FBLikeListResultData
    private lateinit var fbShareResultData: FBShareResultData
    private lateinit var fbInviteListResultData: FBInviteListResultData

    override fun requestFBLikeList(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String,
        onRequestFBLikeListListener: FBLikeListener
    ) {//Facebook点赞接口
        // These are the base parameters, built the same way by all three requests. Client id and
        // secret come from string resources, and host_lang falls back to en-US when no lang value
        // is stored.
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        params["Ctext"] = cText
        // Only a filtered copy of the map, without Client_secret, is logged; the map sent to the
        // server still holds the secret.
        LogUtil.d("getFBLikeList params:${params.filterKeys { it != "Client_secret" }}")
        // Loading is shown before the request and hidden in both onResult and onError, so
        // whichever of the two runs closes it.
        onRequestFBLikeListListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFBLikeList onStart")
                fbLikeResultData =
                    repository.getFBLikeList(params)
            }

            override fun onResult() {
                LogUtil.d("getFBLikeList onResult:$fbLikeResultData")
                onRequestFBLikeListListener.hideLoading()
                handleLikeListResult(fbLikeResultData, onRequestFBLikeListListener)
            }

            // A failed request only hides loading. The listener gets no showError, and
            // fbLikeResultData keeps the previous answer, if one exists.
            override fun onError() {
                onRequestFBLikeListListener.hideLoading()
            }
        }, true)
    }

    override fun requestFBInviteList(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        isInvited: Boolean,
        fbId: String,
        activeId: String,
        cText: String,
        onRequestFBInviteListListener: FBInviteListener,
    ) {//Facebook邀请接口
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        params["Ctext"] = cText
        //	提交感谢邀请：saveinvite=1，并附带活动id和邀请者的fbid
        if (isInvited && !StringUtils.isNullOrEmpty(fbId)) {
            params["saveinvite"] = "1"
            params["activeid"] = activeId
            params["invitefbid"] = fbId
        }
        LogUtil.d("getFBInviteList params:${params.filterKeys { it != "Client_secret" }}")
        onRequestFBInviteListListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFBInviteList onStart")
                fbInviteListResultData =
                    repository.getFBInviteList(params)
            }

            override fun onResult() {
                LogUtil.d("getFBInviteList onResult:$fbInviteListResultData")
                onRequestFBInviteListListener.hideLoading()
                handleInviteListResult(fbInviteListResultData, onRequestFBInviteListListener)
            }

            // As with likes, a failure only hides loading and calls nothing else on the listener.
            override fun onError() {
                onRequestFBInviteListListener.hideLoading()
            }
        }, true)
    }

    override fun requestFBShare(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sharedTag: String,
        isShared: Boolean,
        cText: String,
        onRequestFBShareListener: FBShareListener
    ) {//Facebook分享接口
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        // sendpack and shareid are added only when a share tag exists and isShared is true.
        // Otherwise the request carries only the base parameters. The share id is the event id of
        // the last share answer, empty before one has come.
        if (!StringUtils.isNullOrEmpty(sharedTag) && isShared) {
            params["sendpack"] = sharedTag
            // Example: the first tagged share on this instance sends shareid "" because no answer
            // has arrived yet. Once an answer with id 7 has been stored, the next tagged share
            // sends "7".
            params["shareid"] = if (::fbShareResultData.isInitialized) fbShareResultData.id.toString() else ""
        }
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["Ctext"] = cText
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getFBShare params:${params.filterKeys { it != "Client_secret" }}")
        onRequestFBShareListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFBShare onStart")
                // This overwrites the stored share answer, so its id becomes the shareid of the
                // following tagged share.
                fbShareResultData =
                    repository.getFBShare(params)
            }

            override fun onResult() {
                LogUtil.d("getFBShare onResult:$fbShareResultData")
                onRequestFBShareListener.hideLoading()
                handleShareResult(fbShareResultData, onRequestFBShareListener)
            }

            override fun onError() {
                onRequestFBShareListener.hideLoading()
            }
        }, true)
    }

    private fun handleShareResult(
        data: FBShareResultData,
        listener: FBShareListener
    ) {//处理分享结果
        // The status is compared as text, so a null status becomes "null" and ends in
        // showError.
        when (data.status.toString()) {
            "2" -> {//分享成功
                // Every field goes through toString, so the listener always receives text rather
                // than nullable values.
                listener.setData(
                    data.shareExplain.toString(),
                    data.sharelink.toString(),
                    data.isend.toString(),
                    data.sharepic.toString()
                )
            }
            "1" -> {//数据为空
                // Status 1 only asks the listener to update its share button; no data is passed.
                listener.updateShareButton()
            }
            else -> {
                listener.showError(data.code.toString(), data.msg.toString())
            }
        }
    }

    private fun handleInviteListResult(
        data: FBInviteListResultData,
        listener: FBInviteListener
    ) {//处理邀请结果
        // Here "2" means success and "1" means empty. Every other status, including null, calls
        // showError with the server code and message.
        when (data.status.toString()) {
            "2" -> {//获取邀请列表成功
                // The invite item list is passed as the result holds it, unlike the like handler,
                // which passes a copy.
                listener.showInviteInfo(
                    data.id.toString(),
                    data.invitelang.toString(),
                    data.maxinvitenum.toString(),
                    data.invitenum.toString(),
                    data.explain.toString(),
                    data.data
                )
            }
            "1" -> {//数据为空
                listener.showNoInviteEvent()
            }
            else -> {
                listener.showError(data.code.toString(), data.msg.toString())
            }
        }
    }

    private fun handleLikeListResult(
        data: FBLikeListResultData,
        listener: FBLikeListener
    ) {//处理点赞结果
        // "1" (no like event) calls no callback, and loading has already been hidden. Every other
        // status but "2", including null, calls showError with the server code and message.
        when (data.status.toString()) {
            "2" -> {//点赞成功
                // toMutableList hands the listener a new list, so changes the listener makes do
                // not alter the stored result.
                listener.setData(
                    data.Explain.toString(),
                    data.Likelink.toString(),
                    data.data.toMutableList()
                )
            }
            "0" -> {//失败
                // Status 0 ends the same way as any unmatched status.
                listener.showError(data.code.toString(), data.msg.toString())
            }
            "1" -> {}
            else -> {
                listener.showError(data.code.toString(), data.msg.toString())
            }
        }
    }
}
