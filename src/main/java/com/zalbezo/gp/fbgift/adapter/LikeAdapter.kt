/*
 * BaseQuickAdapter holds the list and inflates the rows; this class only fills each row's views in
 * convert.
 */
package com.zalbezo.gp.fbgift.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBLikeItem

/**
 * Binds one FBLikeItem to each like_list_item row.
 */
class LikeAdapter :
    BaseQuickAdapter<FBLikeItem, BaseViewHolder>(R.layout.like_list_item) {
    override fun convert(holder: BaseViewHolder, item: FBLikeItem) {
        // Glide loads the logo asynchronously and ties the request to the lifecycle of the
        // adapter's context.
        Glide.with(context).load(item.logo).into(holder.getView<ImageView>(R.id.iv_like))
        holder.getView<TextView>(R.id.tv_like_title).text = item.title
        holder.getView<TextView>(R.id.tv_like_content).text = item.content
        // likenumber is shown exactly as the server sends it, with no formatting.
        holder.getView<TextView>(R.id.tv_like_number).text = item.likenumber
    }
}
