/*
 * Fills today's rank list below the header that holds the top three: each row shows its rank,
 * score, nickname and a round head image.
 */
package com.taldelor.musicroom.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.RankItemBean
import com.taldelor.musicroom.tools.GlideHelper

/**
 * 今日排行（第四名起）：名次、头像、昵称、得分
 */
class RankTodayListAdapter(data: MutableList<RankItemBean>) : BaseQuickAdapter<RankItemBean, BaseViewHolder>(data) {

    init {
        mLayoutResId = R.layout.item_rank_today
    }

    /**
     * The rank comes from the row's position, not from the item: with one header, the first list
     * row has layoutPosition 1, giving 1 - 1 + 4 = 4.
     */
    override fun convert(helper: BaseViewHolder, item: RankItemBean) {
        // The first three are in the header, so the list starts at No.4.
        helper.setText(R.id.item_today_rank_no, (helper.layoutPosition - headerLayoutCount + 4).toString())
        helper.setText(R.id.item_today_rank_score, item.count.toString())
        helper.setText(R.id.item_today_rank_name, item.user?.nickName ?: "")
        GlideHelper.withContext(mContext).load(item.user?.headImgUrl).circleCrop()
            .into(helper.getView<ImageView>(R.id.item_today_rank_icon))
    }
}
