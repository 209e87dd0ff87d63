/*
 * Song search screen reached through its router rule. Every text change, and the keyboard's search
 * action, starts a network search whose results replace the list. A blank box cancels the running
 * search and empties the list. Tapping a result opens the lyrics-part page with its title and
 * artist, an empty result shows a view whose button opens the upload-lyrics page, and scrolling
 * the list hides the keyboard.
 */
package com.taldelor.musicroom.activity

import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.component.widget.PressedScaleTextView
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.SearchSongAdapter
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.module.AllNetModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.util.KeyboardUtils
import com.taldelor.util.SimpleTextWatcher
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

@RouterRule("meetmusic://com.taldelor.meetmusic/page/lead_sing_search")
class LeadSearchAct : MusicBaseActivity<BasePresenter?>() {

    override fun getContentViewRes() = R.layout.activity_lead_search

    private var allNetModule = AllNetModule()
    private var mAdapter: SearchSongAdapter? = null
    /** The latest search; a newer one or a cleared box cancels it, so older results never show. */
    private var searching: Disposable? = null

    override fun init() {
        translucentLight()

        findViewById<PressedScaleTextView>(R.id.lead_search_cancel).setOnClickListener { popBackStack() }
        // Returning true for every action consumes non-search actions as well, so the keyboard's
        // default handling never runs; the search action reruns the current text, cancelling the
        // search the text watcher already started.
        findViewById<AppCompatEditText>(R.id.lead_search_edit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(findViewById<AppCompatEditText>(R.id.lead_search_edit).text.toString())
            }
            true
        }
        findViewById<AppCompatEditText>(R.id.lead_search_edit).addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(editable: Editable?) {
               // Whitespace-only text counts as blank, so typing "  " clears the list instead of
               // searching.
               if (editable.isNullOrBlank()) {
                   searching?.dispose()
                   mAdapter?.setNewData(ArrayList<SongBean>())
               }
                else {
                   search(editable.toString())
               }
            }

        })

        mAdapter = SearchSongAdapter(ArrayList())

        findViewById<RecyclerView>(R.id.lead_search_list).layoutManager = LinearLayoutManager(this)
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_search, null, false)
        emptyView.findViewById<Button>(R.id.empty_btn_up).setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/container").put("_go_to", "UPLOAD_LYRICS").open(this)
        }
        findViewById<RecyclerView>(R.id.lead_search_list).adapter = mAdapter
        // The position indexes the adapter's current data, so it always matches the results shown
        // at tap time.
        mAdapter?.setOnItemClickListener { _, _, position ->
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/lead_sing_lyrics_part")
                    .put("_key_lyrics_song_name", mAdapter?.data?.get(position)?.title)
                    .put("_key_lyrics_song_artist", mAdapter?.data?.get(position)?.artist)
                    .open(context)
        }
        findViewById<RecyclerView>(R.id.lead_search_list).addOnScrollListener(object :RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Dragging and settling are both non-idle, so any scroll movement dismisses the
                // keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideKeyboard(findViewById<RecyclerView>(R.id.lead_search_list))
                }
            }
        })

        // The empty view is shown by the adapter whenever its data is empty, including the initial
        // empty list and a cleared box.
        mAdapter?.emptyView = emptyView
    }

    /**
     * Example: typing "a" then "ab" quickly disposes the "a" subscription when "ab" starts, so
     * late "a" results can never overwrite the "ab" list.
     */
    private fun search(key: String) {
        searching?.dispose()
        val disposable = allNetModule.searchSongs(key).subscribe(Consumer {
            mAdapter?.setNewData(it, key)
        }, Consumer {
            showNetErrorMsg(it)
        })
        // The disposable is also registered in RxNetLife under this activity's netKey, in addition
        // to being kept in searching.
        RxNetLife.getNetLife().add(netKey, disposable)
        searching = disposable
    }

    /**
     * No presenter is used; the search logic lives in this activity.
     */
    override fun createPresenter(): BasePresenter? = null

}
