/*
 * Hosts the login flow. Phone login runs as fragments in login_container, starting with
 * SendCodeFragment. Instagram login runs in InsLoginAct and returns an InsUserInfo, which is
 * exchanged for a token, then for the user, and finally reaches loggedIn. loggedIn expects the
 * token to be saved already.
 */
package com.taldelor.musicroom.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.InsUserInfo
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.fragment.SendCodeFragment
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter

/**
 * 登录页：手机号登录（SendCodeFragment → AuthCodeFragment）或 Instagram 登录（InsLoginAct）
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/login_stream")
class Login2Activity : BaseActivity() {

    override fun getContentViewRes() = R.layout.activity_login

    /**
     * The container where startFragment places the login fragments.
     */
    override fun getContextViewId() = R.id.login_container

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.login_ins).setOnClickListener {
            startActivityForResult(Intent(this, InsLoginAct::class.java), CODE_INS)
        }
        startFragment(SendCodeFragment())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and a cancelled Instagram login are ignored.
        if (requestCode != CODE_INS || resultCode != Activity.RESULT_OK) return
        // A missing extra, or one that is not an InsUserInfo, ends here before any loading is
        // shown.
        val info = data?.getSerializableExtra("info") as? InsUserInfo ?: return
        showLoading()
        val repository = MusicRepository()
        repository.loginWithPlatform(info)
            .flatMap {
                // The token is saved before the user request is made. A failed platform login
                // skips both steps and goes to the error handler.
                UserModule.saveToken(it)
                repository.getUserInfo("")
            }
            .subscribe({
                dismissLoading()
                loggedIn(it)
            }, {
                dismissLoading()
                showNetErrorMsg(it)
            })
            .run { RxNetLife.getNetLife().add(netKey, this) }
    }

    /**
     * token 已保存：保存用户并进入首页
     */
    fun loggedIn(user: UserDetailInfo) {
        UserModule.setUserInfo(user)
        TRouter.create("meetmusic://com.taldelor.meetmusic/page/home").open(this)
        // Finishing the page means back from home does not return to the login screen.
        finish()
    }

    companion object {
        const val CODE_INS = 1002
    }
}
