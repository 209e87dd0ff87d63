/*
 * Shows three contact lists in swipeable tabs. Each tab is a ContactsListFragment, and an integer
 * "state" argument tells it which list to load. init builds the fragments and gives them, with
 * their titles, to a MainPageAdapter. It then ties the tab strip to the pager and jumps to the tab
 * the launching intent asks for.
 */
package com.taldelor.musicroom.activity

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
import com.taldelor.musicroom.fragment.ContactsListFragment

@RouterRule("meetmusic://com.taldelor.meetmusic/page/contacts")
class ContactsAct : MusicBaseActivity<BasePresenter?>() {
    override fun init() {
        translucentLight()
        setBackClick(findViewById<PressedScaleButton>(R.id.contacts_back))
        val titles = arrayOf(getString(R.string.mutualFollow), getString(R.string.follow), getString(R.string.fans))
        // One Bundle is reused, and only its "state" value is rewritten, so each fragment gets a
        // copy; without the copy all three fragments would share one Bundle that ends at state 2.
        val bundle = Bundle()
        val fragment0 = ContactsListFragment()
        bundle.putInt("state", 3)
        fragment0.arguments = Bundle(bundle)

        val fragment1 = ContactsListFragment()
        bundle.putInt("state", 1)
        fragment1.arguments = Bundle(bundle)

        val fragment2 = ContactsListFragment()
        bundle.putInt("state", 2)
        fragment2.arguments = Bundle(bundle)
        // The list order must match the titles array: state 3 pairs with the mutual-follow title,
        // 1 with follow and 2 with fans.
        val fragmentList = arrayListOf<Fragment>(
                fragment0, fragment1, fragment2
        )
        val adapter = MainPageAdapter(this.supportFragmentManager, fragmentList, titles)
        findViewById<ViewPager>(R.id.contacts_vp)!!.adapter = adapter
        findViewById<TabLayout>(R.id.contacts_tab)!!.setupWithViewPager(findViewById(R.id.contacts_vp))
        // Values above 2 are clamped to the last tab, so an extra of 5 opens index 2; a missing
        // extra opens the first tab.
        var go2Index = intent.getIntExtra("_key_contacts_index", 0)
        if (go2Index > 2) go2Index = 2
        findViewById<ViewPager>(R.id.contacts_vp)!!.setCurrentItem(go2Index, false)


    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_contacts
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

}
