/*
 * Lists recommended lyric parts and offers a button to the search page. The list loads in init and
 * again in onRestart, and each load replaces the adapter's whole data. A tap on a part that has
 * not been sung passes the SongBean to the create page, which reads it under the same key.
 */
package com.taldelor.musicroom.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.LyricsPartListAdapter
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.router.TRouter

/**
 * 领唱推荐：推荐的歌词片段（点击去领唱），以及进入搜索
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/lead_sing_recommend")
class LeadSingRecommendAct : MusicBaseActivity<BasePresenter>() {

    /**
     * Starts empty; load fills it.
     */
    private val adapter = LyricsPartListAdapter(arrayListOf())

    override fun getContentViewRes(): Int = R.layout.activity_lead_sing_recommend

    override fun createPresenter(): BasePresenter? = null

    override fun init() {
        translucentLight()
        setBackClick(findViewById<PressedScaleButton>(R.id.lead_recommend_back))
        findViewById<View>(R.id.lead_recommend_search).setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/lead_sing_search").open(this)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.lead_recommend_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter shows this empty layout whenever the list has no items.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        recyclerView.adapter = adapter
        // Like the lyric parts page: an unsung part opens create, a sung one shows the tip.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            if (!item.sang) {
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/lead_sing_create")
                    .put("_key_lead_create_song", item)
                    .open(this)
            } else {
                showTipMessage(getString(R.string.sang))
            }
        }

        // The first load; later ones come from onRestart.
        load()
    }

    /** Back from create or search: the parts are loaded again, so a part just sung shows as sung. */
    override fun onRestart() {
        super.onRestart()
        load()
    }

    private fun load() {
        val request = MusicRepository().getRecommendSong().subscribe({
            // On success the whole list is replaced. On failure the previous list stays and only
            // the error is shown.
            adapter.replaceData(it)
        }, {
            showNetErrorMsg(it)
        })
        // Kept under netKey with the page's other requests.
        RxNetLife.getNetLife().add(netKey, request)
    }
}
