/*
 * Shows the cached user's credit score and a rating label. The observer is tied to this activity's
 * lifecycle, so it updates both views whenever the cached user info emits while the screen is
 * active.
 */
package com.taldelor.musicroom.activity

import android.arch.lifecycle.Observer
import android.widget.TextView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.repository.UserModule

@RouterRule("meetmusic://com.taldelor.meetmusic/page/my_credit")
class MyCreditAct : MusicBaseActivity<BasePresenter?>() {

    override fun getContentViewRes() = R.layout.activity_my_credit

    override fun createPresenter(): BasePresenter?  = null

    override fun init() {
        translucentDark()
        setBackClick(findViewById<PressedScaleButton>(R.id.my_credit_back))

        UserModule.getCacheUserInfo().observe(this, Observer {
            // A null emission is ignored, leaving the previously shown values.
            if (it != null) {
                findViewById<TextView>(R.id.my_credit_tv1)!!.text = it.credit.toString()
                // Scores of 80 and above read "very good": 80 gives very_good, 79 gives normal.
                val creditStr = if (it.credit >= 80) {
                    getString(R.string.very_good)
                } else {
                    getString(R.string.normal)
                }
                findViewById<TextView>(R.id.my_credit_tv2)!!.text = creditStr
            }
        })
    }

}
