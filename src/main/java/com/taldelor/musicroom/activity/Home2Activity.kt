/*
 * Runs the main screen: a four-page ViewPager of home, lead list, message and me fragments,
 * switched by a bottom BotView, plus a raised center item that opens a lead-singing page.
 * initViewPager runs before initBotView, and the last step of initBotView links the bar to that
 * pager. init also shows a first-use hint and starts the WebSocketServer service. When microphone
 * access is missing it shows a non-cancelable MicDialog, and it runs an upgrade check. Results
 * that reach onActivityResult are passed on to the Umeng share API as well.
 */
package com.taldelor.musicroom.activity

import io.reactivex.functions.Consumer
import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.widget.BotView
import com.taldelor.component.widget.MainPageAdapter
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.fragment.HomeFragment2
import com.taldelor.musicroom.fragment.LeadListFragment2
import com.taldelor.musicroom.fragment.MeFragment
import com.taldelor.musicroom.fragment.MessageFragment
import com.taldelor.musicroom.im.websocket.WebSocketServer
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.service.UpgradeService
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.checkSealAndCredit
import com.taldelor.musicroom.widget.dialog.MicDialog
import com.umeng.socialize.UMShareAPI

@RouterRule("meetmusic://com.taldelor.meetmusic/page/home")
class Home2Activity: MusicBaseActivity<BasePresenter?>() {

    override fun init() {
        translucentLight()
        initViewPager()
        initBotView()

        // The hint stays visible until the center item is tapped or a HOME key event reaches
        // onKeyDown.
        if (UserModule.isFirstUse()) {
            findViewById<TextView>(R.id.home_good_voice).visibility = View.VISIBLE
        }

         // The dialog is shown only when RECORD_AUDIO is not granted; because it cannot be
         // cancelled, it closes only through MicPermissionClickListener after a successful
         // request.
         val permissionChecker = RxPermissions(this@Home2Activity)
        //动态权限申请
        if(!permissionChecker.isGranted(Manifest.permission.RECORD_AUDIO)) {
            val micDialog = MicDialog()
            micDialog.isCancelable = false
            micDialog.setOnClick(MicPermissionClickListener(permissionChecker, micDialog))
            micDialog.show(supportFragmentManager, "micDialog")
        }
        // The home page asks once per start whether a newer version is offered.
        UpgradeService.checkUpgrade(this)
    }

    private fun initViewPager() {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(HomeFragment2())
        fragmentList.add(LeadListFragment2())
        fragmentList.add(MessageFragment())
        fragmentList.add(MeFragment())
        val titles = arrayOf("", "", "", "")
        val adapter = MainPageAdapter(this.supportFragmentManager, fragmentList, titles)
        findViewById<ViewPager>(R.id.home_vp).adapter = adapter
        // With four pages, a limit of 3 keeps every page's fragment alive while swiping.
        findViewById<ViewPager>(R.id.home_vp).offscreenPageLimit = 3
        // websocket初始化
        val webSocketIntent = Intent(context, WebSocketServer::class.java)
        // The service reads its command from the "_key_command" extra; startService also delivers
        // the intent to an already running instance.
        webSocketIntent.putExtra("_key_command", 1)
        startService(webSocketIntent)

    }

    private fun initBotView() {
        val normalRes = arrayOf(
                R.drawable.icn_home_normal,
                R.drawable.icn_music_normal,
                R.drawable.icn_message_normal,
                R.drawable.icn_me_normal
        )
        val pressRes = arrayOf(
                R.drawable.icn_home_pressed,
                R.drawable.icn_music_pressed,
                R.drawable.icn_message_press,
                R.drawable.icn_me_press
        )

        val list = ArrayList<BotView.BotItemParams>()
        // normalRes and pressRes are paired by index, so both arrays must have the same length and
        // order.
        for (i in normalRes.indices) {
            list.add(BotView.BotItemParams(normalRes[i], pressRes[i], ""))
        }
        findViewById<BotView>(R.id.home_bot).setItems(list)
        findViewById<BotView>(R.id.home_bot).setCenterUpItem(
                BotView.BotItemParams(
                        R.drawable.icn_leadsing, -1, ""
                )
        )
        // The center click listener is set only after cached user info is non-null, so before then
        // this code installs none. Each later non-null value replaces the listener with one that
        // captures that user's prohibitionTime and credit.
        UserModule.getCacheUserInfo().observe(this@Home2Activity, object : Observer<UserDetailInfo?> {
            override fun onChanged(userInfo: UserDetailInfo?) {
                if (userInfo != null) {
                    findViewById<BotView>(R.id.home_bot).setCenterViewClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            findViewById<TextView>(R.id.home_good_voice).visibility = View.GONE
                            // Every tap hides the hint, but the lead-singing page opens only when
                            // checkSealAndCredit accepts the captured prohibitionTime and credit.
                            if (checkSealAndCredit(context, userInfo.prohibitionTime, userInfo.credit)) {
                                TRouter.create("meetmusic://com.taldelor.meetmusic/page/lead_sing_recommend")
                                        .setAnim(R.anim.anim_up_in, R.anim.anim_down_out)
                                        .open(context)
                            }
                        }
                    })
                }
            }
        })


        findViewById<BotView>(R.id.home_bot).setStepWithViewPager(findViewById(R.id.home_vp))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing results to UMShareAPI lets share and login flows started from the pages finish
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_home2
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // HOME only hides the hint; the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            findViewById<TextView>(R.id.home_good_voice).visibility = View.GONE
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Requests RECORD_AUDIO and WRITE_EXTERNAL_STORAGE together when the dialog's button is
     * tapped, and dismisses the dialog only on success.
     */
    class  MicPermissionClickListener(val permissionChecker: RxPermissions, val dialog: MicDialog) : View.OnClickListener {
        override fun onClick(v: View?) {

            permissionChecker.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    // RxPermissions emits one Boolean that is true only when all requested
                    // permissions are granted; on false the dialog stays open and the user can tap
                    // again.
                    onPermissionResult(t as Boolean)
                }

                private fun onPermissionResult(isHasPermission: Boolean) {
                    if(isHasPermission) {
                        dialog?.dismiss()
                    }
                }
            })
         }
     }


}
