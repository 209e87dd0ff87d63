/*
 * Shows each SongBean as one "title - artist" line and colours the current search key inside it
 * with voiceLineColor. convertSong builds a SpannableStringBuilder in two passes. First it marks
 * the first case-insensitive match in the title; then it appends the artist and marks the first
 * match that starts at or after the end of the title. setNewData swaps in the new list and stores
 * the key that later binds read.
 */
package com.taldelor.musicroom.adapter

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.SongBean

/**
 * 搜索歌曲适配器
 */
class SearchSongAdapter(data: MutableList<SongBean>)
    : BaseQuickAdapter<SongBean, BaseViewHolder>(data) {

    /**
     * 搜索key
     */
    private var mKey = ""

    init {
        //item布局
        mLayoutResId = R.layout.item_search_song
    }

    override fun convert(helper: BaseViewHolder, item: SongBean) {
        convertSong(helper, item)
    }

    /**
     * 绑定歌曲控件
     */
    protected fun convertSong(helper: BaseViewHolder, item: SongBean) {
        //处理文字高亮
        val title = item.title
        val artist = item.artist
        val builder = SpannableStringBuilder()
        builder.append(title)
        var searchKeyIndex: Int
        //查找搜索key的下标
        if (!title.isBlank() && !mKey.isBlank() && builder.contains(mKey,
                        true)) {
            //搜索到key,返回key第一次出现的下标，否则返回-1
            searchKeyIndex = builder.indexOf(mKey, ignoreCase = true)
            // For the title "Hello", artist "Adele" and key "el", this span covers indices 1 to 3.
            if (searchKeyIndex != -1) {
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,
                        R.color.voiceLineColor)), searchKeyIndex,
                        searchKeyIndex + mKey.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        //歌名后显示歌手名
        builder.append(" - ")
        builder.append(artist)
        //查找搜索key的下标
        if (!title.isBlank() && !mKey.isBlank() && builder.contains(mKey,
                        true)) {
            //搜索到key,返回key在歌名之后第一次出现的下标，否则返回-1
            searchKeyIndex = builder.indexOf(mKey, title.length, ignoreCase = true)
            if (searchKeyIndex != -1) {
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,
                        R.color.voiceLineColor)), searchKeyIndex,
                        searchKeyIndex + mKey.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        helper.setText(R.id.item_search_song_tv, builder)
    }

    /**
     * 更新数据列表和搜索key
     */
    fun setNewData(data: MutableList<SongBean>, key: String) {
        this.replaceData(data)
        this.mKey = key
    }
}
