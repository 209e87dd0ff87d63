/*
 * Shows a paged, pull-to-refresh list of songs with a countdown clock header, as the view half of
 * a presenter pair. Refresh and load-more gestures ask the presenter for a page through loadData,
 * and its answers come back through the LeadListView callbacks, which fill the adapter and end the
 * refresh layout's animations. The cached user info supplies the user's vote count and wires the
 * item taps that open a user page, send a pick or share a song. A Handler message re-posts itself
 * every second to redraw the time left until endTime, which the presenter sets through
 * setCountDown. Every callback acts on the adapter, handler and header views that initView
 * creates; before that, the null-safe calls do nothing.
 */
package com.taldelor.musicroom.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.weldera.libaudio.CAudioEngine
import com.taldelor.component.BaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.LeadListAdapter
import com.taldelor.musicroom.bean.BannerBean
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.presenter.LeadListPresenter
import com.taldelor.musicroom.presenter.LeadListPresenterImp
import com.taldelor.musicroom.view.LeadListView
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.ShareUtil
import com.taldelor.musicroom.tools.SimpleMessageDialog
import com.taldelor.musicroom.tools.checkSealAndCredit
import com.taldelor.util.ActionGuard
import com.taldelor.util.DateUtils
import com.taldelor.util.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.ArrayList
import java.util.Date

class LeadListFragment : BaseFragment<LeadListPresenter>(), LeadListView {
    /**
     * Page last requested: 1 after a refresh, raised before each load-more and lowered again when
     * that load fails.
     */
    private var pageNum = 1
    private var adapter: LeadListAdapter? = null
    private var handlerCallback: Handler.Callback? = null
    private var handler: Handler? = null
    /**
     * Countdown target in epoch milliseconds, as handed to Date; stays 0 until setCountDown runs.
     */
    private var endTime: Long = 0
    private var headView: View? = null
    /**
     * The user's vote count from the cached user info, sent with each pick request.
     */
    private var pickNumber = 0
    private var timeTvDay: TextView? = null
    private var timeTvHour: TextView? = null
    private var timeTvMin: TextView? = null
    private var timeTvSecond: TextView? = null
    private var timeRuler: TextView? = null
    private var btnMyLead: Button? = null

    override fun createPresenter(): LeadListPresenter {

        return LeadListPresenterImp(this)
    }

    @SuppressLint("InflateParams")
    override fun initView() {
        Logger.log("LeadListFragment ---- setInfo")
        // The value set here stays only until the first non-null user info replaces it with the
        // real vote count.
        var myPickView = requireView().findViewById<TextView>(R.id.lead_list_mypick)
        myPickView.text = 10.toString()
        headView = layoutInflater.inflate(R.layout.view_clock, null, false)
        timeTvDay = headView?.findViewById(R.id.head_lead_time_day)
        timeTvHour = headView?.findViewById(R.id.head_lead_time_hour)
        timeTvMin = headView?.findViewById(R.id.head_lead_time_min)
        timeTvSecond = headView?.findViewById(R.id.head_lead_time_second)
        timeRuler = headView?.findViewById(R.id.head_lead_time_ruler)
        btnMyLead = this.convertView?.findViewById(R.id.lead_list_mylead)

        val rxPermissions = RxPermissions(activity!!)
        // isGranted only reads the current permission state and does not prompt, so the adapter
        // gets whether write access was already granted.
        adapter = LeadListAdapter(ArrayList(), rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        adapter?.addHeaderView(headView)
        adapter?.setHeaderAndEmpty(true)
        adapter?.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        requireView().findViewById<RecyclerView>(R.id.lead_list_recycler).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }


        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh).let { refreshLayout ->
            refreshLayout.setEnableLoadMore(true)
            refreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(lay: RefreshLayout) {
                    // A refresh always restarts at page 1 and clears the no-more-data flag a
                    // previous noMoreData set, so loading more works again.
                    pageNum = 1
                    mPresenter?.loadData(pageNum)
                    requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh).setNoMoreData(false)
                }
            })

            requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                    .setOnLoadMoreListener(object : OnLoadMoreListener {
                        override fun onLoadMore(lay: RefreshLayout) {
                            // The page number is raised before the request; loadMoreFail lowers
                            // it, so after pages 1 and 2 a failed load of page 3 leaves 2 and the
                            // next attempt asks for 3 again.
                            pageNum++
                            mPresenter?.loadData(pageNum)
                        }
                    })
        }


        UserModule.getCacheUserInfo().observe(this, object : Observer<UserDetailInfo?> {
            override fun onChanged(userInfo: UserDetailInfo?) {
                // The listeners below are only set once user info exists, so their closures use
                // this emission's id, ban time and credit.
                if (userInfo == null) return
                pickNumber = userInfo.votes
                requireView().findViewById<TextView>(R.id.lead_list_mypick).text = userInfo.votes.toString()
                btnMyLead?.setOnClickListener {
                    TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                            .put("_key_user_id", userInfo.id)
                            .open(context)
                }
                adapter?.setOnItemChildClickListener { adapter, view, position ->
                    val router: TRouter
                    when (view.id) {
                        R.id.item_lead_avatar -> {
                            router = TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                            router.put("_key_user_id", this@LeadListFragment.adapter?.getItem(position)?.user?.id)
                            router.open(context)
                        }
                        R.id.item_lead_pick -> {
                            // A pick is sent only if the ban and credit check passes and the tap
                            // is not a fast repeat; a missing item falls back to id -1 and picked
                            // true.
                            if (!checkSealAndCredit(context,userInfo.prohibitionTime,userInfo.credit)) return@setOnItemChildClickListener
                            if (ActionGuard.isFastClick()) return@setOnItemChildClickListener
                            mPresenter?.sendPick(this@LeadListFragment.adapter?.getItem(position)?.id
                                    ?: -1,
                                    this@LeadListFragment.adapter?.getItem(position)?.picked
                                            ?: true, position, pickNumber)

                        }
                        R.id.item_lead_share -> {


                            // A missing item shares an empty URL and nickname; the callback shows
                            // the success tip.
                            ShareUtil.shareWeb(
                                    activity!!,
                                    this@LeadListFragment.adapter?.getItem(position)?.shareUrl ?: "",
                                    this@LeadListFragment.adapter?.getItem(position)?.user?.nickName
                                            ?: ""
                            ) { showTipMessage(getString(R.string.share_success)) }


                        }

                    }
                }
            }

        })

        adapter?.setOnItemClickListener { adapter, view, position ->
            val router: TRouter = TRouter.create("meetmusic://com.taldelor.meetmusic/page/sing_song_rank")
            router.put("_key_single_song_song", this@LeadListFragment.adapter?.getItem(position)?.lyricVo).put("_key_single_song_count", this@LeadListFragment.adapter?.getItem(position)?.count).open(context)


        }
        // Every handled message refreshes the countdown, which schedules the next tick
        handlerCallback = Handler.Callback { _ ->
            updateCountDown()
            return@Callback true
        }
        handler = Handler(handlerCallback)
        // The audio engine is prepared once per view creation and stopped in onStop.
        CAudioEngine.prepare()

        timeRuler?.setOnClickListener {
            showRules()
        }
    }


    override fun onStop() {
        super.onStop()
        CAudioEngine.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping every pending message ends the countdown loop so it stops touching the views.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onFirstUserVisible() {
        Logger.log("LeadListFragment ---- onFirstUserVisible")
        // autoRefresh starts the refresh animation and fires the refresh listener after 100 ms, so
        // the first load runs through the page-1 path.
        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                .autoRefresh(100)
    }


    override fun setCountDown(time: Long) {
        endTime = time
        // Pending ticks are cleared before the new tick starts, so a second call does not start a
        // second loop.
        handler?.removeCallbacksAndMessages(null)
        updateCountDown()
    }

    private fun updateCountDown() {
        // Day, hour, minute and second parts of the time left
        val dataList = DateUtils.getCountDownParts(Date(endTime), 4)

        // The clock text changes only when exactly four parts come back; otherwise the old text
        // stays, yet the next tick is still scheduled.
        if (dataList != null && dataList.size == 4) {
            timeTvDay?.text = dataList[0]
            timeTvHour?.text = dataList[1]
            timeTvMin?.text = dataList[2]
            timeTvSecond?.text = dataList[3]
        }
        handler?.sendMessageDelayed(handler!!.obtainMessage(), 1000)
    }

    override fun setList(data: MutableList<SquareSongBean>) {
        // A refresh result replaces all rows; the refresh animation ends 300 ms later as a
        // success.
        adapter?.replaceData(data)
        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                .finishRefresh(300, true)
    }

    override fun setBanner(list: MutableList<BannerBean>) {

    }

    override fun refreshFail() {
        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                .finishRefresh(300, false)
    }

    override fun loadMoreSuccess(data: MutableList<SquareSongBean>) {

        // Load-more results are appended after the rows already shown.
        adapter?.addData(data)
        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                .finishLoadMore(true)
    }

    override fun loadMoreFail() {
        // Undoes the increment from onLoadMore so the same page is asked for again.
        pageNum--
        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                .finishLoadMore(false)

    }

    override fun noMoreData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.lead_list_refresh)
                .setNoMoreData(true)
    }

    override fun picked(position: Int, isSuccess: Boolean, pickNumber: Int) {
        // The picked flag takes the request's result, and the vote count rises by one only on
        // success: 5 votes become 6, while a failure leaves 5 and marks the item unpicked.
        adapter?.getItem(position)?.picked = isSuccess

        adapter?.getItem(position)?.votes?.let { it ->
            adapter?.getItem(position)?.votes = if (isSuccess) it + 1 else it
        }

        adapter?.refreshNotifyItemChanged(position)
        // The count the presenter passes back is stored as the user's new vote count.
        UserModule.setPick(pickNumber)

    }

    override fun showNoPick(position: Int) {
        adapter?.getItem(position)?.let {
            // The dialog gets the item's share URL; createNoPickDialog may return null, in which
            // case nothing is shown.
            SimpleMessageDialog.createNoPickDialog(this, it.shareUrl)?.show(childFragmentManager, "noPick")
        }

    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_lead_list
    }

    override fun showRules() {
        val dialog = SimpleMessageDialog()
        dialog.setTitle(getString(R.string.rules))
        dialog.setMessage(getString(R.string.rulesMessage))
        dialog.setButton(getString(R.string.rulesButton))
        dialog.setOnClick(RulesClickListener(dialog))
        dialog.show(childFragmentManager, "rouler")
    }

    /**
     * Holds the dialog it was built with, so a tap on its button dismisses that dialog.
     */
    private class RulesClickListener internal constructor(private val dialog: SimpleMessageDialog) : View.OnClickListener {

        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }

}
