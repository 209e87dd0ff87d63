/*
 * Shows a web page whose URL and title come from the intent. JavaScript is enabled, the cache is
 * bypassed and zoom is allowed. A progress bar is visible while each page loads and hidden when it
 * finishes, and the WebView is destroyed when the activity is.
 */
package com.taldelor.musicroom.activity

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R

@RouterRule("meetmusic://com.taldelor.meetmusic/page/web")
class WebActivity : MusicBaseActivity<BasePresenter>(){

    override fun getContentViewRes(): Int {
        return R.layout.activity_web
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun init() {

        val webView = findViewById<WebView>(R.id.web_webView)

        val settings = webView.settings

        settings.javaScriptEnabled = true
        // LOAD_NO_CACHE makes every load fetch from the network and never read the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(true)

        // This client is replaced a few lines below, so only the anonymous client's callbacks take
        // effect.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("_key_web_url")
        val title = intent.getStringExtra("_key_web_title")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // These callbacks run for every navigation inside the view, not just the first
                // URL, so the bar reappears on each new page.
                findViewById<ProgressBar>(R.id.web_progress).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.web_progress).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.web_title).text = title
        setBackClick(findViewById<PressedScaleButton>(R.id.web_back))

        findViewById<WebView>(R.id.web_webView).loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // destroy is called after super.onDestroy; the WebView must not be used after this point.
        findViewById<WebView>(R.id.web_webView).destroy()
    }

}
