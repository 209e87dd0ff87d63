/*
 * Shows a paged, pull-to-refresh list of songs under a banner header, and lets the user vote
 * ("pick") for an entry, share it or open related pages. initView wires the list, banner and
 * refresh callbacks, then asks the presenter for page 1. The presenter answers through the
 * LeadListView methods below: setList, loadMoreSuccess, noMoreData, setBanner and picked. pageNum
 * is the shared paging state: refresh resets it to 1, load-more raises it, and a failed load-more
 * lowers it again. Pick, avatar and share clicks work only after cached user info has arrived,
 * because their listener is set in that observer.
 */
package com.taldelor.musicroom.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.weldera.libaudio.CAudioEngine
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.LeadListAdapter
import com.taldelor.musicroom.bean.BannerBean
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.presenter.LeadListPresenter
import com.taldelor.musicroom.presenter.LeadListPresenterImp
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.BannerImageLoader
import com.taldelor.musicroom.tools.ShareUtil
import com.taldelor.musicroom.tools.SimpleMessageDialog
import com.taldelor.musicroom.tools.checkSealAndCredit
import com.taldelor.musicroom.view.LeadListView
import com.taldelor.musicroom.widget.dialog.PickRuleDialog
import com.taldelor.util.ActionGuard
import com.taldelor.util.Logger
import com.taldelor.util.SharedPrefs
import com.tbruyelle.rxpermissions2.RxPermissions
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.fragment_lead_list2.*

class LeadListFragment2 : MusicBaseFragment<LeadListPresenter>(), LeadListView {
    // Created in initView. Until then it is null, which is why every callback reaches it through
    // safe calls.
    private var adapter: LeadListAdapter? = null
    // Vote count from the latest cached user info; it is passed to sendPick.
    private var pickNumber: Int = 0
    private var banner: Banner? = null
    // Holds a copy of the list last given to setBanner. The click position from the banner indexes
    // into it.
    private var bannerData: MutableList<BannerBean> = mutableListOf()
    // The page number last requested from the presenter; the first page is 1.
    private var pageNum = 1

    override fun createPresenter(): LeadListPresenter {
        return LeadListPresenterImp(this)
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_lead_list2
    }

    @SuppressLint("InflateParams")
    override fun initView() {
        Logger.debug("LeadListFragment ---- setInfo")
        // Shows 10 until the user-info observer replaces it with the real vote count.
        lead_list_mypick.text = 10.toString()

        // Inflated with no parent, which is what the InflateParams suppression covers.
        val headView = layoutInflater.inflate(R.layout.head_lead_list, null, false)
        banner = headView?.findViewById(R.id.lead_banner)
        banner?.setImageLoader(BannerImageLoader())
        banner?.setBannerStyle(com.youth.banner.BannerConfig.CIRCLE_INDICATOR)
        banner?.setBannerAnimation(com.youth.banner.Transformer.Default)
        banner?.isAutoPlay(true)
        banner?.setDelayTime(5000)
        banner?.setIndicatorGravity(com.youth.banner.BannerConfig.CENTER)
        banner?.setOnBannerListener {
            Logger.debug("banner click position = $it")
            // Ignores clicks that arrive before setBanner has supplied any data.
            if (bannerData.isNotEmpty()) {
                val bean = bannerData[it]
                val uri = Uri.parse(bean.scheme)
                // The scheme is compared case-sensitively. http and https open the web page, and
                // "meetmusic" links open their page. Any other scheme, or no scheme at all, reaches
                // the log below.
                when (uri.scheme) {
                    "https", "http" -> {
                        // Web links open the in-app web page, passing the whole scheme string as
                        // the URL along with the banner title.
                        TRouter.create("meetmusic://com.taldelor.meetmusic/page/web")
                                .put("_key_web_url", bean.scheme)
                                .put("_key_web_title", bean.title)
                                .open(context)
                        return@setOnBannerListener
                    }
                    "meetmusic" -> {
                        TRouter.create(bean.scheme).open(context)
                        return@setOnBannerListener
                    }
                }
                Logger.debug("banner点击链接无效 scheme = ${bean.scheme}")
            }
        }
        // Storage permission is read once, when the adapter is built, and passed to it.
        adapter = LeadListAdapter(mutableListOf(), RxPermissions(activity!!).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        adapter?.addHeaderView(headView)
        // Keeps the banner header visible while the empty view is showing.
        adapter?.setHeaderAndEmpty(true)
        adapter?.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null, false))
        lead_list_recycler.layoutManager = LinearLayoutManager(context)
        lead_list_recycler.adapter = adapter
        lead_list_refresh.setEnableLoadMore(true)
        lead_list_refresh.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // Refresh always restarts at page 1.
                pageNum = 1
                mPresenter?.loadData(pageNum)
                // Clears the no-more-data state a previous noMoreData set, so load-more works
                // again after a refresh.
                lead_list_refresh.setNoMoreData(false)
            }
        })
        lead_list_refresh.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // Raised before the request is sent. If page 3 fails, loadMoreFail drops the value
                // back to 2, so the next load-more asks for 3 again.
                ++pageNum
                mPresenter?.loadData(pageNum)
            }
        })

        // Tied to the view lifecycle. Each non-null emission replaces the child-click listener, so
        // pick checks use the latest prohibitionTime and credit.
        UserModule.getCacheUserInfo().observe(viewLifecycleOwner, Observer<UserDetailInfo?> {
            if (null == it) return@Observer

            pickNumber = it.votes.toInt()
            lead_list_mypick.text = it.votes.toInt().toString()
            adapter?.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.item_lead_avatar -> TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail").put("_key_user_id", adapter?.getItem(position)?.user?.id).open(context)
                    R.id.item_lead_pick -> {
                        // Stops the pick when checkSealAndCredit returns false.
                        if (!checkSealAndCredit(context, it.prohibitionTime, it.credit)) return@setOnItemChildClickListener

                        // Rapid repeat taps are dropped. If there is no item at the position, the
                        // call sends id -1 and picked true.
                        if (!ActionGuard.isFastClick()) mPresenter?.sendPick(adapter?.getItem(position)?.id ?: -1, adapter?.getItem(position)?.picked
                                ?: true, position, pickNumber)
                    }
                    R.id.item_lead_share -> {
                        ShareUtil.shareWeb(activity!!, adapter?.getItem(position)?.shareUrl
                                ?: "", adapter?.getItem(position)?.user?.nickName ?: "")
                        { showTipMessage(getString(R.string.share_success)) }
                    }
                    else -> return@setOnItemChildClickListener
                }
            }
        })
        // A tap on the row body opens the song-rank page with the item's lyricVo and count.
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/sing_song_rank")
                    .put("_key_single_song_song", adapter?.getItem(position)?.lyricVo)
                    .put("_key_single_song_count", adapter?.getItem(position)?.count)
                    .open(context)
        }

        // The audio engine is reset when the view is built and stopped in onStop.
        CAudioEngine.reset()
        lead_list_ruler.setOnClickListener {
            showRules()
        }

        // Starts the first load, using the current pageNum.
        mPresenter?.loadData(pageNum)
    }

    private fun showPickGuideRuleIfNeed() {
        // The preference key is "first" followed by TAG. A missing key reads as false, so the
        // dialog is shown, and the key is written so it is shown only once.
        if (!SharedPrefs.getInstance().getBoolean("first$TAG", false)) {
            // The flag is written before the dialog is shown, so the guide appears only once even
            // if the dialog is dismissed.
            SharedPrefs.getInstance().putBoolean("first$TAG", true)
            PickRuleDialog(context)
                    .setOnConfirmListener(View.OnClickListener { })
                    .show()
        }
    }

    override fun onFirstUserVisible() {
        Logger.debug("LeadListFragment ---- onFirstUserVisible")
        // Fires the refresh listener after 100 ms, which reloads page 1.
        lead_list_refresh.autoRefresh(100)

        showPickGuideRuleIfNeed()
    }

    override fun setList(data: MutableList<SquareSongBean>) {
        adapter?.replaceData(data)
        // A refresh replaces the whole list. The indicator closes after 300 ms and is marked
        // successful.
        lead_list_refresh.finishRefresh(300, true)
    }

    override fun refreshFail() {
        lead_list_refresh.finishRefresh(300, false)
    }

    override fun loadMoreSuccess(data: MutableList<SquareSongBean>) {
        // A load-more appends to the existing rows instead of replacing them.
        adapter?.addData(data)
        lead_list_refresh.finishLoadMore(true)
    }

    override fun loadMoreFail() {
        // Undoes the increment made in onLoadMore.
        --pageNum
        lead_list_refresh.finishLoadMore(false)
    }

    override fun noMoreData() {
        // Stays in effect until the next pull-to-refresh clears it.
        lead_list_refresh.setNoMoreData(true)
    }

    override fun setBanner(list: MutableList<BannerBean>) {
        // The images go to the banner and the same list is copied into bannerData, so click
        // positions match the images shown.
        banner?.setImages(list)
        bannerData.clear()
        bannerData.addAll(list)
        banner?.start()
        // An empty list hides the banner; a later list with items shows it again.
        if (list.isEmpty())
            banner?.visibility = View.GONE
        else
            banner?.visibility = View.VISIBLE
    }

    // Sets picked to the result. votes rises only on success, so 5 becomes 6; on failure it stays
    // 5 and picked becomes false.
    override fun picked(position: Int, isSuccess: Boolean, pickNumber: Int) {
        adapter?.getItem(position)?.picked = isSuccess
        var votes = adapter?.getItem(position)?.votes
        if (null != votes) {
            if (isSuccess) ++votes
            adapter?.getItem(position)?.votes = votes
        }
        // Redraws only this row.
        adapter?.refreshNotifyItemChanged(position)
        // Passes the presenter's new pick count to UserModule.
        UserModule.setPick(pickNumber)
    }

    override fun setCountDown(time: Long) {

    }

    override fun showNoPick(position: Int) {
        // Does nothing when no item exists at that position.
        val item = adapter?.getItem(position) ?: return
        // Offers the item's share URL in the no-pick dialog.
        SimpleMessageDialog.createNoPickDialog(this, item.shareUrl)?.show(childFragmentManager, "noPick")
    }

    override fun onStop() {
        super.onStop()

        // Stops audio when the fragment leaves the foreground.
        CAudioEngine.stop()
    }

    override fun showRules() {
        val dialog = SimpleMessageDialog()
        dialog.setTitle(getString(R.string.rules))
        dialog.setMessage(getString(R.string.rulesMessage))
        dialog.setButton(getString(R.string.rulesButton))
        dialog.setOnClick(View.OnClickListener { dialog.dismiss() })
        // The dialog is attached to the child fragment manager under the tag "rouler".
        dialog.show(childFragmentManager, "rouler")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Also forms the preference key used in showPickGuideRuleIfNeed.
         */
        val TAG = "LeadListFragment2"
    }
}
