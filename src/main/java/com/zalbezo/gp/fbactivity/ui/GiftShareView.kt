/*
 * Shows a Facebook share gift panel. It inflates share_gift_view, asks FBSocialManager for the
 * share data, and receives the answer through its FBShareListener overrides. setData stores the
 * explanation, link, send flag and picture, loads the picture with Glide and picks the button's
 * look from the send flag. A button click shares the stored link through FacebookManager. Only a
 * success callback reaches doShare, which may lower a stored "quantity" count and repeats the
 * request with the share flags set. hasShareEvent and hasSent carry state between these steps and
 * decide whether the count changes and whether updateShareButton acts.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookShareListener
import com.zalbezo.gp.fbgift.listener.FBShareListener
import com.zalbezo.gp.facebook2.FBRequestApi
import com.zalbezo.gp.facebook2.FBSocialManager
import com.zalbezo.gp.gift.dialog.ExplainDialog
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

class GiftShareView(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    cText: String
) : LinearLayout(activity), FBShareListener {

    private var mActivity: Activity
    private lateinit var mShareGiftIv: ImageView

    // 前台布局和后台数据切换
    private lateinit var mLoadingLayout: RelativeLayout
    private lateinit var mShowDataLayout: LinearLayout
    private lateinit var mExplainTv: TextView     // 说明文字
    private lateinit var mShareGiftBtn: Button    // 分享按钮

    // 服务器 id
    private var serverId: String
    // 角色 id
    private var roleId: String
    // sdk uid
    private var sdkUid: String
    private var contentText: String

    private var presenter: FBRequestApi

    private var fbLink: String
    private var explain: String
    private var isSend: String
    private var sharePic: String

    /**
     * Set only by doShare, so it stays false until a share has succeeded; loadShareData and
     * updateShareButton both read it.
     */
    private var hasShareEvent = false
    /**
     * Set only when setData receives isSend "1"; once true, doShare no longer decrements the
     * stored count.
     */
    private var hasSent = false

    init {
        this@GiftShareView.mActivity = activity
        this@GiftShareView.roleId = roleId
        this@GiftShareView.serverId = serverId
        this@GiftShareView.sdkUid = sdkUid
        this@GiftShareView.contentText = cText

        presenter = FBSocialManager()

        fbLink = ""
        explain = ""
        isSend = ""
        sharePic = ""

        // initViews must run before loadShareData and initClicks, because the request's callbacks
        // and the listeners use the loading layout, button, explanation text and image view.
        initViews()
        loadShareData()
        initClicks()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        val view = mActivity.layoutInflater.inflate(R.layout.share_gift_view, null)
        addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        mLoadingLayout = view.findViewById(R.id.loading_ll)
        mShowDataLayout = view.findViewById(R.id.show_data_ll)
        mExplainTv = view.findViewById(R.id.tv_explain)
        mShareGiftBtn = view.findViewById(R.id.btn_share_gift)
        mShareGiftIv = view.findViewById(R.id.iv_share_gift)
    }

    /**
     * 加载分享数据
     */
    private fun loadShareData() {
        // The first request passes an empty fourth argument and hasShareEvent, which is still
        // false at this point.
        presenter.requestFBShare(mActivity, serverId, roleId, sdkUid, "", hasShareEvent, contentText, this)
    }

    private fun doShare() {
        // 更新份数
        if (!hasSent) {
            // A missing value reads as -1 and is stored as -2; a stored 3 becomes 2. Reading
            // throws if the stored value is not an Int.
            var count = SpUtils.getSpValue(mActivity, "quantity", -1)
            SpUtils.putSpValue(mActivity, "quantity", --count)
        }
        // Set before the request, so that if updateShareButton is called back it switches the
        // button to the sent style instead of showing the no-share toast.
        hasShareEvent = true
        // Unlike loadShareData, this request passes "1" and true.
        presenter.requestFBShare(mActivity, serverId, roleId, sdkUid, "1", true, contentText, this)
    }

    /**
     * 初始化视图的点击事件
     */
    private fun initClicks() {
        mExplainTv.setOnClickListener(ShareExplainClickListener(mExplainTv, 800, this))
        mShareGiftBtn.setOnClickListener(ShareButtonClickListener(mShareGiftBtn, 800, this))
    }

    override fun showLoading() {
        mLoadingLayout.visible()
        mShowDataLayout.gone()
    }

    override fun hideLoading() {
        mLoadingLayout.gone()
        mShowDataLayout.visible()
    }

    override fun setData(explain: String, fbLink: String, isSend: String, sharepic: String) {
        this.explain = explain
        this.fbLink = fbLink
        this.isSend = isSend
        this.sharePic = sharepic

        Glide.with(mActivity).load(sharePic).into(mShareGiftIv)

        // A null or empty flag hides the button. "0" shows the send style, and "1" shows the
        // already-sent style and marks hasSent. Any other value shows the button with whatever
        // background and text it already had.
        if (StringUtils.isNullOrEmpty(isSend)) {
            mShareGiftBtn.gone()
        } else {
            mShareGiftBtn.visible()
            when (isSend) {
                "0" -> {
                    // 点击去赠送
                    mShareGiftBtn.setBackgroundResource(R.drawable.bg_fb_share_btn_send_styles)
                    mShareGiftBtn.text = mActivity.getText(R.string.share_gift_send)
                }
                "1" -> {
                    // 已经分享过
                    hasSent = true
                    mShareGiftBtn.setBackgroundResource(R.drawable.bg_fb_share_btn_sended_styles)
                    mShareGiftBtn.text = mActivity.getText(R.string.share_gift_hadsend)
                }
            }
        }
    }

    override fun updateShareButton() {
        // If no share has succeeded since this view was built, only a toast is shown. Otherwise
        // the button takes the sent style, though hasSent is left unchanged.
        if (!hasShareEvent) {
            mActivity.toastShort(R.string.has_no_share_event)
            return
        }
        mShareGiftBtn.setBackgroundResource(R.drawable.bg_fb_share_btn_sended_styles)
        mShareGiftBtn.text = mActivity.getText(R.string.share_gift_hadsend)
    }

    override fun showError(code: String, error: String) {
        // Only the message is shown; the code is dropped.
        mActivity.toastShort(error)
    }

    /**
     * Only onSuccess reaches doShare. An error or cancel shows a toast and leaves the stored count
     * and hasShareEvent unchanged.
     */
    class ShareListener(val view: GiftShareView) : OnFacebookShareListener {
        override fun onSuccess() = view.doShare()
        override fun onError(error: String) {
            view.mActivity.toastShort(view.mActivity.getString(R.string.facebook_activity_error))
        }
        override fun onCancel() {
            view.mActivity.toastShort(view.mActivity.getString(R.string.facebook_activity_cancel))
        }
    }

    /**
     * Shows the server's explanation of the share gift; clicks within interval ms are ignored.
     */
    class ShareExplainClickListener(private val target: View, private val interval: Long, private val owner: GiftShareView) : View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            // Same rule as the share button: the dialog opens with the stored explanation only if
            // more than 800 ms have passed since the last accepted click or the target is
            // Checkable.
            if (time - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(time)
                ExplainDialog(owner.mActivity, owner.explain)
            }
        }
    }

    /**
     * Shares the server's link on Facebook; a successful share is reported through ShareListener.
     */
    class ShareButtonClickListener(private val target: View, private val interval: Long, private val owner: GiftShareView) : View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            if (time - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(time)
                // A new ShareListener is made for each accepted click, and the shared link is
                // whatever setData last stored.
                FacebookManager.shareFacebook(owner.mActivity, owner.fbLink, ShareListener(owner))
            }
        }
    }
}
