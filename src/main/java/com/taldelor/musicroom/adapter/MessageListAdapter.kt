/*
 * Binds each MessageBean to one item_message row: title and content as given, and the time, a
 * millisecond value, turned into text by DateUtils.formatTime.
 */
package com.taldelor.musicroom.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.MessageBean
import com.taldelor.util.DateUtils

/**
 * 消息列表适配器
 */
class MessageListAdapter(data: MutableList<MessageBean>) :
        BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_message, data) {
    /**
     * BaseQuickAdapter calls this for each bound row with the item at that row.
     */
    override fun convert(helper: BaseViewHolder, item: MessageBean) {
        helper.setText(R.id.item_message_title, item.title)
        helper.setText(R.id.item_message_content, item.content)
        helper.setText(R.id.item_message_time, DateUtils.formatTime(item.time))
    }
}
