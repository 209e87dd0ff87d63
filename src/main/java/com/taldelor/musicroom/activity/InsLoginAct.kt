/*
 * Runs an OAuth authorization-code login inside a WebView and returns the outcome to the activity
 * that started it. init configures the WebView and installs a client that shows the progress bar
 * while a page loads and passes the URLs of failed requests to the presenter's interceptUrl. It
 * then loads the authorization page. The InsLoginView callbacks below end the flow:
 * hideWebShowLoading swaps the page for a spinner, and the other three each set a result and
 * finish.
 */
package com.taldelor.musicroom.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.InsUserInfo
import com.taldelor.musicroom.presenter.InsLoginPresenter
import com.taldelor.musicroom.presenter.InsLoginPresenterImpl
import com.taldelor.musicroom.view.InsLoginView
import com.taldelor.util.Logger
import com.taldelor.util.ToastUtils

class InsLoginAct : MusicBaseActivity<InsLoginPresenter>(), InsLoginView {

    override fun getContentViewRes() = R.layout.activity_ins_login

    override fun createPresenter(): InsLoginPresenter = InsLoginPresenterImpl(this)

    override fun init() {
        // All settings are applied before the loadUrl call at the end of init, so the first
        // request already uses them; LOAD_NO_CACHE makes every visit fetch the page from the
        // network instead of reusing a cached copy.
        findViewById<WebView>(R.id.ins_login_web).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.ins_login_web).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.ins_login_web).settings.setSupportZoom(true)

        findViewById<WebView>(R.id.ins_login_web).webChromeClient = object : WebChromeClient() {

        }

        findViewById<WebView>(R.id.ins_login_web).webViewClient = object : WebViewClient() {

            // A redirect chain starts several page loads, so the bar can be shown and hidden more
            // than once before the flow ends.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ProgressBar>(R.id.ins_login_progress).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.ins_login_progress).visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // The WebResourceRequest overload is only delivered from API 23. On those
                // versions, super passes main-frame errors on to the legacy overload below, which
                // calls interceptUrl for them, so only the other errors are passed on here.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !request.isForMainFrame) {
                    Logger.log("onReceivedError 接收到错误！！ url = ${request.url.toString()}")
                    mPresenter.interceptUrl(request.url)
                }
            }

            // This callback runs for an HTTP error status on any resource, not just the main page,
            // and each such URL goes to interceptUrl.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    Logger.log("onReceivedHttpError 接收到错误！！ url = ${request.url.toString()}")
                    mPresenter?.interceptUrl(request.url)
                }
            }

            // A null failingUrl becomes Uri.EMPTY, so interceptUrl always receives a non-null Uri
            // from this path.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Logger.log("收到错误  code = $errorCode  url = $failingUrl")

                mPresenter?.interceptUrl(if (failingUrl != null) Uri.parse(failingUrl) else Uri.EMPTY)
            }
        }

        // open the Instagram authorization page
        Logger.log("开始加载网页， url = https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://www.app.example:8087/ms/api/index/ins&response_type=code")
        // No shouldOverrideUrlLoading is overridden, so loads of the redirect target after consent
        // go to interceptUrl only when they raise one of the error callbacks above;
        // response_type=code asks for an authorization code in that redirect.
        findViewById<WebView>(R.id.ins_login_web).loadUrl("https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://www.app.example:8087/ms/api/index/ins&response_type=code")
    }

    /**
     * Wrapped in runOnUiThread so it may be called from a background thread; hiding the WebView
     * stops further interaction while user info is fetched.
     */
    override fun hideWebShowLoading() {
        runOnUiThread {
            findViewById<WebView>(R.id.ins_login_web)?.visibility = View.GONE
            findViewById<ProgressBar>(R.id.ins_login_progress)?.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike hideWebShowLoading this touches views directly, so it must be called on the main
     * thread; putExtra requires InsUserInfo to be Parcelable or Serializable, and the caller reads
     * it under the "info" key.
     */
    override fun getInfoSuccess(info: InsUserInfo) {
        Logger.log("拿到用户信息成功，返回上一级")
        findViewById<ProgressBar>(R.id.ins_login_progress)?.visibility = View.GONE
        val intent = Intent()
        intent.putExtra("info", info)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * A denial ends with RESULT_CANCELED and no data; the message is only logged, not shown to the
     * user.
     */
    override fun userDenied() {
        Logger.log("用户拒绝了授权")
        Logger.log(getString(R.string.user_denied))
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The caller gets the same RESULT_CANCELED as for a denial and cannot tell the two apart by
     * result code; only this path shows a toast.
     */
    override fun otherError() {
        Logger.log("发生了其他错误，本次登录取消")
        ToastUtils.showLongBottom(getString(R.string.net_work_error))
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after super.onDestroy, releasing its resources once the page is
        // no longer needed.
        findViewById<WebView>(R.id.ins_login_web).destroy()
    }

}
