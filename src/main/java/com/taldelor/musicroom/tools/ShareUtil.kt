/*
 * Opens a share board for a web link, limited to Facebook and Twitter, and reports the outcome
 * through two lambdas. One UMWeb carries the url, and its title and description are both built
 * from the same string resource formatted with userName. A successful share calls callback with
 * the platform, and a user cancel toasts and calls cancelCall with the platform. The board's
 * dismiss listener calls cancelCall with null. Errors only log and toast.
 */
package com.taldelor.musicroom.tools

import android.app.Activity
import android.widget.PopupWindow
import com.taldelor.musicroom.R
import com.taldelor.util.Logger
import com.taldelor.util.ToastUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

/**
 * Description : ShareUtil
 */
object ShareUtil {

    /**
     * cancelCall defaults to null, so both cancel paths do nothing for callers that omit it.
     */
    fun shareWeb(activity: Activity, url: String, userName: String = "", cancelCall: ((SHARE_MEDIA?) -> Unit)? = null, callback: (SHARE_MEDIA?) -> Unit) {
        val umShareAction = ShareAction(activity)
        val umWeb = UMWeb(url)
        val config = ShareBoardConfig()
        config.setTitleText(activity.getString(R.string.share_bot_title))
        config.setCancelButtonText(activity.getString(R.string.cancel))
        // Passing null here lets a caller tell a board dismissal apart from onCancel, which passes
        // the platform.
        config.setOnDismissListener(PopupWindow.OnDismissListener {
            cancelCall?.invoke(null)
        })
        umWeb.description = activity.getString(R.string.share_square, userName)
        umWeb.title = activity.getString(R.string.share_square, userName)
        umShareAction.withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER)
                .setCallback(object : UMShareListener {
                    override fun onResult(platform: SHARE_MEDIA?) {
                        Logger.log("分享成功")
                        callback.invoke(platform)
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {
                        ToastUtils.show(activity.getString(R.string.share_cancel))
                        cancelCall?.invoke(platform)
                        Logger.log("分享取消")
                    }

                    // Neither lambda runs on error, so callers hear nothing back from a failed
                    // share.
                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        Logger.log("分享出错")
                        t?.printStackTrace()
                        ToastUtils.show(activity.getString(R.string.share_error))
                    }

                    override fun onStart(platform: SHARE_MEDIA?) {
                        Logger.log("分享开始")
                    }
                }).open(config)
    }
}
