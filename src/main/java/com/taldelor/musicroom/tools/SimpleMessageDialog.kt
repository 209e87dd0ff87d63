/*
 * A dialog fragment with a title, a message and one button. The setters only store the texts and
 * the click listener, and onCreateView copies them into the views, so the setters must be called
 * before the view is created. The companion factory returns a dialog only when
 * UserModule.checkShare() is true. Its button dismisses the dialog and opens ShareUtil.shareWeb.
 * After a reported share, it requests a pick from MusicRepository, stores the pick and the share
 * time in UserModule, and reports the result through the BaseView. When the check fails, it shows
 * a toast and returns null.
 */
package com.taldelor.musicroom.tools

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.taldelor.component.BaseView
import com.taldelor.component.net.RxNetLife
import com.taldelor.component.widget.PressedScaleTextView
import com.taldelor.musicroom.R
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.util.ToastUtils

/**
 * Description : SimpleMessageDialog
 */

class SimpleMessageDialog : DialogFragment() {

    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var buttonView: PressedScaleTextView? = null

    private var clickListener: View.OnClickListener? = null

    /**
     * These empty defaults mean a view shows blank text if its setter was not called before
     * onCreateView.
     */
    private var title = ""
    private var message = ""
    private var button = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_simple_message, container, false)
        titleView = rootView.findViewById(R.id.dialog_simple_title)
        messageView = rootView.findViewById(R.id.dialog_simple_message)
        buttonView = rootView.findViewById(R.id.dialog_simple_btn)
        titleView?.text = title
        messageView?.text = message
        buttonView?.text = button
        // The listener is attached only if one was set, so without setOnClick the button does
        // nothing.
        clickListener?.let { buttonView?.setOnClickListener(it) }
        return rootView
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setButton(button: String) {
        this.button = button
    }

    fun setOnClick(listener: View.OnClickListener) {
        this.clickListener = listener
    }

    companion object {

        /**
         * Callers must check for null before showing the dialog, because null comes back whenever
         * checkShare fails.
         */
        fun createNoPickDialog(baseView: BaseView, url: String): SimpleMessageDialog? {
            val con = baseView.context
            return if (UserModule.checkShare()) {
                SimpleMessageDialog().also {
                    it.setButton(con.getString(R.string.noPickButton))
                    it.setTitle(con.getString(R.string.noPick))
                    it.setMessage(con.getString(R.string.noPickMessage))
                    // The repository is created once per dialog and captured by the click
                    // listener, which reuses it on each click.
                    val musicRepository = MusicRepository()
                    it.setOnClick(
                            View.OnClickListener { v ->
                                it.dismiss()

                                // shareWeb needs an Activity, so with any other context the click
                                // only dismisses the dialog.
                                if (con !is Activity) return@OnClickListener

                                // Only the success callback is passed, so a cancelled or failed
                                // share never requests the pick.
                                ShareUtil.shareWeb(con, url, "") {
                                    val disposable = musicRepository.getSharePick()
                                            .subscribe({
                                                // Here it is the returned pick, which shadows the
                                                // dialog named it in the enclosing also block.
                                                UserModule.setPick(it)
                                                UserModule.saveLastSharePickTime()
                                                baseView.showTipMessage(con.getString(R.string.share_success))
                                                // dismissLoading runs in both branches, so a loading
                                                // indicator shown by the caller is cleared whether
                                                // the request succeeds or fails.
                                                baseView.dismissLoading()
                                            }, {
                                                baseView.showNetErrorMsg(it)
                                                baseView.dismissLoading()
                                            })
                                    // The subscription is registered under baseView.netKey in
                                    // RxNetLife, so it is held together with that view's other
                                    // requests.
                                    RxNetLife.getNetLife().add(baseView.netKey, disposable)
                                }
                            }
                    )
                }
            } else {
                ToastUtils.showLongBottom(con.getString(R.string.have_shared))
                null
            }
        }
    }

}
