/*
 * Sends a report about one user. reportedUserId starts from the "_key_report_user_id" extra. If
 * "_key_report_user_list" holds users, each one except the viewer gets a tappable avatar, and a
 * tap changes which user is reported. Reasons come from a string array as radio buttons. Submit
 * needs both a user and a reason; the free-text details are optional.
 */
package com.taldelor.musicroom.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.widget.SimpleReportView
import com.taldelor.util.ActionGuard

/**
 * 举报：_key_report_user_id 举报一个用户；_key_report_user_list 从房间的用户中选一个
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/report")
class ReportAct : MusicBaseActivity<BasePresenter?>() {

    private val repository = MusicRepository()
    /**
     * Null until it is passed in or a user is tapped.
     */
    private var reportedUserId: String? = null

    override fun getContentViewRes() = R.layout.activity_report

    override fun createPresenter(): BasePresenter? = null

    override fun initView() {
        super.initView()
        initTopBar(getString(R.string.report))
        reportedUserId = intent.getStringExtra("_key_report_user_id")
        val usersLayout = findViewById<LinearLayout>(R.id.report_users)!!
        @Suppress("UNCHECKED_CAST")
        val users = intent.getSerializableExtra("_key_report_user_list") as? List<UserDetailInfo>
        // Every user but the viewer, numbered by place in the room; a tap chooses one.
        users?.forEachIndexed { index, user ->
            if (ActionGuard.isCurrentUser(user.id)) return@forEachIndexed
            val view = SimpleReportView(this)
            // A user without an avatar URL gets an empty string.
            view.setImageUrl(user.headImgUrl ?: "")
            // Numbers follow the place in the room: if the viewer is at index 0, the user at index
            // 2 shows 3, and no view shows 1.
            view.setIndex(index + 1)
            // The user passed in by id starts checked.
            view.setChecked(user.id == reportedUserId)
            view.setOnClickListener {
                reportedUserId = user.id
                // Only the tapped view stays checked. The cast holds because only
                // SimpleReportViews are added to this layout.
                for (i in 0 until usersLayout.childCount) {
                    (usersLayout.getChildAt(i) as SimpleReportView).setChecked(usersLayout.getChildAt(i) === view)
                }
            }
            usersLayout.addView(view)
        }
        // The row is hidden when there is no list, or when the viewer is its only member.
        usersLayout.visibility = if (usersLayout.childCount > 0) View.VISIBLE else View.GONE

        val reasons = findViewById<RadioGroup>(R.id.report_reasons)!!
        for (reason in resources.getStringArray(R.array.report_reasons)) {
            // Each button added to the RadioGroup gets a generated id, so checkedRadioButtonId can
            // find it at submit.
            reasons.addView(RadioButton(this).apply { text = reason })
        }

        findViewById<Button>(R.id.report_submit)!!.setOnClickListener {
            val userId = reportedUserId
            // With nothing checked, the id is -1 and findViewById returns null.
            val reason = reasons.findViewById<RadioButton>(reasons.checkedRadioButtonId)
            // An empty id counts as no user chosen.
            if (userId.isNullOrEmpty()) {
                showTipMessage(getString(R.string.report_choose_user))
                return@setOnClickListener
            }
            if (reason == null) {
                showTipMessage(getString(R.string.report_choose_reason))
                return@setOnClickListener
            }
            showLoading()
            // The details may be empty; they are sent as typed.
            val content = findViewById<EditText>(R.id.report_content)!!.text.toString()
            repository.reportUser(userId, reason.text.toString(), content).subscribe({
                dismissLoading()
                showTipMessage(getString(R.string.report_done))
                // The page closes only after the report is accepted.
                finish()
            }, {
                dismissLoading()
                showNetErrorMsg(it)
            }).let { RxNetLife.getNetLife().add(netKey, it) }
        }
    }
}
