/*
 * Shows one song's rankings on two tabbed pages of SingleSongRankFragment. Both pages get the same
 * song and count from the launching intent and differ only by a "flag" of 0 or 1. An index extra
 * picks the starting tab, and activity results are passed on to the share SDK.
 */
package com.taldelor.musicroom.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.widget.MainPageAdapter
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.fragment.SingleSongRankFragment
import com.umeng.socialize.UMShareAPI

@RouterRule("meetmusic://com.taldelor.meetmusic/page/sing_song_rank")
class SingleSongRankAct : MusicBaseActivity<BasePresenter>(){
    override fun getContentViewRes(): Int {
        return R.layout.activity_single_song_rank
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun init() {
        translucentLight()
        val titles = resources.getStringArray(R.array.hotAndNew)
        val song = intent.getParcelableExtra<SongBean>("_key_single_song_song")
        // Both count and index default to 0 when the extra is missing.
        val count = intent.getIntExtra("_key_single_song_count",0)
        val selectIndex = intent.getIntExtra("_key_single_song_index",0)

        // Shared base arguments, copied into a fresh Bundle per page so each page's "flag" stays
        // its own.
        val args = Bundle().apply {
            putParcelable("_key_single_song_song",song)
            putInt("_key_single_song_count",count)
        }
        val fragments = mutableListOf<Fragment>()
        fragments.add(SingleSongRankFragment().apply { arguments = Bundle(args).apply { putInt("flag",0) } })
        fragments.add(SingleSongRankFragment().apply { arguments = Bundle(args).apply { putInt("flag",1) } })
        val mainPagerAdapter = MainPageAdapter(supportFragmentManager,fragments,titles)
        val singleSongVp = findViewById<ViewPager>(R.id.single_song_vp)
        singleSongVp.adapter = mainPagerAdapter
        findViewById<TabLayout>(R.id.single_song_tab).setupWithViewPager(singleSongVp)

        // Only 0 and 1 name a page. Any other index leaves the pager on its first page, and the
        // jump skips the scroll animation.
        if (selectIndex in 0..1) {
            singleSongVp.setCurrentItem(selectIndex,false)
        }
        setBackClick(findViewById<PressedScaleButton>(R.id.single_song_back))
    }

    protected override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK gets the result after the default handling, so share flows started from
        // the pages can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
