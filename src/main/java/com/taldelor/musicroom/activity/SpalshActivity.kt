/*
 * Splash screen that decides where the app opens. 500 ms after the view is set up, checkMe fetches
 * the user profile if a token is stored. Whether that fetch succeeds or fails, gotoMainOrLogin
 * then runs. On first use it opens the guide for a result, and onActivityResult records that the
 * guide was seen and routes again. After that, the home page opens when a profile was loaded, and
 * the login page opens otherwise.
 */
package com.taldelor.musicroom.activity

import android.content.Intent
import android.os.Handler
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.util.SharedPrefs
import io.reactivex.functions.Consumer

/**
 * 启动页
 */
class SpalshActivity : BaseActivity() {
    /**
     * Set only by a successful profile fetch. When it is null on a non-first launch, the user is
     * sent to login.
     */
    private var me: UserDetailInfo? = null
    override fun initView() {
        super.initView()
        Handler().postDelayed({ checkMe() }, 500)
    }

    private fun gotoMainOrLogin() {
        // The key is "first" + TAG and defaults to false, so a fresh install always goes to the
        // guide before home or login.
        if (!SharedPrefs.getInstance().getBoolean("first" + TAG, false)) {
            // 第一次使用
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/guide")
                    .requestCode(CODE_GUIDE)
                    .open(getContext())
        } else {
            if (me != null) {
                // 已登录跳转到首页
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/home")
                        .setAnim(android.R.anim.fade_in, android.R.anim.fade_out)
                        .open(getContext())
                popBackStack()
            } else {
                // 未登录跳转到登录页
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/login_stream")
                        .open(getContext())
                popBackStack()
            }
        }
    }

    private fun checkMe() {
        // With no stored token, no network call is made and me stays null, so a non-first launch
        // leads to login.
        if (!UserModule.getToken().isBlank()) {
            // 获取用户信息失败，也跳转到登录页
            MusicRepository().getUserInfo("")
                    .subscribe(
                            Consumer<UserDetailInfo> {
                                UserModule.setUserInfo(it)
                                me = it
                                gotoMainOrLogin()
                            },
                            Consumer<Throwable> {
                                showNetErrorMsg(it)
                                // On failure me is not assigned and stays null, so routing falls
                                // through to the login page.
                                gotoMainOrLogin()
                            })
                    .run {
                        RxNetLife.getNetLife().add(netKey, this)
                    }

        } else {
            gotoMainOrLogin()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, cancel included, marks the guide as seen and routes again using
        // whatever me checkMe has set by then.
        if (requestCode == CODE_GUIDE) {
            // 保存引导是否进入
            SharedPrefs.getInstance().putBoolean("first" + TAG, true);
            gotoMainOrLogin()
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_welcome
    }

    companion object {
        val CODE_GUIDE = 1001
        val TAG = "Login2Activity"
    }
}
