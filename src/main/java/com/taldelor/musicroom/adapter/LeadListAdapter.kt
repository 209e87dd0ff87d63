/*
 * Binds each SquareSongBean to an item_lead_list row: the creator, the song title, artist and two
 * lyric lines, the counts, the vote state and the recording's duration. Tapping the duration view
 * starts or stops the recording through the shared CAudioEngine singleton. convertSong builds a
 * new listener on each bind; it stops the row's MyVoiceLineView when playback completes, stops or
 * fails, and is registered with the engine only when this row starts playing. The public
 * hasPermission flag decides whether the recording is preloaded and whether play or playOnce is
 * used. Vote, share and avatar taps are only registered as child clicks for the owner to handle.
 */
package com.taldelor.musicroom.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weldera.libaudio.CAudioEngine
import com.weldera.libaudio.MyVoiceLineView
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.tools.GlideHelper
import com.taldelor.musicroom.tools.handleBig
import com.taldelor.util.DateUtils
import com.taldelor.util.Logger
import com.taldelor.util.ToastUtils
import java.util.Random

/**
 * 领唱列表适配器
 */
class LeadListAdapter(data: MutableList<SquareSongBean>, var hasPermission: Boolean = false)
    : BaseQuickAdapter<SquareSongBean, BaseViewHolder>(data) {
    /**
     * 音量值
     */
    private val volumes = arrayOf(80, 100, 90, 70)
    private val mRandom = Random()

    init {
        //item布局
        mLayoutResId = R.layout.item_lead_list
    }

    override fun convert(helper: BaseViewHolder, item: SquareSongBean) {
        convertSong(helper, item)
    }

    /**
     * 绑定列表项控件
     */
    protected fun convertSong(helper: BaseViewHolder, item: SquareSongBean) {
        // Fetched before the branches so that the engine listener and the click handler below both
        // capture the same row's wave view.
        val walkView = helper.getView<MyVoiceLineView>(R.id.item_lead_wlv)
        //填入创建者信息
        val user = item.user
        if (user != null) {
            val avatarView = helper.getView<ImageView>(R.id.item_lead_avatar)
            //加载头像
            GlideHelper.withContext(mContext)
                    .load(user.headImgUrl)
                    .asBitmap()
                    .into(avatarView)
            //填入用户昵称
            val nameView = helper.getView<TextView>(R.id.item_lead_name)
            nameView.text = user.nickName
            //用户男女性别图标
            val drawableRes: Int = if (user.sex == 1) R.drawable.icn_boy else R.drawable.icn_girl
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0)
        }
        //填入歌词信息
        val lyricVo = item.lyricVo
        if (lyricVo != null) {
            helper.setText(R.id.item_lead_singer, mContext.getString(R.string.songName,
                    lyricVo.title, lyricVo.artist))
            val lyric0 = lyricVo.lyric0
            // Newlines are removed so that each lyric line shows as one unbroken run of text in
            // its view.
            helper.setText(R.id.item_lead_lyrics1, lyric0.replace("\n", ""))
            val lyric1 = lyricVo.lyric1
            helper.setText(R.id.item_lead_lyrics2, lyric1.replace("\n", ""))
        }
        //演唱人数
        helper.setText(R.id.item_lead_count, mContext.getString(R.string.singed,
                handleBig(item.count)))
        //演唱时间
        helper.setText(R.id.item_lead_time, DateUtils.formatTime(item.time))
        //投票数
        val pickView = helper.getView<TextView>(R.id.item_lead_pick)
        pickView.text = handleBig(item.votes)
        //是否已经投票
        if (item.picked) {
            pickView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_pick_pink, 0, 0, 0)
            pickView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        } else {
            pickView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_pick, 0, 0, 0)
            pickView.setTextColor(ContextCompat.getColor(mContext, R.color.font32))
        }
        //声音播放时长
        val durationView = helper.getView<TextView>(R.id.item_lead_duration)
        //填入时长
        durationView.text = mContext.getString(R.string.duration, item.persitent)
        //播放控制相关设置 (set when this row starts playing, so the row that plays hears its end)
        val audioListener = object : CAudioEngine.OnAudioListener() {
            override fun onPlayComplete() {
                walkView.stop()
            }

            override fun onError(what: Int, extra: Int): Boolean {
                Logger.e("LeadListAdapter", "onError()...what:" + what + " extra:" + extra)
                walkView.stop()
                ToastUtils.showResource(R.string.playError)
                // Resetting the shared engine after an error leaves it ready for the next play
                // call from any row. Returning true marks the error as handled.
                CAudioEngine.instance.reset()
                return true
            }

            override fun onPlayStop() {
                walkView.stop()
            }
        }
        //预加载声音
        if (hasPermission) {
            // Runs on every bind, so with permission each recording that scrolls onto the screen
            // is preloaded.
            CAudioEngine.instance.preload(item.recordUrl)
        }
        //播放音频
        durationView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //如果已经播放，则停止播放
                if (CAudioEngine.instance.isPlaying(item.recordUrl)) {
                    CAudioEngine.instance.stop()
                    walkView.stop()
                    return
                }
                //播放
                if (hasPermission) {
                    CAudioEngine.instance.play(item.recordUrl)
                } else {
                    CAudioEngine.instance.playOnce(item.recordUrl)
                }
                CAudioEngine.instance.setOnAudioListener(audioListener)
                // The wave starts as soon as play is requested. It stops only through this row's
                // listener or a second tap on this row.
                walkView.start()
            }
        })
        //投票
        helper.addOnClickListener(R.id.item_lead_pick)
        //分享
        helper.addOnClickListener(R.id.item_lead_share)
        //头像
        helper.addOnClickListener(R.id.item_lead_avatar)
    }
}
