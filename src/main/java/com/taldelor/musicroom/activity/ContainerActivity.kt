/*
 * Hosts one fragment chosen by the "_go_to" string extra, sets the header title and passes the
 * intent's extras on as the fragment's arguments. The same routing runs on first creation and
 * again in onNewIntent, so a re-delivered intent brings in its fragment through startFragment.
 */
package com.taldelor.musicroom.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BaseFragment
import com.taldelor.component.BasePresenter
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.fragment.UpLoadLyricFragment

@RouterRule("meetmusic://com.taldelor.meetmusic/page/container")
class ContainerActivity: MusicBaseActivity<BasePresenter?>(){

    override fun getContextViewId(): Int {
        return R.id.fragment_container
    }

    override fun init() {
        translucentLight()
        setBackClick(findViewById<PressedScaleButton>(R.id.container_back))
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent, or a missing or blank "_go_to", leaves the screen as it is.
        intent ?: return
        val goTo = intent.getStringExtra("_go_to")
        if (goTo.isNullOrBlank()) return
        val bundle = if (intent.extras != null) intent.extras else Bundle()
        var fragment: BaseFragment<*>? = null
        var fragmentTitle = ""
        // Only "UPLOAD_LYRICS" is mapped; any other value leaves fragment null, so nothing is
        // started and the title is not changed.
        when (goTo) {
            "UPLOAD_LYRICS" -> {
                fragment = UpLoadLyricFragment()
                fragmentTitle = getString(R.string.upLoadLyric)
            }
        }
        if (fragment != null) {
            findViewById<TextView>(R.id.contacts_title).text = fragmentTitle
            // The fragment receives every extra of the intent, including "_go_to" itself.
            fragment.arguments = bundle
            startFragment(fragment)
        }

    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_fragment
    }


    override fun createPresenter(): BasePresenter? {
        return null
    }

}
