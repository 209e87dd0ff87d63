/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. mPage is shared
 * state: refresh sets it to 1, load-more increments it, and loadData reads it to choose between
 * replacing and appending and between finishRefresh and finishLoadMore. Nothing loads until the
 * fragment is first visible, when autoRefresh drives the refresh listener. A response shorter than
 * mPageSize marks the end of the data, and a failed load-more steps mPage back.
 */
package com.taldelor.musicroom.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.TextView
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.MessageListAdapter
import com.taldelor.musicroom.module.AllNetModule
import com.taldelor.musicroom.router.TRouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MessageFragment : MusicBaseFragment<BasePresenter>() {

    /**
     * This is both the request size and the end-of-data threshold in loadData.
     */
    private val mPageSize = 20
    /**
     * Pages are 1-based; page 1 means a fresh list.
     */
    private var mPage: Int = 1

    private var mAdapter: MessageListAdapter? = null

    private var allNetModule = AllNetModule()

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.message_recycler).layoutManager =
            LinearLayoutManager(context)
        mAdapter = MessageListAdapter(arrayListOf())
        // The empty layout appears whenever the adapter holds no messages, including after a
        // refresh that returns none.
        mAdapter?.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        requireView().findViewById<RecyclerView>(R.id.message_recycler).adapter = mAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
            .setEnableLoadMore(true)

        requireView().findViewById<TextView>(R.id.message_contacts).setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/contacts").open(context)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Refresh restarts from page 1 and calls setNoMoreData(false) before reloading, undoing
                    // the setNoMoreData(true) that a short page sets.
                    mPage = 1
                    requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
                        .setNoMoreData(false)
                    loadData()
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mPage += 1
                    loadData()
                }
            })

        // Messages with no scheme are not clickable targets; a tap on them does nothing.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter?.getItem(position)
            if (item != null && !TextUtils.isEmpty(item.scheme)) {
                TRouter.create(item.scheme).open(context)
            }

        }
    }

    override fun onFirstUserVisible() {
        // autoRefresh triggers the onRefresh listener above, so the first load runs through the
        // same path as a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh).autoRefresh()
    }

    private fun loadData() {
        val disposable = allNetModule.getUserMessages(mPage, mPageSize).subscribe({
            // mPage is read when the response arrives, so page 1 replaces the whole list, while
            // later pages append.
            if (mPage == 1) {
                mAdapter?.replaceData(it)
                requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
                    .finishRefresh(200, true)
            } else {
                mAdapter?.addData(it)
                requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
                    .finishLoadMore(true)
            }
            // For example, page 3 returning 7 items (7 < 20) turns load-more off. A full page of
            // 20 leaves it on, and the next request returning 0 items then turns it off.
            if (it.size < mPageSize) {
                requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
                    .setNoMoreData(true)
            }
        }, {
            showNetErrorMsg(it)
            // A failed refresh leaves mPage at 1, so the next pull retries the first page.
            if (mPage == 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
                    .finishRefresh(false)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.message_refresh)
                    .finishLoadMore(false)
                // the page was not loaded, so step back to retry it next time
                mPage -= 1
            }
        })
        // Each call registers its own disposable under the same netKey.
        RxNetLife.getNetLife().add(netKey, disposable)
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_message
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }
}
