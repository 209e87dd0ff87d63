package com.taldelor.musicroom.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.Region

/**
 * 地区选择适配器
 */
class RegionAdapter(data: ArrayList<Region>)
    : BaseQuickAdapter<Region, BaseViewHolder>(R.layout.item_region, data) {
    /**
     * 上次点击的位置
     */
    private var lastChecked = 0

    override fun convert(helper: BaseViewHolder, item: Region) {
        convertRegion(helper, item)
    }

    /**
     * 绑定地区控件
     */
    protected fun convertRegion(helper: BaseViewHolder, item: Region) {
        helper.setText(R.id.item_region_tv, item.displayName)
        //选中地区，改变背景色
        if (item.isChecked) {
            helper.setBackgroundColor(R.id.item_region_tv, ContextCompat.getColor(mContext, R.color.content_bg))
        } else {
            helper.setBackgroundColor(R.id.item_region_tv, ContextCompat.getColor(mContext, R.color.white))
        }
    }

    /**
     * 选中位置地区
     */
    fun checked(position: Int) {
        // Positions outside the list are ignored. lastChecked starts at 0, so the first call also
        // unchecks item 0 before the tapped item is checked.
        if (position in 0 until mData.size) {
            //取消上次已经选中的地区
            mData[lastChecked].isChecked = false
            //选中当前点击项
            mData[position].isChecked = true
            //刷新
            this.notifyDataSetChanged()
            //重置上次选中的为当前选中的
            this.lastChecked = position
        }
    }

    /**
     * 清空数据
     */
    fun clear() {
        //把所有元素取消选中
        for (region in mData) {
            // Flags are reset before removal, so Region objects still referenced elsewhere are not
            // left checked.
            region.isChecked = false
        }
        mData.clear()
        lastChecked = 0
    }
}
