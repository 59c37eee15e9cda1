package com.zalbezo.gp.payback.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultItem

/**
 * One row per refunded order: product, amount with currency, refund time, and the pay-back button
 * (tv_pay_back_operation, handled by PayBackDialog's item child click).
 */
class PayBackPackAdapter :
    BaseQuickAdapter<PayBackListResultItem, BaseViewHolder>(R.layout.item_pay_back) {
    override fun convert(holder: BaseViewHolder, item: PayBackListResultItem) {
        holder.getView<TextView>(R.id.tv_pay_back_product).text = "${item.product}"
        holder.getView<TextView>(R.id.tv_pay_back_amount).text = "${item.amount} ${item.currency}"
        holder.getView<TextView>(R.id.tv_pay_back_refund_time).text = "${item.refundTime}"
    }
}
