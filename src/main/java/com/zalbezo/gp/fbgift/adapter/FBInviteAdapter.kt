/*
 * Binds each invite item into a row of the invite list. It loads the target logo with Glide,
 * writes the target count and content text, and styles the invite button by the item's complete
 * flag.
 */
package com.zalbezo.gp.fbgift.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteItem

class FBInviteAdapter :
    BaseQuickAdapter<FBInviteItem, BaseViewHolder>(R.layout.invite_list_item) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: FBInviteItem) {
        val ivInviteLogo=holder.getView<ImageView>(R.id.iv_invite)
        val tvInvitePeopleCountTitle=holder.getView<TextView>(R.id.tv_people_count)
        val tvInviteContentText=holder.getView<TextView>(R.id.tv_invite_content)
        val btnInvite=holder.getView<TextView>(R.id.btn_invite)
        Glide.with(context).load(item.targetlogo).into(ivInviteLogo)
        // The count is joined directly to the resource text with no separator. For example,
        // targetnum "5" shows as "5" followed immediately by that text.
        tvInvitePeopleCountTitle.text=item.targetnum+context.getString(R.string.invite_people_text)
        tvInviteContentText.text=item.packcomtent
        //0:未发送，显示发送邀请；1:发送完，显示已发送
        when(item.complete){
            "0"->{
                btnInvite.setBackgroundResource(R.drawable.bg_fb_invite_btn_send_styles)
                btnInvite.text=context.getText(R.string.invite_peo_send)
            }
            "1"->{
                btnInvite.setBackgroundResource(R.drawable.bg_fb_invite_btn_sended_styles)
                btnInvite.text=context.getText(R.string.invite_peo_hadsend)
            }
        }
    }
}
