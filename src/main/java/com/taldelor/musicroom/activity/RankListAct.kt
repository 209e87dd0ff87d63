/*
 * Shows the lead-sing ranking and today's ranking as two fragments in a ViewPager, with a
 * TabLayout bound to that pager.
 */
package com.taldelor.musicroom.activity

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.widget.MainPageAdapter
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.fragment.LeadRankListFragment
import com.taldelor.musicroom.fragment.TodayRankFragment

/**
 * 排行榜：领唱排行和今日排行
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/rank_list")
class RankListAct : MusicBaseActivity<BasePresenter>() {

    override fun getContentViewRes(): Int = R.layout.activity_rank_list

    override fun createPresenter(): BasePresenter? = null

    override fun init() {
        translucentLight()
        // The fragment order must match the order of the titles in rank_tabs: index 0 is the
        // lead-sing ranking, index 1 is today's ranking.
        val fragments = mutableListOf<Fragment>(LeadRankListFragment(), TodayRankFragment())
        val viewPager = findViewById<ViewPager>(R.id.rank_list_vp)
        viewPager.adapter = MainPageAdapter(supportFragmentManager, fragments, resources.getStringArray(R.array.rank_tabs))
        // The tabs are built from the pager after its adapter is set, so it has to be set first.
        findViewById<TabLayout>(R.id.rank_list_tab).setupWithViewPager(viewPager)
        setBackClick(findViewById<PressedScaleButton>(R.id.rank_list_back))
    }
}
