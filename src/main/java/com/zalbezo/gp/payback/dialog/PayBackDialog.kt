/*
 * Builds and immediately shows a full-screen, non-cancelable dialog that lists pay-back items,
 * each with a button that starts a repayment through GooglePayManager. The constructor's order
 * matters: showDialog inflates the layout and binds the lateinit views that initRecyclerView and
 * bindClicks then use, and reading them earlier would throw. A successful payment dismisses the
 * dialog and creates a new PayBackPresenter, which fetches the list again and may open a new
 * dialog. The two nested click listeners read the owner's private fields and ignore a click that
 * comes within the interval after the last accepted one.
 */
package com.zalbezo.gp.payback.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.account2.GameLoginPresenter
import com.zalbezo.gp.bean.PayBackListResultItem
import com.zalbezo.gp.googlepay.GooglePayManager
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.payback.PayBackPresenter
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import java.util.Locale

class PayBackDialog {
    private val mActivity: Activity
    private var mDialog: Dialog
    private val mServerId: String
    private val mSdkUid: String
    private val mRoleId: String

    private lateinit var mPayBackLaterTv: TextView
    private lateinit var mServiceAgreementTv: TextView
    private lateinit var mCustomerIv: ImageView
    private lateinit var mPayPackRv: RecyclerView
    private lateinit var mPayBackHourTv: TextView

    private val limitTime: String
    /**
     * Indexed by the clicked adapter position, so it must stay in step with the data given to the
     * adapter.
     */
    private val payBackList: MutableList<PayBackListResultItem>

    private var adapter = PayBackPackAdapter()

    constructor(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        limitTime: String,
        payBackList: MutableList<PayBackListResultItem>,
    ) {
        mActivity = activity
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mServerId = serverId
        mSdkUid = sdkUid
        mRoleId = roleId

        this.limitTime = limitTime
        this.payBackList = payBackList

        showDialog()
        initRecyclerView()
        bindClicks()
    }

    //展示dialog
    private fun showDialog() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation  //设置窗口弹出动画
        //下面两个设置可以使弹出框不遮挡输入法
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )

        // Window features must be requested before setContentView adds content, which happens
        // further down.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //除去title

        val params = mDialog.window!!.attributes

        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        mDialog.window!!.attributes = params

        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        val options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or         // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or         // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = options

        // When ScreenUtils.isScreenChange returns true the landscape layout is used, otherwise the
        // portrait one; both layouts need every id looked up below.
        if (ScreenUtils.isScreenChange(mActivity)) {
            mDialog.setContentView(R.layout.dialog_pay_back_lands)
        } else {
            mDialog.setContentView(R.layout.dialog_pay_back_port)
        }
        mPayBackLaterTv = mDialog.findViewById(R.id.tv_pay_back_later)
        mServiceAgreementTv = mDialog.findViewById(R.id.tv_service_agreement)
        mCustomerIv = mDialog.findViewById(R.id.iv_pay_pack_customer)
        mPayPackRv = mDialog.findViewById(R.id.lv_pay_pack_list)
        mPayBackHourTv = mDialog.findViewById(R.id.pay_back_tips_content_one_tv)

        // An empty limit time uses the fixed tip text; otherwise the limit is placed between the
        // two string resources, e.g. "48" gives before + " 48 " + after.
        if (!StringUtils.isNullOrEmpty(limitTime)) {
            val lang = Locale.getDefault().language
            // Thai joins the parts with no spaces, e.g. before + "48" + after.
            if (lang == "th") {
                val beforeText = mActivity.getText(R.string.pay_back_tips_content_one_before_text)
                val afterText = mActivity.getText(R.string.pay_back_tips_content_one_after_text)
                mPayBackHourTv.text = beforeText.toString() + limitTime + afterText.toString()
            } else if (lang == "ar") {
                val afterText = mActivity.getText(R.string.pay_back_tips_content_one_after_text)
                val beforeText = mActivity.getText(R.string.pay_back_tips_content_one_before_text)
                mPayBackHourTv.text = "$afterText $limitTime $beforeText"
            } else {
                val beforeText = mActivity.getText(R.string.pay_back_tips_content_one_before_text)
                val afterText = mActivity.getText(R.string.pay_back_tips_content_one_after_text)
                mPayBackHourTv.text = "$beforeText $limitTime $afterText"
            }
        } else {
            mPayBackHourTv.text = mActivity.getText(R.string.pay_back_tips_content_one_text)
        }
        // Not cancelable, so outside touches do not close it; the back key is handled by the key
        // listener set in initRecyclerView.
        mDialog.setCancelable(false)
        mDialog.show()

    }

    private fun initRecyclerView() {
        //RecyclerView初始化，设置适配器
        mPayPackRv.layoutManager = LinearLayoutManager(mActivity)
        mPayPackRv.adapter = adapter
        adapter.setNewInstance(payBackList)
        //返回键关闭dialog
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                mDialog.dismiss()
            }
            false
        }

        //设置点击事件
        adapter.addChildClickViewIds(R.id.tv_pay_back_operation)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_pay_back_operation -> {
                    // String templates turn each field into text, so a null field becomes the text
                    // "null".
                    val productName = "${payBackList[position].product}"
                    //退款的商品
                    val productSku = "${payBackList[position].sku}"
                    //充值订单号
                    val orderId = "${payBackList[position].orderId}"
                    //退款金额
                    val amount = "${payBackList[position].amount}"
                    //退款币种
                    val currency = "${payBackList[position].currency}"

                    LogUtil.d("position:$position")
                    LogUtil.d("sku:$productSku")
                    LogUtil.d("orderId:$orderId")
                    LogUtil.d("amount:$amount")
                    LogUtil.d("currency:$currency")
                    LogUtil.d("productName:$productName")

                    // The result of this payment arrives through the OnGooglePayListener set
                    // below, not through a return value.
                    GooglePayManager.getInstance(mActivity).payBack(mServerId,mRoleId,mSdkUid,productSku,orderId,amount,currency)
                }
            }
        }

        //设置google支付完成后的回调
        GooglePayManager.getInstance(mActivity).setGooglePayListener(object : OnGooglePayListener {
            // Only logs, so the dialog stays open and the user can try again.
            override fun onFaile() {
                LogUtil.d("GooglePayBack Error")
            }

            override fun onSuccess() {
                LogUtil.d("GooglePayBack Success")
                // Dismissing and then constructing a presenter fetches the list again; a new
                // dialog opens only if items remain.
                mDialog.dismiss()
                //重新获取退款列表
                PayBackPresenter(mActivity, mServerId, mRoleId, mSdkUid)
            }
        })
    }

    private fun bindClicks() {
        // "Later" only closes the dialog and starts no request.
        mPayBackLaterTv.setOnClickListener { mDialog.dismiss() }
        // Clicks within 800 ms of the last accepted click on this view are ignored.
        mCustomerIv.setOnClickListener(CustomerClickListener(mCustomerIv, 800L, this))
        mServiceAgreementTv.setOnClickListener(ServiceAgreementClickListener(mServiceAgreementTv, 800L,
            this))
    }

    /** Opens customer service for this role. */
    class CustomerClickListener(private val view: View, private val interval: Long, private val owner: PayBackDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            // With the last click at 1000 ms, a click at 1500 ms (500 ≤ 800) is ignored and one at
            // 1900 ms passes; views that implement Checkable always pass.
            if (currentClickTime - view.getLastClickTime() > interval || view is Checkable) {
                view.setLastClickTime(currentClickTime)
                // Opens customer service with the same server, role and user ids that the dialog
                // was built with.
                GameLoginPresenter.getInstance(owner.mActivity).openCustomerService(owner.mServerId, owner.mRoleId, owner.mSdkUid)
            }
        }
    }

    /** Opens the terms of service in the device language. */
    class ServiceAgreementClickListener(private val view: View, private val interval: Long, private val owner: PayBackDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - view.getLastClickTime() > interval || view is Checkable) {
                view.setLastClickTime(currentClickTime)
                // Passes the device language code, e.g. "ar", and the new dialog is constructed
                // only for its effect.
                ServiceAgreementDialog(owner.mActivity, Locale.getDefault().language)
            }
        }
    }
}
