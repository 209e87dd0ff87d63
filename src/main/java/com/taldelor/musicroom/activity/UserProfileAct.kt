/*
 * Shows a user's profile as a paged list of square songs, with two inflated header views above the
 * list and pull-to-refresh and load-more wired to the presenter. Refresh-layout callbacks go to
 * the presenter, which answers through the view methods: setUserInfo fills the headers,
 * setNewListData and addData fill the list, and the finish and fail calls close the spinners.
 * Cached user info from UserModule supplies the vote count and the seal and credit check used when
 * picking an item. picked then updates that row and stores the returned pick number in UserModule,
 * while a scroll listener fades the top bar in over the header height.
 */
package com.taldelor.musicroom.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.LeadListAdapter
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.presenter.UserProfilePresenter
import com.taldelor.musicroom.presenter.UserProfilePresenterImpl
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.FOLLOW
import com.taldelor.musicroom.tools.GlideHelper
import com.taldelor.musicroom.tools.MUTUAL_FOLLOW
import com.taldelor.musicroom.tools.ShareUtil
import com.taldelor.musicroom.tools.SimpleMessageDialog
import com.taldelor.musicroom.tools.getUserInfo
import com.taldelor.musicroom.tools.checkSealAndCredit
import com.taldelor.musicroom.tools.getCityByAddress
import com.taldelor.musicroom.tools.boldBig
import com.taldelor.musicroom.view.UserProfileView
import com.taldelor.util.ActionGuard
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_user_profile.*

/**
 * 用户详情页
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/user_detail")
class UserProfileAct : MusicBaseActivity<UserProfilePresenter>(), UserProfileView {

    // Header holding the name, background image, id, age, address, crown and counts text that
    // setUserInfo fills.
    private var headerInfoView: View? = null
    // Second header holding the game statistics and the follow button.
    private var headerStatsView: View? = null
    private var adapter: LeadListAdapter? = null
    private var followButton: TextView? = null
    // Copied from the cached user info by the second observer and handed to pickSquare; stays 0
    // until that info arrives.
    private var votes = 0
    // Running total of vertical scroll since init, never reset; alpha is only set from it once the
    // list scrolls.
    private var dy = 0
    // Measured once in init; 0 turns the fade off.
    private var headHeight = 0

    override fun createPresenter(): UserProfilePresenter = UserProfilePresenterImpl(this)

    override fun getContentViewRes() = R.layout.activity_user_profile

    override fun init() {
        translucentLight()
        setBackClick(user_profile_back)
        adapter = LeadListAdapter(ArrayList())
        // Inflated without a parent; they get their place only when added to the adapter's header
        // layout below.
        headerInfoView = layoutInflater.inflate(R.layout.head_user_profile_1, null, false)
        headerStatsView = layoutInflater.inflate(R.layout.head_user_profile_2, null, false)
        // Kept so isMe and updateFollowButton can reach the button without searching the header
        // again.
        followButton = headerStatsView?.findViewById(R.id.user_profile_follow)
        adapter?.addHeaderView(headerInfoView)
        adapter?.addHeaderView(headerStatsView)
        user_profile_list.adapter = adapter
        user_profile_refresh.setRefreshHeader(MaterialHeader(context))
        user_profile_refresh.setRefreshFooter(ClassicsFooter(context))
        user_profile_refresh.setEnableLoadMore(true)

        // May be null when the extra is absent; it is passed on unchanged to the presenter and the
        // report page.
        val userId = intent.getStringExtra("_key_user_id")

        mPresenter?.setUserId(userId)
        user_profile_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPresenter?.refresh()
            }
        })

        user_profile_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPresenter?.loadMore()
            }
        })

        // Triggers the refresh listener, so the first page loads through presenter.refresh; it
        // must come after setUserId and the listener registration above.
        user_profile_refresh.autoRefresh()
        // The child-click listener is reinstalled on every non-null cached value so the closure
        // sees the latest prohibitionTime and credit; before the first value arrives, child clicks
        // have no handler.
        UserModule.getCacheUserInfo().observe(this, object : Observer<UserDetailInfo?> {
            override fun onChanged(t: UserDetailInfo?) {
                val userDetailInfo = t ?: return
                adapter?.setOnItemChildClickListener { _, view, pos ->
                    when (view.id) {
                        R.id.item_lead_pick -> {
                            // A false result from the seal and credit check ends the click before
                            // any request.
                            if (!checkSealAndCredit(context, userDetailInfo.prohibitionTime, userDetailInfo.credit)) {
                                return@setOnItemChildClickListener
                            }
                            // The fast-click guard sits after the check, so a blocked user's taps
                            // never reach it.
                            if (ActionGuard.isFastClick()) return@setOnItemChildClickListener
                            // A missing item falls back to id -1 and picked true; the position is
                            // passed so picked can update the same row later.
                            mPresenter?.pickSquare(adapter?.getItem(pos)?.id ?: -1, adapter?.getItem(pos)?.picked
                                    ?: true, pos, votes)
                        }

                        R.id.item_lead_share -> {
                            // A missing url or nickname becomes an empty string; the callback only
                            // shows a success tip.
                            ShareUtil.shareWeb(this@UserProfileAct, adapter?.getItem(pos)?.shareUrl ?: "", adapter?.getItem(pos)?.user?.nickName
                                    ?: "") { _ ->
                                showTipMessage(getString(R.string.share_success))
                            }
                        }
                    }
                }
            }
        })

        // Opens the rank page with the tapped item's lyricVo and count as extras.
        adapter?.setOnItemClickListener { _, _, position ->

            TRouter.create("meetmusic://com.taldelor.meetmusic/page/sing_song_rank")
                    .put("_key_single_song_song", adapter?.getItem(position)?.lyricVo)
                    .put("_key_single_song_count", adapter?.getItem(position)?.count)
                    .open(context)
        }

        // A separate observer keeps votes current; a null value leaves the last one in place.
        UserModule.getCacheUserInfo().observe(this, object : Observer<UserDetailInfo?> {
            override fun onChanged(t: UserDetailInfo?) {
                t?.let {
                    votes = it.votes
                }
            }
        })

        // Non-null only because both headers were added above.
        val headerLayout = adapter?.headerLayout
        if (headerLayout != null) {
            // Measures with zero (unspecified) specs so the headers report their natural height
            // before layout. If the height is 0, the alpha is not touched and no division happens.
            headerLayout.measure(0, 0)
            headHeight = headerLayout.measuredHeight

            // 随列表滚动渐显顶部栏
            user_profile_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Downward scrolls add and upward scrolls subtract, so scrolling back to the
                    // top lowers the total toward 0 and fades the bar out again.
                    this@UserProfileAct.dy += dy
                    if (headHeight > 0) {
                        // The bar fades in over the header height. With headHeight 600 and an
                        // accumulated offset of 150, alpha is 0.25. An offset past the header, even
                        // one reached in a single fling, counts as headHeight, so alpha is 1.
                        val alpha = this@UserProfileAct.dy.coerceIn(0, headHeight).toFloat() / headHeight
                        user_profile_top.alpha = alpha
                        user_profile_top_name.alpha = alpha
                    }

                }
            })
        }

        // Reports the user id read from the intent, not one taken from the loaded profile.
        user_profile_report.setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/report")
                    .put("_key_report_user_id", userId)
                    .open(this)
        }
    }

    // Hides both controls so the viewer cannot follow or report their own profile.
    override fun isMe() {
        followButton?.visibility = View.GONE
        user_profile_report.visibility = View.GONE
    }

    override fun refreshFail() {
        user_profile_refresh.finishRefresh(false)
    }

    // Looks the header views up on every call and rewrites all of them, so a refresh replaces
    // every field.
    override fun setUserInfo(info: UserDetailInfo) {
        val headName = headerInfoView?.findViewById<TextView>(R.id.user_profile_head_name)
        val headBg = headerInfoView?.findViewById<ImageView>(R.id.user_profile_head_bg)
        val userId = headerInfoView?.findViewById<TextView>(R.id.user_profile_id)
        val userAge = headerInfoView?.findViewById<TextView>(R.id.user_profile_age)
        val userAddress = headerInfoView?.findViewById<TextView>(R.id.user_profile_address)
        val userInfo = headerInfoView?.findViewById<TextView>(R.id.user_profile_info)

        val bestTextView = headerStatsView?.findViewById<TextView>(R.id.user_profile_game_best)
        val tvSnatched = headerStatsView?.findViewById<TextView>(R.id.user_profile_tv_snatched)
        val tvSuccess = headerStatsView?.findViewById<TextView>(R.id.user_profile_tv_success)
        val tvTotal = headerStatsView?.findViewById<TextView>(R.id.user_profile_tv_total)

        val crownView = headerInfoView?.findViewById<ImageView>(R.id.user_profile_crow)

        headName?.text = info.nickName
        user_profile_top_name.text = info.nickName

        userId?.text = getString(R.string.mmId, info.mmId)

        // Only weekLeader equal to 1 shows the crown.
        crownView?.visibility = if (info.weekLeader == 1) View.VISIBLE else View.GONE

        if (info.address == null) {
            // INVISIBLE keeps the view's space, so the row keeps its layout without an address.
            userAddress?.visibility = View.INVISIBLE
        } else {
            userAddress?.text = getCityByAddress(info.address)
            userAddress?.visibility = View.VISIBLE
        }

        userAge?.text = getString(R.string.age_count, info.age)

        userAge?.visibility = View.VISIBLE

        // Sex 1 gets the boy icon; every other value gets the girl icon.
        userAge?.setCompoundDrawablesWithIntrinsicBounds(if (info.sex == 1)
            R.drawable.icn_boy_withe else R.drawable.icn_girl_withe, 0, 0, 0)

        // The last argument tells getUserInfo whether the shown profile is the current user's.
        userInfo?.text = getUserInfo(this, info.likeCount, info.fansCount, info.followCount, ActionGuard.isCurrentUser(info.id))
        // The follow and fans counts are ClickableSpans, which only react with a LinkMovementMethod.
        userInfo?.movementMethod = LinkMovementMethod.getInstance()

        val builder = SpannableStringBuilder()

        builder.append(getString(R.string.game_best)).append(" ")

        // Taken before the number is appended, so boldBig styles only the digits: with a
        // three-character label, startIndex is 4, and "12" spans 4 to 6.
        val startIndex = builder.length

        boldBig(builder.append(info.manOfTheMatch.toString()), startIndex, builder.length)

        builder.append(" ").append(getString(R.string.game_best_unit))

        bestTextView?.text = builder

        tvSnatched?.text = info.totalGrabSuccess.toString()

        tvSuccess?.text = info.totalSongSuccess.toString()

        tvTotal?.text = info.totalGames.toString()

        // The image load is bound to this activity; the background view is required to be present
        // here.
        GlideHelper
                .withFragmentActivity(this)
                .load(info.headImgUrl)
                .into(headBg!!)

        // Redrawn on every setUserInfo, so the button follows the latest isFollow from the server.
        updateFollowButton(info.isFollow, info.id)

    }

    // The click hands the state captured here to the presenter, so after a change the button must
    // be redrawn through this method for the next click to carry the new state.
    private fun updateFollowButton(isFollow: Int, id: String) {
        // Following (1) and mutual (3) both mean the viewer follows this user.
        val background = if (isFollow == FOLLOW || isFollow == MUTUAL_FOLLOW) {
            R.drawable.shape_unfollow_bg
        } else {
            R.drawable.shape_lyrics_part_bg
        }

        val text = if (isFollow == FOLLOW || isFollow == MUTUAL_FOLLOW) {
            getString(R.string.followed)
        } else {
            getString(R.string.follow)
        }

        followButton?.setBackgroundResource(background)
        followButton?.text = text

        followButton?.setOnClickListener {
            mPresenter?.follow(isFollow, id)
        }
    }

    override fun addData(data: List<SquareSongBean>) {
        // Appends a load-more page after the rows already shown.
        adapter?.addData(data)
    }

    override fun setNewListData(data: List<SquareSongBean>) {
        // Replaces all rows after a refresh; the headers stay.
        adapter?.replaceData(data)
    }

    override fun loadMoreFail() {
        user_profile_refresh.finishLoadMore(false)
    }

    override fun loadMoreSuccess() {
        user_profile_refresh.finishLoadMore(true)
    }

    override fun noMoreData(noMore: Boolean) {
        // true stops further load-more requests until it is set back to false.
        user_profile_refresh.setNoMoreData(noMore)
    }

    override fun refreshSuccess() {
        user_profile_refresh.finishRefresh(true)
    }

    override fun showNoPick(position: Int) {
        val item = adapter?.getItem(position)
        // A row that has left the adapter shows no dialog.
        if (item != null) {
            SimpleMessageDialog.createNoPickDialog(this, item.shareUrl)?.show(supportFragmentManager, "noPick")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so share results started by ShareUtil reach the share library.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun picked(position: Int, isSuccess: Boolean, pickNumber: Int) {
        // The row's picked flag mirrors the result, so a failed pick clears it.
        adapter?.getItem(position)?.picked = isSuccess
        val votes = adapter?.getItem(position)?.votes
        votes?.let {
            // Votes grow by one only on success: 7 becomes 8; a failure leaves 7.
            adapter?.getItem(position)?.votes = if (isSuccess) it + 1 else it
        }
        adapter?.refreshNotifyItemChanged(position)
        // The returned pick number is stored so other observers of UserModule see it.
        UserModule.setPick(pickNumber)
    }
}
