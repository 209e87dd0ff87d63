/*
 * Binds each SquareSongBean to one rank row, filling the rank label, the avatar, the nickname with
 * a sex icon, the vote count with picked styling and the recording duration. Tapping the duration
 * starts or stops playback of the row's recordUrl on the shared CAudioEngine singleton, and the
 * row's wave view starts or stops to match. Clicks on share, pick and avatar are only registered
 * here, so the adapter's item-child click listener receives them.
 */
package com.taldelor.musicroom.adapter

import android.support.v4.content.ContextCompat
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
import com.taldelor.util.ToastUtils

class SingleSongRankAdapter(data: MutableList<SquareSongBean>, type: Int = 0) :
    BaseQuickAdapter<SquareSongBean, BaseViewHolder>(data) {

    //类型 0-动态排名;1-固定排名
    var type = type

    init {
        mLayoutResId = R.layout.item_single_song_rank
    }

    override fun convert(helper: BaseViewHolder, item: SquareSongBean) {
        helper.setText(
            R.id.item_single_song_rank,
            mContext.getString(R.string.NoNumber, (helper.layoutPosition.takeIf {
                type == 0
            } ?: item.index) + 1)
        )
        // With a null user, the avatar and name views keep whatever a previously bound row put in
        // them.
        item.user?.let {
            val avatarView = helper.getView<ImageView>(R.id.item_single_song_avatar)
            GlideHelper.withContext(mContext)
                .load(it.headImgUrl)
                .circleCrop()
                .into(avatarView)

            val nameView = helper.getView<TextView>(R.id.item_single_song_name)
            nameView.text = it.nickName
            //设置性别
            val iconSex = if (it.sex == 1)
                R.drawable.icn_boy
            else
                R.drawable.icn_girl
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconSex, 0)
        }
        //设置有没有点赞
        val pickView = helper.getView<TextView>(R.id.item_single_song_pick)
        pickView.text = handleBig(item.votes)
        // Both branches set the icon and the colour, so a recycled view never keeps the other
        // state's styling.
        if (item.picked) {
            pickView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_pick_pink, 0, 0, 0)
            pickView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        } else {
            pickView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_pick, 0, 0, 0)
            pickView.setTextColor(ContextCompat.getColor(mContext, R.color.font32))
        }
        //设置声音时长
        val durationView = helper.getView<TextView>(R.id.item_single_song_duration)
        durationView.text = mContext.getString(R.string.duration, item.persitent)
        //绑定动画事件 (set when this row starts playing, so only the row that plays hears its end)
        val waveView = helper.getView<MyVoiceLineView>(R.id.item_single_song_wlv)
        // The listener is rebuilt on every bind and captures this row's waveView, so engine
        // callbacks stop only this row's animation.
        val audioListener = object : CAudioEngine.OnAudioListener() {

            override fun onPlayComplete() {
                waveView.stop()
            }

            override fun onError(what: Int, extra: Int): Boolean {
                waveView.stop()
                ToastUtils.showResource(R.string.playError)
                //释放播放器
                CAudioEngine.instance.release()
                return true
            }

            override fun onPlayStop() {
                waveView.stop()
            }
        }
        durationView.setOnClickListener {
            if (CAudioEngine.instance.isPlaying(item.recordUrl)) {
                CAudioEngine.instance.stop()
                waveView.stop()
            } else {
                // The listener is attached right after play, so the end, stop and error callbacks
                // for this URL reach this row's wave view.
                CAudioEngine.instance.play(item.recordUrl)
                CAudioEngine.instance.setOnAudioListener(audioListener)
                waveView.start()
            }
        }
        //绑定点击事件
        helper.addOnClickListener(R.id.item_single_song_share)
        helper.addOnClickListener(R.id.item_single_song_pick)
        helper.addOnClickListener(R.id.item_single_song_avatar)

    }
}
