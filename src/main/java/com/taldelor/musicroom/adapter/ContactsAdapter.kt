/*
 * Binds each UserDetailInfo to an item_contacts row: the nickname, the avatar loaded as a bitmap
 * through GlideHelper, and a follow button. The button's text, border, colour and left icon come
 * from the user's isFollow code. convert hands the row to convertContact, which passes the button
 * to setButtonStatus and then registers it as a child click target. Taps on the button therefore
 * go to the listener the adapter's owner sets for child clicks; this adapter does not handle them.
 */
package com.taldelor.musicroom.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.tools.GlideHelper

/**
 * 联系人适配器
 */
class ContactsAdapter(data: MutableList<UserDetailInfo>) :
        BaseQuickAdapter<UserDetailInfo, BaseViewHolder>(R.layout.item_contacts, data) {
    override fun convert(helper: BaseViewHolder, item: UserDetailInfo) {
        convertContact(helper, item)
    }

    /**
     * 绑定联系人控件
     */
    protected fun convertContact(helper: BaseViewHolder, item: UserDetailInfo) {
        helper.setText(R.id.item_contacts_name, item.nickName)
        val avatarView = helper.getView<ImageView>(R.id.item_contacts_avatar)
        GlideHelper.withContext(mContext)
                .asBitmap()
                .load(item.headImgUrl)
                .into(avatarView)
        val button = helper.getView<TextView>(R.id.item_contacts_btn)
        //设置关注按钮状态
        setButtonStatus(button, item.isFollow)
        helper.addOnClickListener(R.id.item_contacts_btn)
    }

    /**
     * 设置关注按钮状态
     */
    private fun setButtonStatus(button: TextView, status: Int) {
        // Codes 4 and 2 share the pink "+follow" look. Codes 1 and 3 both use the gray border and
        // the font98 colour, and differ only in text and icon.
        when (status) {
            //未关注：显示为“+关注”
            4, 2 -> {
                button.setText(mContext.getString(R.string.follow))
                button.setBackgroundResource(R.drawable.shape_bord_pink)
                button.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_add_pink, 0, 0, 0)
            }
            //已关注：显示为“已关注”
            1 -> {
                button.setText(mContext.getString(R.string.followed))
                button.setBackgroundResource(R.drawable.shape_bord_gray)
                button.setTextColor(ContextCompat.getColor(mContext, R.color.font98))
                // Passing 0 for all four sides removes any icon, such as the add icon a recycled
                // row may still carry from an earlier item.
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            //显示为“互相关注”
            3 -> {
                button.setText(mContext.getString(R.string.mutualFollow))
                button.setBackgroundResource(R.drawable.shape_bord_gray)
                button.setTextColor(ContextCompat.getColor(mContext, R.color.font98))
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_huxiang, 0, 0, 0)
            }
        }
    }
}
