/*
 * Settings page whose only action is logout. Logout clears the user data, opens the login flow,
 * and ends with RESULT_LOGOUT for the page that opened it.
 */
package com.taldelor.musicroom.activity

import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.SettingItemView
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter

/**
 * 设置：退出登录
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/setting")
class SettingActivity : MusicBaseActivity<BasePresenter?>() {

    override fun getContentViewRes() = R.layout.activity_setting

    override fun createPresenter(): BasePresenter? = null

    override fun initView() {
        super.initView()
        initTopBar(getString(R.string.setting))
        findViewById<SettingItemView>(R.id.setting_logout)!!.setOnClickListener {
            // The user data is cleared before the login page opens, so the new login starts with
            // no stored user.
            UserModule.clear()
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/login_stream").open(this)
            // MeFragment closes the home page on this result.
            setResult(RESULT_LOGOUT)
            finish()
        }
    }

    companion object {
        /**
         * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the opener can tell a logout
         * from a normal return.
         */
        const val RESULT_LOGOUT = 666
    }
}
