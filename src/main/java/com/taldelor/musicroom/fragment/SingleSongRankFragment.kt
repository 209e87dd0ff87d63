/*
 * Shows the ranking of performances for one song, with a header holding the song's title, two
 * lyric lines and a sung count above a paged list. Arguments supply the song, the count and a
 * type, and the type goes to both the adapter and the repository. initView fills the header, wires
 * refresh and load-more to loadData through the shared page counter, and then starts a refresh.
 * Item clicks are bound only once the cached user info arrives, and pick clicks flow through
 * sendPick to updatePicked.
 */
package com.taldelor.musicroom.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.weldera.libaudio.CAudioEngine
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.SingleSongRankAdapter
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.ShareUtil
import com.taldelor.musicroom.tools.SimpleMessageDialog
import com.taldelor.musicroom.tools.checkSealAndCredit
import com.taldelor.musicroom.tools.handleBig
import com.taldelor.util.ActionGuard
import com.taldelor.util.Logger
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_singlesongrank.*
import java.util.ArrayList

class SingleSongRankFragment : MusicBaseFragment<BasePresenter>() {
    override fun createPresenter(): BasePresenter? = null

    private var song: SongBean? = null
    private var count = 0
    private var type = 0
    private var adapter: SingleSongRankAdapter? = null
    private var votes = 0

    private val repository = MusicRepository()
    /**
     * 1-based page of the ranking list; refresh resets it to 1, load-more advances it, and a
     * failed load-more steps it back.
     */
    private var page = 1

    /**
     * Reads the song, sung count and type when arguments are set, before initView runs; missing
     * ints default to 0, and a missing song makes initView stop early.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            song = args.getParcelable("_key_single_song_song")
            count = args.getInt("_key_single_song_count", 0)
            type = args.getInt("flag", 0)
        }
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_singlesongrank
    }

    override fun initView() {
        if (song == null) {
            Logger.error("单个歌曲排行，id不合法")
            showTipMessage(getString(R.string.net_work_error))
            return
        }
        val title = convertView.findViewById<TextView>(R.id.head_lyric_title)
        val lyric1 = convertView.findViewById<TextView>(R.id.head_lyric_lyric1)
        val lyric2 = convertView.findViewById<TextView>(R.id.head_lyric_lyric2)
        // This local shadows the count field, which is why the header text below uses this.count.
        val count = convertView.findViewById<TextView>(R.id.head_lyric_count)
        val btn = convertView.findViewById<Button>(R.id.head_lyric_btn)
        title.text = getString(R.string.songName, song?.title, song?.artist)
        lyric1.text = song?.lyric0
        lyric2.text = song?.lyric1
        count.text = getString(R.string.singed, handleBig(this.count))
        btn.let {
            it.setOnClickListener {
                // song is non-null here because initView returns early otherwise; an already sung
                // song only shows a tip, otherwise audio stops, the creation page opens with the
                // song and this fragment is popped.
                if (!song!!.sang) {
                    CAudioEngine.stop()
                    TRouter.create("meetmusic://com.taldelor.meetmusic/page/lead_sing_create")
                        .put("_key_lead_create_song", song).open(context)
                    popBackStack()
                } else {
                    showTipMessage(getString(R.string.sang))
                }
            }
        }
        adapter = SingleSongRankAdapter(ArrayList(), type)
        adapter?.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        single_song_list.let {
            it.adapter = adapter
        }
        single_song_refresh.let {
            it.setEnableLoadMore(true)
        }

        single_song_refresh.let {
            it.setOnRefreshListener(OnRefreshListener { refreshLayout ->
                page = 1
                // Clears the no-more-data flag set by a short last page, so load-more works again
                // after a refresh.
                single_song_refresh.setNoMoreData(false)
                loadData()
            })
        }

        single_song_refresh.let {
            it.setOnLoadMoreListener(OnLoadMoreListener { refreshLayout ->
                page++
                loadData()
            })
        }
        single_song_refresh.let {
            // Runs after both listeners are set, so the automatic refresh after 100 ms loads page
            // 1 through loadData.
            it.autoRefresh(100)
        }

        // The item clicks need the current user's votes and credit, so they are bound once the user info arrives
        val observer = Observer<UserDetailInfo?> {
            if (it == null) return@Observer
            votes = it.votes
            // Each emission rebinds the listener, so pick clicks check the latest prohibition time
            // and credit.
            adapter?.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.item_single_song_share -> {
                        ShareUtil.shareWeb(activity!!, adapter?.getItem(position)?.shareUrl ?: "", adapter?.getItem(position)?.user?.nickName ?: "") {
                            showTipMessage(getString(R.string.share_success))
                        }
                    }
                    R.id.item_single_song_avatar -> {
                        TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail").put("_key_user_id", adapter?.getItem(position)?.user?.id).open(context)
                    }
                    R.id.item_single_song_pick -> {
                        // Seal and credit are checked before the fast-click guard; either one
                        // failing drops the click.
                        if (!checkSealAndCredit(context, it.prohibitionTime, it.credit)) return@setOnItemChildClickListener
                        if (ActionGuard.isFastClick()) return@setOnItemChildClickListener
                        // A missing item gives id -1 and picked true, and either makes sendPick
                        // return without a request.
                        val id = adapter?.getItem(position)?.id ?: -1
                        val picked = adapter?.getItem(position)?.picked ?: true
                        sendPick(id, picked, position, votes)
                    }
                }
            }
        }
        UserModule.getCacheUserInfo().observe(this, observer)
    }

    private fun loadData() {
        val disposable = repository.getSingleSongRankList(page, song?.id ?: -1, type).subscribe({
            // Page 1 replaces the rows and ends a refresh, while later pages append and end
            // load-more.
            if (page == 1) {
                adapter?.replaceData(it)
                single_song_refresh.finishRefresh(true)
            } else {
                adapter?.addData(it)
                single_song_refresh.finishLoadMore(true)
            }
            // Fewer than 10 rows counts as the last page: a page of 7 rows stops load-more until
            // the next refresh.
            if (it.size < 10) {
                single_song_refresh.setNoMoreData(true)
            }
        }, {
            showNetErrorMsg(it)
            single_song_refresh.finishRefresh(false)
            single_song_refresh.finishLoadMore(false)
            // A failure on page 3 sets page back to 2, so the next load-more asks for page 3
            // again; page 1 stays at 1.
            if (page > 1) page--
        })
        RxNetLife.getNetLife().add(netKey, disposable)
    }

    // Votes for the song if it is not picked yet; without picks left the no-pick dialog is shown instead
    private fun sendPick(songId: Int, picked: Boolean, position: Int, pickNumber: Int) {
        if (songId == -1 || position == -1 || picked) return
        if (pickNumber < 1) {
            showNoPickDialog(position)
            return
        }
        val disposable = repository.sendPick(songId).subscribe({
            // On success, the value emitted by sendPick becomes the stored pick count.
            updatePicked(position, true, it)
        }, {
            // On failure the row is marked not picked, and the count passed in is stored
            // unchanged.
            updatePicked(position, false, pickNumber)
            showNetErrorMsg(it)
        })
        RxNetLife.getNetLife().add(netKey, disposable)
    }

    private fun showNoPickDialog(position: Int) {
        val item = adapter?.getItem(position) ?: return
        val noPickDialog = SimpleMessageDialog.createNoPickDialog(this, item.shareUrl)
        noPickDialog?.show(childFragmentManager, "noPick")
    }

    private fun updatePicked(position: Int, picked: Boolean, pickNumber: Int) {
        adapter?.getItem(position)?.let {
            it.picked = picked
            // Votes grow by 1 only on success, so 12 becomes 13; a null vote count stays null.
            it.votes?.let { oldVotes ->
                it.votes = oldVotes + if (picked) 1 else 0
            }
        }
        adapter?.refreshNotifyItemChanged(position)
        UserModule.setPick(pickNumber)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
