/*
 * Fills the grid of lead-singing ranks from fourth place on: each RankItemBean gives its count,
 * the user's nickname and a round head image loaded through GlideHelper.
 */
package com.taldelor.musicroom.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.RankItemBean
import com.taldelor.musicroom.tools.GlideHelper

/**
 * 领唱排行（第四名起）的网格：头像、昵称、得票
 */
class RankLeadListAdapter(data: ArrayList<RankItemBean>) : BaseQuickAdapter<RankItemBean, BaseViewHolder>(data) {

    init {
        // The layout is set in init because this constructor passes only the data to
        // BaseQuickAdapter.
        mLayoutResId = R.layout.item_rank_lead
    }

    override fun convert(helper: BaseViewHolder, item: RankItemBean) {
        helper.setText(R.id.item_rank_lead_count, item.count.toString())
        helper.setText(R.id.item_rank_lead_name, item.user?.nickName ?: "")
        GlideHelper.withContext(mContext).load(item.user?.headImgUrl).circleCrop()
            .into(helper.getView<ImageView>(R.id.item_rank_lead_icon))
    }
}
