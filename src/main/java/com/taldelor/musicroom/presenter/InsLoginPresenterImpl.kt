/*
 * Handles the redirect of Instagram's sign-in page. A redirect with a code starts a background
 * exchange of that code for the user's profile, and the profile reaches the view on the main
 * thread; a denial and every other case go straight to the view. The pending exchange is kept so
 * onDestroy can cancel it.
 */
package com.taldelor.musicroom.presenter

import android.content.Context
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.taldelor.musicroom.bean.InsUserInfo
import com.taldelor.musicroom.view.InsLoginView
import com.taldelor.util.AppContext
import com.taldelor.util.NumberFormatUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 处理 Instagram 授权回调：code 换取用户信息；用户拒绝或其它错误交给页面处理
 */
class InsLoginPresenterImpl(private val view: InsLoginView) : InsLoginPresenter {

    private var request: Disposable? = null

    override fun interceptUrl(url: Uri?) {
        val code = url?.getQueryParameter("code")
        // The code is checked first, so a redirect that carries both a code and an error counts as
        // success; a null url has neither and ends in otherError.
        when {
            !code.isNullOrEmpty() -> getUserInfo(code)
            url?.getQueryParameter("error_reason") == "user_denied" -> view.userDenied()
            else -> view.otherError()
        }
    }

    private fun getUserInfo(code: String) {
        view.hideWebShowLoading()
        // exchange blocks on the network, so it runs on the io scheduler; any exception inside,
        // such as a failed call or a reply without a user, ends in otherError.
        request = Observable.fromCallable { exchange(code) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.getInfoSuccess(it) }, { view.otherError() })
    }

    /**
     * Instagram 的 oauth/access_token：用 code 换 access_token 和用户信息
     */
    private fun exchange(code: String): InsUserInfo {
        val body = FormBody.Builder()
            .add("client_id", CLIENT_ID)
            .add("grant_type", "authorization_code")
            .add("redirect_uri", REDIRECT_URI)
            .add("code", code)
            .build()
        // The base address comes from the manifest meta-data INS_API_URL and the path is appended
        // directly, so the value needs its trailing slash.
        val api = NumberFormatUtils.getMetaData(AppContext.getAppContext(), "INS_API_URL")
        val response = OkHttpClient().newCall(Request.Builder().url(api + "oauth/access_token").post(body).build()).execute()
        val user = JSON.parseObject(response.body()!!.string()).getJSONObject("user")
        return InsUserInfo().apply {
            id = user.getString("id")
            username = user.getString("username")
            fullName = user.getString("full_name")
            profilePicture = user.getString("profile_picture")
        }
    }

    override fun onAttach(context: Context?) {
    }

    override fun onDestroy() {
        request?.dispose()
    }

    companion object {
        const val CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID"
        const val REDIRECT_URI = "https://www.app.example:8087/ms/api/index/ins"
    }
}
