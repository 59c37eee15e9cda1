/*
 * Shows a Facebook like gift panel. It builds its view from the like_gift_view layout, attaches
 * the adapter to a RecyclerView and asks FBSocialManager for the like list, passing itself as the
 * FBLikeListener. The answer comes back through showLoading, hideLoading, setData and showError,
 * which switch layouts, store the explanation and link, and fill the adapter. Two click listeners
 * read the stored link and explanation at click time, so they use whatever setData last delivered.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBLikeItem
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.fbgift.adapter.LikeAdapter
import com.zalbezo.gp.fbgift.listener.FBLikeListener
import com.zalbezo.gp.facebook2.FBRequestApi
import com.zalbezo.gp.facebook2.FBSocialManager
import com.zalbezo.gp.gift.dialog.ExplainDialog
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

class GiftLikeView(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    cText: String
) : LinearLayout(activity), FBLikeListener {

    private var mActivity: Activity
    private lateinit var mLikeRv: RecyclerView

    // 前台布局和后台数据切换
    private lateinit var mLoadingLayout: RelativeLayout
    private lateinit var mShowDataLayout: LinearLayout
    private lateinit var mLikeTv: TextView        // 点赞按钮
    private lateinit var mExplainTv: TextView     // 说明文字

    // 服务器 id
    private var serverId: String
    // 角色 id
    private var roleId: String
    // sdk uid
    private var sdkUid: String
    private var contentText: String

    private var presenter: FBRequestApi
    private var adapter: LikeAdapter

    /**
     * Both start empty in init and are replaced only by setData; the click listeners read them
     * directly from the owner.
     */
    private var fbLink: String
    private var explain: String

    /**
     * Fields are assigned before the three init calls, which run in this order because
     * initRecycler needs the inflated mLikeRv and the adapter, and initClicks needs mLikeTv and
     * mExplainTv from initViews.
     */
    init {
        this@GiftLikeView.mActivity = activity
        this@GiftLikeView.roleId = roleId
        this@GiftLikeView.serverId = serverId
        this@GiftLikeView.sdkUid = sdkUid
        this@GiftLikeView.contentText = cText

        presenter = FBSocialManager()
        adapter = LikeAdapter()
        fbLink = ""
        explain = ""

        initViews()
        initRecycler()
        initClicks()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // Inflated with a null parent and then added with explicit wrap-content params, so the
        // layout root's own layout params are not applied.
        val view = mActivity.layoutInflater.inflate(R.layout.like_gift_view, null)
        addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        mLikeRv = view.findViewById(R.id.rv_like)
        mLoadingLayout = view.findViewById(R.id.loading_ll)
        mShowDataLayout = view.findViewById(R.id.show_data_ll)
        mLikeTv = view.findViewById(R.id.tv_like)
        mExplainTv = view.findViewById(R.id.tv_explain)
    }

    /**
     * 初始化 RecyclerView
     */
    private fun initRecycler() {
        mLikeRv.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@GiftLikeView.adapter
        }
        // The request starts during construction with this view as the listener, so results arrive
        // through the FBLikeListener overrides below.
        presenter.requestFBLikeList(mActivity, serverId, roleId, sdkUid, contentText, this)
    }

    /**
     * 初始化视图的点击事件
     */
    private fun initClicks() {
        mLikeTv.setOnClickListener(LikeClickListener(mLikeTv, 800, this))
        mExplainTv.setOnClickListener(ExplainClickListener(mExplainTv, 800, this))
    }

    override fun showLoading() {
        mLoadingLayout.visible()
        mShowDataLayout.gone()
    }

    override fun hideLoading() {
        mLoadingLayout.gone()
        mShowDataLayout.visible()
    }

    override fun setData(explain: String, fbLink: String, data: MutableList<FBLikeItem>) {
        this.explain = explain
        this.fbLink = fbLink
        // The explanation and link are only kept for the click listeners, not shown here.
        adapter.setNewInstance(data)
    }

    override fun showError(code: String, error: String) {
        // Code and message are joined with no separator, so code "500" and error "fail" show as
        // "500fail".
        mActivity.toastShort(code + error)
    }

    /**
     * Opens the like link from the server; clicks within interval ms of the last one are ignored.
     */
    class LikeClickListener(private val target: View, private val interval: Long, private val owner: GiftLikeView) : View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            // A click passes when more than interval ms have gone by since the stored time. With
            // interval 800 and a stored 1000, a click at 1700 is dropped and one at 1801 opens the
            // link. A Checkable target passes every time, and only accepted clicks update the
            // stored time.
            if (time - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(time)
                owner.mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(owner.fbLink)))
            }
        }
    }

    /**
     * Shows the server's explanation of the like gift.
     */
    class ExplainClickListener(private val target: View, private val interval: Long, private val owner: GiftLikeView) : View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            if (time - target.getLastClickTime() > interval || target is Checkable) {
                target.setLastClickTime(time)
                // The dialog gets the explanation from the last setData call, behind the same 800
                // ms rule as the like button.
                ExplainDialog(owner.mActivity, owner.explain)
            }
        }
    }
}
