/*
 * Lists songs whose lyrics match the song name and artist passed in the intent, and lets the user
 * start a lead-sing page for one of them. init first builds the list with an empty adapter and an
 * empty view. If a name is present, it queries MusicRepository, and SongListConsumer swaps each
 * result into that adapter. The subscription is registered with RxNetLife under netKey. Tapping a
 * song that has not been sung routes to the creation page with that SongBean; tapping a sung song
 * only shows a tip.
 */
package com.taldelor.musicroom.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.LyricsPartListAdapter
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.router.TRouter
import io.reactivex.functions.Consumer

/**
 * 部分歌词列表
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/lead_sing_lyrics_part")
class SongPartListAct : MusicBaseActivity<BasePresenter>(){

    override fun getContentViewRes(): Int {
        return R.layout.activity_song_part_list
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun init() {

        translucentLight()
        val name = intent.getStringExtra("_key_lyrics_song_name")
        val artist = intent.getStringExtra("_key_lyrics_song_artist")

        setBackClick(findViewById<PressedScaleButton>(R.id.lead_part_back))

        var recyclerView = findViewById<RecyclerView>(R.id.lead_part_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = LyricsPartListAdapter(arrayListOf())
        // The empty view is inflated with no parent, and the adapter shows it whenever its data is
        // empty.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        recyclerView.adapter = adapter
        // A missing or blank name returns before any request, so the empty view stays and the item
        // click listener below is never attached.
        if (name.isNullOrBlank()) {
            return
        }
        MusicRepository().findLyricsByName(name!!, artist)
                .subscribe(
                        SongListConsumer(adapter),
                        Consumer<Throwable> {
                            showNetErrorMsg(it)
                        })
                .run {
                    RxNetLife.getNetLife().add(netKey, this)
                }

        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as SongBean?
            item?.run {
                // The song passed on is read from adapter.data at the clicked position, which is
                // the same item that was just checked.
                if (!item.sang) {
                    TRouter
                            .create("meetmusic://com.taldelor.meetmusic/page/lead_sing_create")
                            .put("_key_lead_create_song", adapter.data[position])
                            .open(this@SongPartListAct)
                } else {
                    showTipMessage(getString(R.string.sang))
                }
            }
        }
    }
}
