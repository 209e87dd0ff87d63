/*
 * Home screen fragment that shows the cached user profile, two network-loaded lists of song
 * categories and a one-time guide pointing at the first category's match button. initView wires
 * the profile observer, builds both adapters and starts both loads; tapping a category opens the
 * room-match page with its id and name. When the first list loads with items, the Handler gets
 * message 1 a second later and shows the guide, which the rules icon can also show. Tapping the
 * guide sets a SharedPrefs flag that blocks it from then on, and onDestroyView drops any pending
 * message.
 */
package com.taldelor.musicroom.fragment

import android.arch.lifecycle.Observer
import android.os.Handler
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.component.widget.GuideView
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.adapter.SpecialMusicAdapter
import com.taldelor.musicroom.adapter.StarMusicAdapter
import com.taldelor.musicroom.bean.SpecialMusicBean
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.module.AllNetModule
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.GlideHelper
import com.taldelor.musicroom.tools.SpaceItemDecoration
import com.taldelor.musicroom.widget.dialog.SnatchRulesDialog
import com.taldelor.util.DensityUtil
import com.taldelor.util.SharedPrefs
import kotlinx.android.synthetic.main.fragment_home_2.*

class HomeFragment2 : MusicBaseFragment<BasePresenter>() {

    companion object {
        val TAG: String = "HomeFragment2"
    }

    // No presenter is used; network calls go straight through the repository field.
    override fun createPresenter(): BasePresenter? {
        return null
    }


    override fun initView() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; a null value
        // leaves the header as it was.
        UserModule.getCacheUserInfo().observe(viewLifecycleOwner, object : Observer<UserDetailInfo?> {
            override fun onChanged(it: UserDetailInfo?) {
                if (it != null) {
                    tv_name.text = it.nickName
                    tv_diamond.text = it.score.toString()
                    GlideHelper.withFragment(this@HomeFragment2).load(it.headImgUrl).circleCrop().into(iv_head)
                    // The listener is replaced on every update and captures that update's user, so
                    // the profile page always opens with the latest id.
                    iv_head.setOnClickListener { _ ->
                        TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                                .put("_key_user_id", it.id)
                                .open(this@HomeFragment2.context)
                    }
                }
            }
        })


        // Both adapters start empty and are filled by replaceData when their load succeeds.
        specialAdapter = SpecialMusicAdapter(null)
        recycleview_special_music.itemAnimator = DefaultItemAnimator()
        recycleview_special_music.adapter = specialAdapter
        recycleview_special_music.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Only clicks on the tv_match child of a row are handled; other child views do nothing.
        specialAdapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_match -> {
                    specialAdapter?.getItem(position)?.let {
                        TRouter.create("meetmusic://com.taldelor.meetmusic/page/room_match")
                                .put("_key_classify_id", it.id)
                                .put("_key_classify_name", it.name)
                                .open(this@HomeFragment2.context)
                    }
                }

            }
        }

        loadSpecialMusic()


        starAdapter = StarMusicAdapter(null)
        recycle_star.itemAnimator = DefaultItemAnimator()
        recycle_star.adapter = starAdapter
        recycle_star.layoutManager = GridLayoutManager(context, 2)
        // The 6dp spacing is converted to pixels for the grid's item decoration.
        recycle_star.addItemDecoration(SpaceItemDecoration(DensityUtil.dpToPx(6)))
        starAdapter?.setOnItemClickListener { _, _, position ->
            starAdapter?.getItem(position)?.let {
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/room_match")
                        .put("_key_classify_id", it.id)
                        .put("_key_classify_name", it.name)
                        .open(this.context)
            }
        }
        loadStarMusic()


        // The rules icon goes through the same first-run check, so it shows nothing once the flag
        // is set or while row 0 is not laid out.
        iv_ruler.setOnClickListener {
            showGuideOnFirstItem()
        }
        iv_rank.setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/rank_list").open(this@HomeFragment2.context)
        }
    }

    private var specialMusicBean: SpecialMusicBean? = null
    private var starMusicBean: SpecialMusicBean? = null
    private var specialAdapter: SpecialMusicAdapter? = null
    private var starAdapter: StarMusicAdapter? = null

    private fun loadSpecialMusic() {
        showLoading()
        // The same call with 2 here and 15 in loadStarMusic fills the two lists.
        val disposable = repository.getSpecialMusic(2).subscribe({
            specialMusicBean = it
            dismissLoading()
            // An empty result keeps the adapter's previous rows and schedules no guide.
            if (it.songClassifies.size > 0) {
                specialAdapter?.replaceData(it.songClassifies)
                // The one-second delay gives the list time to lay out row 0 before the guide looks
                // up its tv_match view.
                handler.sendEmptyMessageDelayed(1, 1000)
            }

            // The dialog is only given its text here, with an empty string when the bean has no
            // rules; it is not shown.
            SnatchRulesDialog(context).setRuleText(specialMusicBean?.rules ?: "")

        }, {
            dismissLoading()
            showNetErrorMsg(it)
        })
        // The subscription is registered under netKey, the same key the star-list request uses.
        RxNetLife.getNetLife().add(netKey, disposable)
    }

    // Message 1 shows the quick-match guide once the special list has loaded
    private var handler: Handler = Handler(Handler.Callback {
        // Any other message code is also consumed, since the callback returns true in every case.
        when (it?.what) {
            1 -> {
                showGuideOnFirstItem()
            }
        }
        true
    })
    private fun showGuideOnFirstItem() {
        // Returns the tv_match view of row 0, or null when that row is not bound, which ends the
        // attempt in showGuideIfNeed.
        val viewByPosition = specialAdapter?.getViewByPosition(recycleview_special_music, 0, R.id.tv_match)
        showGuideIfNeed(viewByPosition)
    }

    private var guideView: GuideView? = null


    private fun showGuideIfNeed(view: View?) {

        if (view == null) {
            return
        }

        // The flag is stored under "first" plus TAG and defaults to false; true means the user
        // already tapped the guide.
        val first: Boolean = SharedPrefs.getInstance().getBoolean("first" + TAG, false)
        if (first) {

            return
        }

        val quickTipView = TextView(context)
        quickTipView.setText(R.string.quick_match_guide_str)
        quickTipView.setTextColor(resources.getColor(R.color.font_333333))
        quickTipView.textSize = 20f
        quickTipView.setPadding(10, 15, 10, 10)
        quickTipView.gravity = Gravity.CENTER
        quickTipView.setBackgroundResource(R.mipmap.bg_guide_left_top)
        // The guide highlights the target with a rectangle and places the tip text below it.
        guideView = GuideView.Builder.newInstance(context)
                .setTargetView(view)
                .setCustomGuideView(quickTipView)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(resources.getColor(R.color.shadow))
                .setOnclickListener(object : GuideView.OnClickCallback {
                    override fun onClickedGuideView() {
                        // Only tapping the guide sets the flag, so until then it reappears on each
                        // successful load with items.
                        SharedPrefs.getInstance().putBoolean("first" + TAG, true)
                        guideView!!.hide()
                    }
                })
                .build()
        guideView!!.show()
    }


    private var repository = AllNetModule()
    private fun loadStarMusic() {
        // Unlike loadSpecialMusic this call does not show loading, but it still dismisses it on
        // success or error.
        val disposable = repository.getSpecialMusic(15).subscribe({
            starMusicBean = it
            dismissLoading()
            if (it.songClassifies.size > 0) {
                starAdapter?.replaceData(it.songClassifies)
            }
        }, {
            dismissLoading()
            showNetErrorMsg(it)
        })
        RxNetLife.getNetLife().add(netKey, disposable)
    }


    override fun setFragmentView(): Int {
        return R.layout.fragment_home_2
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guide needs the view: a pending message 1 must not run once it is gone.
        handler.removeMessages(1)
    }
}
