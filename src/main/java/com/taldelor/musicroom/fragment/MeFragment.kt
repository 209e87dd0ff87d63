/*
 * Builds the profile tab from the cached user info and links it to the settings, edit-profile,
 * credit and user-detail pages. Each non-null emission of the cached info loads the round avatar
 * and name, and rebinds the avatar and my-lead buttons to that user's id. Settings is started for
 * a result so that a logout there can pop this fragment.
 */
package com.taldelor.musicroom.fragment

import android.arch.lifecycle.Observer
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.taldelor.component.BasePresenter
import com.taldelor.component.SettingItemView
import com.taldelor.component.widget.PressedScaleTextView
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.activity.SettingActivity
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.GlideHelper

class MeFragment : MusicBaseFragment<BasePresenter>() {

    override fun initView() {
        // The observer is bound to this fragment's lifecycle. A null emission leaves the previous
        // avatar, name and listeners in place.
        UserModule.getCacheUserInfo().observe(this, Observer<UserDetailInfo?> {
            if (null != it) {
                GlideHelper.withFragment(this).load(it.headImgUrl).circleCrop().into(
                    requireView().findViewById<ImageView>(R.id.me_avatar)
                )
                requireView().findViewById<TextView>(
                    R.id.me_name
                ).text = it.nickName
                // Both listeners are replaced on each emission and capture that emission's user,
                // so a tap always uses the latest id.
                requireView().findViewById<ImageView>(R.id.me_avatar).setOnClickListener { _ ->
                    TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                        .put("_key_user_id", it.id)
                        .open(context)
                }

                requireView().findViewById<PressedScaleTextView>(R.id.me_my_lead)
                    .setOnClickListener { _ ->
                        TRouter.create("meetmusic://com.taldelor.meetmusic/page/user_detail")
                            .put("_key_user_id", it.id)
                            .open(context)
                    }

            }
        })
        requireView().findViewById<SettingItemView>(R.id.me_siv_setting).setOnClickListener {
            val intent = Intent(activity,SettingActivity::class.java)
            // Request code 100 must match the check in onActivityResult, or a logout from settings
            // is ignored.
            startActivityForResult(intent,100)
        }

        requireView().findViewById<PressedScaleTextView>(R.id.me_edit_profile).setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/edit_profile").open(context)
        }
        requireView().findViewById<SettingItemView>(R.id.me_siv_credit).setOnClickListener {
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/my_credit").open(context)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the logout result from the settings request pops this fragment; every other result is
        // ignored.
        if (requestCode ==100 && resultCode ==SettingActivity.RESULT_LOGOUT){
            popBackStack()
        }
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_me
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }
}
