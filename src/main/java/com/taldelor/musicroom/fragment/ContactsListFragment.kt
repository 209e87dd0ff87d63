/*
 * Lists the viewer's contacts for one relation page by page and lets each row toggle following. A
 * pull, or the first time the tab is seen, sets page 1 and replaces the list; a load-more asks for
 * the next page and appends it. The result callbacks read mPage when the answer arrives, not when
 * the request was sent, to choose between replace and append.
 */
package com.taldelor.musicroom.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.ContactsAdapter
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.tools.FOLLOW
import com.taldelor.musicroom.tools.MUTUAL_FOLLOW

/**
 * One tab of the contacts: argument "state" is the relation listed (3 mutual, 1 follow, 2 fans).
 * The row's button follows or unfollows that user.
 */
class ContactsListFragment : MusicBaseFragment<BasePresenter>() {

    /**
     * Only compared with the size of each answer: a page shorter than 20 marks the end.
     */
    private val mPageSize = 20
    private var mPage = 1
    private var mAdapter: ContactsAdapter? = null
    private val repository = MusicRepository()

    /**
     * Looked up on each use, so it is valid only while the fragment has a view.
     */
    private val refreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.contacts_list_refresh)

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.contacts_list_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        mAdapter = ContactsAdapter(arrayListOf())
        mAdapter?.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        recycler.adapter = mAdapter
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh restarts at page 1 and clears the end mark that a short page may have
                // set.
                mPage = 1
                this@ContactsListFragment.refreshLayout.setNoMoreData(false)
                loadData()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage += 1
                loadData()
            }
        })
        mAdapter?.setOnItemChildClickListener { _, _, position -> follow(position) }
    }

    override fun onFirstUserVisible() {
        // autoRefresh fires the refresh listener above, so the first load takes the page-1 path.
        refreshLayout.autoRefresh()
    }

    private fun loadData() {
        // A missing argument lists mutual follows.
        val state = arguments?.getInt("state", MUTUAL_FOLLOW) ?: MUTUAL_FOLLOW
        repository.getUserContacts(state, mPage).subscribe({
            if (mPage == 1) {
                mAdapter?.replaceData(it)
                refreshLayout.finishRefresh(true)
            } else {
                mAdapter?.addData(it)
                refreshLayout.finishLoadMore(true)
            }
            // For example, 20 rows may be followed by more, while 12 rows end the list.
            if (it.size < mPageSize) refreshLayout.setNoMoreData(true)
        }, {
            showNetErrorMsg(it)
            if (mPage == 1) {
                refreshLayout.finishRefresh(false)
            } else {
                refreshLayout.finishLoadMore(false)
                // The failed page is taken back, so the next load-more asks for it again: page 3
                // fails, mPage returns to 2, and the retry sends 3.
                mPage -= 1
            }
        }).let { RxNetLife.getNetLife().add(netKey, it) }
    }

    /**
     * A user the viewer follows (follow or mutual) is unfollowed, any other followed; the row then
     * shows the relation the server answers.
     */
    private fun follow(position: Int) {
        val item = mAdapter?.getItem(position) ?: return
        // Both follow and mutual count as following, so either one is sent as an unfollow.
        val followed = item.isFollow == FOLLOW || item.isFollow == MUTUAL_FOLLOW
        repository.followUser(item.id, !followed).subscribe({
            // The item is changed in place with the code the server returns, and the row at its
            // position is redrawn.
            item.isFollow = it
            mAdapter?.refreshNotifyItemChanged(position)
        }, {
            showNetErrorMsg(it)
        }).let { RxNetLife.getNetLife().add(netKey, it) }
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_contacts_list
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }
}
