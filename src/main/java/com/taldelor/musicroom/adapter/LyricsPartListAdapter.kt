/*
 * Binds each SongBean to one row of item_lyrics_part. The row shows the song name with its artist,
 * two lyric lines, and a state label that depends on whether the part has been sung.
 */
package com.taldelor.musicroom.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.SongBean

/**
 * 歌词片段列表：歌名、两句歌词、是否已唱
 */
class LyricsPartListAdapter(data: ArrayList<SongBean>) : BaseQuickAdapter<SongBean, BaseViewHolder>(data) {

    init {
        // The layout is set here because the adapter is built without a layout id.
        mLayoutResId = R.layout.item_lyrics_part
    }

    override fun convert(helper: BaseViewHolder, item: SongBean) {
        helper.setText(R.id.item_lyrics_part_title, mContext.getString(R.string.songName, item.title, item.artist))
        helper.setText(R.id.item_lyrics_part_lyric1, item.lyric0)
        helper.setText(R.id.item_lyrics_part_lyric2, item.lyric1)
        // A sung part shows lead_part_sung; any other part shows lead_part_sing.
        helper.setText(R.id.item_lyrics_part_state, if (item.sang) R.string.lead_part_sung else R.string.lead_part_sing)
    }
}
