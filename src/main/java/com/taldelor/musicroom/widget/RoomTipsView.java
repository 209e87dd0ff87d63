/*
 * Shows one room tip at a time in a horizontal row, chosen by the what code of messages posted to
 * the view's own Handler. The tip views are built once at construction and stay detached until
 * needed. Each show message first calls hideAllTips, which detaches every tip and clears all
 * pending messages; the handler then attaches one tip and fills it from msg.obj or the message
 * Bundle. The READY code starts a timed chain of GO and then a countdown-end callback to the
 * RoomListener. A LayoutTransition slides attached tips in from the left and detached ones out to
 * the right while fading them.
 */
package com.taldelor.musicroom.widget;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.weldera.libaudio.MyVoiceLineView;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.im.attachment.RealRoomRoundInfo;
import com.taldelor.musicroom.tools.GlideHelper;
import com.taldelor.util.DensityUtil;

/**
 * 根据消息类型展示不同的房间tips;
 */

public class RoomTipsView extends LinearLayout {

    /**
     * Public message codes accepted by postMessage and its variants; each is a case in the handler
     * below.
     */
    public static final int MSG_HIDE = 1001;
    public static final int MSG_SHOW_LYRICS_TIPS = 1002;
    public static final int MSG_SHOW_DOWN_ICON = 1003;
    public static final int MSG_SHOW_OTHER_GRABBED = 1005;
    /**
     * Delay in milliseconds for each step of the READY to GO to countdown-end chain, so the
     * callback fires 2400 ms after READY is handled.
     */
    public static final int DELAY_SHOW_MS = 1200;
    public static final int MSG_SHOW_READY = 1009;
    /**
     * These private codes are sent only by the handler itself as the chain that follows
     * MSG_SHOW_READY.
     */
    private static final int MSG_GO = 1010;
    private static final int MSG_COUNTDOWN_END = 1011;

    public static final int MSG_SHOW_SING_TIPS = 1020;


    public static final int MSG_SHOW_AI_IDENTIFYING = 1025;
    public static final int MSG_SHOW_SING_SUCCESS = 1026;
    public static final int MSG_SHOW_SING_FAILURE = 1027;
    public static final int MSG_SHOW_NEXT_SONG = 1028;

    /**
     * The tip views are created once and attached or detached as needed, never recreated per
     * message.
     */
    private ImageView iconView;
    private LinearLayout grabbedView;
    private View lyricsTipsView;
    private LinearLayout singTipsView;
    private TextView aiIdentifyingView;

    public RoomTipsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RoomTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoomTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public RoomTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initViews(context);
    }

    /**
     * The init methods only create the views and set their layout params; none of them attaches
     * anything, so the row starts empty.
     */
    private void initViews(Context context){
        setOrientation(HORIZONTAL);
        initIconView(context);
        initGrabbedView(context);
        initLyricsView(context);
        initSingTipsView(context);
        initAiIdentifyingView(context);
        setupLayoutTransition();
        removeAllViews();
    }

    private void initGrabbedView(Context context) {
        // Inflated with a null parent, so the root's layout params come from the code below rather
        // than from the layout file.
        grabbedView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_other_grabed,null,false);
        LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        grabbedView.setLayoutParams(params);
    }

    private void initLyricsView(Context context) {
        lyricsTipsView = LayoutInflater.from(context).inflate(R.layout.layout_room_lyrics_tips,null,false);
        // Fixed width of 332dp, converted to pixels for the current density.
        LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 332), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        lyricsTipsView.setLayoutParams(params);
    }

    private void initIconView(Context context) {
        iconView = new ImageView(context);
        LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(params);
    }

    private void initAiIdentifyingView(Context context) {

        aiIdentifyingView = new TextView(context);

        aiIdentifyingView.setPadding((int) getResources().getDimension(R.dimen.dp20), (int) getResources().getDimension(R.dimen
                .dp05), (int) getResources().getDimension(R.dimen.dp20), (int) getResources().getDimension(R.dimen
                .dp05));


        aiIdentifyingView.setBackgroundResource(R.drawable.bg_white_shape_round2);
        aiIdentifyingView.setTextSize(20);
        aiIdentifyingView.setTextColor(getResources().getColor(R.color.font32));
        aiIdentifyingView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        aiIdentifyingView.setGravity(Gravity.CENTER);

        aiIdentifyingView.setText(R.string.ai_identifying);

        LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;
        aiIdentifyingView.setLayoutParams(params);


    }


    private void initSingTipsView(Context context) {
        singTipsView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_room_sing_tips,null,false);
        singTipsView.setOrientation(VERTICAL);
        LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        singTipsView.setLayoutParams(params);
    }

    private void setupLayoutTransition() {
        LayoutTransition transition = new LayoutTransition();
        // Added and removed children animate for 400 ms with the sliders below. Remaining children
        // shift in 100 ms when one appears, or in 200 ms after a 50 ms delay when one leaves.
        transition.setDuration(LayoutTransition.CHANGE_APPEARING, 100);
        transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);
        transition.setDuration(LayoutTransition.APPEARING, 400);
        transition.setDuration(LayoutTransition.DISAPPEARING, 400);
        transition.setAnimator(LayoutTransition.APPEARING, getInAnim());
        transition.setAnimator(LayoutTransition.DISAPPEARING, getOutAnim());
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 50);
        setLayoutTransition(transition);
    }

    private Animator getInAnim() {
        // LayoutTransition applies a copy of this animator to each appearing child, sliding it in
        // from one screen width to the left while fading it from 0 to 1.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", -DensityUtil.getScreenWidth(getContext()), 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        return ObjectAnimator.ofPropertyValuesHolder(this, translationY, alpha,translationX);
    }

    private Animator getOutAnim() {
        // Mirror of getInAnim for disappearing children: each slides one screen width to the right
        // while fading out.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0, DensityUtil.getScreenWidth(getContext()));
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        return ObjectAnimator.ofPropertyValuesHolder(this, translationY, alpha,translationX);
    }

    public void cancelMessages() {
        // Drops pending shows and any unfinished READY chain, but leaves the current tip attached.
        handler.removeCallbacksAndMessages(null);
    }


    private void hideAllTips(){
        // Clearing the queue means that handling any show message cancels others still pending.
        // For example, posting LYRICS now and HIDE with a 3000 ms delay loses the HIDE once LYRICS
        // is handled.
        handler.removeCallbacksAndMessages(null);
        // removeView does nothing for views that are not current children, so this works no matter
        // which tip, if any, is shown.
        removeView(iconView);
        removeView(lyricsTipsView);
        removeView(singTipsView);
        removeView(aiIdentifyingView);
        // This file never changes singTipsView's own visibility, only that of its inner panels, so
        // stop is called on the voice line at every hide.
        if (singTipsView.getVisibility() == View.VISIBLE) {
            MyVoiceLineView myVoiceLineView = singTipsView.findViewById(R.id.wlv_line);
            myVoiceLineView.stop();
        }
        removeView(grabbedView);
    }

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that
     * constructs the view; returning false also lets Handler.handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_HIDE:
                    hideAllTips();
                    break;
                case MSG_SHOW_LYRICS_TIPS:
                    hideAllTips();
                    addView(lyricsTipsView);
                    // msg.obj must be a MusicInfo or null; with null the tip is attached showing
                    // whatever text it held before.
                    RealRoomRoundInfo.MusicInfo musicInfo = (RealRoomRoundInfo.MusicInfo) msg.obj;
                    if(musicInfo != null){
                        ImageView ivHead = lyricsTipsView.findViewById(R.id.iv_head);
                        if(!TextUtils.isEmpty(musicInfo.artistHead)){
                            GlideHelper.withView(ivHead).load(musicInfo.artistHead).apply(RequestOptions.circleCropTransform()).into(ivHead);
                        }
                        ((TextView) lyricsTipsView.findViewById(R.id.tv_title)).setText(musicInfo.leaderSinger);
                        // Message.getData creates an empty Bundle when none was set, so missing
                        // keys read as 0; a message without round data shows percent_str filled
                        // with 0 and 0.
                        Bundle data = msg.getData();
                        if(data != null){
                            int curRound = data.getInt("cur_round");
                            int round = data.getInt("round");
                            ((TextView)lyricsTipsView.findViewById(R.id.tv_round))
                                    .setText(getResources().getString(R.string.percent_str,curRound,round));
                        }
                        ((TextView) lyricsTipsView.findViewById(R.id.tv_lyric0)).setText(musicInfo.lyric0);
                        ((TextView) lyricsTipsView.findViewById(R.id.tv_lyric1)).setText(musicInfo.lyric1);
                        ((TextView) lyricsTipsView.findViewById(R.id.tv_artist_title)).setText(getResources().getString(R.string
                                .songName,musicInfo.title,musicInfo.artist));
                    }
                    break;
                case MSG_SHOW_DOWN_ICON:
                    hideAllTips();
                    addView(iconView);
                    iconView.setImageResource(R.mipmap.icon_all_down);
                    break;
                case MSG_SHOW_OTHER_GRABBED:
                    hideAllTips();
                    // Without a head URL this falls back to the icon for the local user's own
                    // successful grab, even when a name is present.
                    Bundle data = msg.getData();
                    if(data != null && !TextUtils.isEmpty(data.getString("head"))){
                        String head = data.getString("head");
                        String name = data.getString("name");
                        addView(grabbedView);
                        ImageView ivHead = grabbedView.findViewById(R.id.iv_head);
                        GlideHelper.withView(ivHead).load(head).circleCrop().into(ivHead);
                        ((TextView)grabbedView.findViewById(R.id.tv_name)).setText(name);
                    }else{
                        addView(iconView);
                        iconView.setImageResource(R.mipmap.icon_self_grabbed_success);
                    }
                    break;
                case MSG_SHOW_READY:
                    hideAllTips();
                    addView(iconView);
                    iconView.setImageResource(R.mipmap.icon_ready);
                    // hideAllTips has already cleared the queue, so this delayed GO is the only
                    // pending message, and any show message posted before it fires cancels the
                    // chain.
                    handler.sendEmptyMessageDelayed(MSG_GO,DELAY_SHOW_MS);
                    break;
                case MSG_GO:
                    hideAllTips();
                    addView(iconView);
                    iconView.setImageResource(R.mipmap.icon_go);
                    // MSG_COUNTDOWN_END does not call hideAllTips, so the go icon stays attached
                    // until another message arrives.
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_END,DELAY_SHOW_MS);
                    break;
                case MSG_SHOW_AI_IDENTIFYING:

                    hideAllTips();
                    addView(aiIdentifyingView);
                    break;

                case MSG_SHOW_SING_TIPS:
                    hideAllTips();
                    addView(singTipsView);
                    // A non-null MusicInfo selects the lyrics panel; null selects the singing
                    // panel with the voice line and avatar.
                    RealRoomRoundInfo.MusicInfo musicLyricsInfo = (RealRoomRoundInfo.MusicInfo) msg
                            .obj;
                    if (musicLyricsInfo != null) {
                        singTipsView.findViewById(R.id.ll_sing).setVisibility(GONE);
                        singTipsView.findViewById(R.id.ll_lyrics).setVisibility(VISIBLE);
                        ((TextView) singTipsView.findViewById(R.id.tv_lyric0)).setText(musicLyricsInfo.lyric0);
                        ((TextView) singTipsView.findViewById(R.id.tv_lyric1)).setText(musicLyricsInfo.lyric1);
                        ((TextView) singTipsView.findViewById(R.id.tv_artist_title)).setText(getResources()
                                .getString(R.string.songName, musicLyricsInfo.title, musicLyricsInfo.artist));
                    } else {
                        singTipsView.findViewById(R.id.ll_sing).setVisibility(VISIBLE);
                        singTipsView.findViewById(R.id.ll_lyrics).setVisibility(GONE);

                        MyVoiceLineView myVoiceLineView = singTipsView.findViewById(R.id
                                .wlv_line);
                        //默认立马显示高度
                        myVoiceLineView.setVolume(100);

                        ImageView ivHead = singTipsView.findViewById(R.id.iv_head);
                        // The avatar loads only when the head string is non-empty; otherwise
                        // ivHead keeps its previous image.
                        Bundle singData = msg.getData();
                        if(singData != null){
                            String headUrl = singData.getString("head");
                            if(!TextUtils.isEmpty(headUrl)){
                                GlideHelper.withView(ivHead).load(headUrl).apply(RequestOptions.circleCropTransform()).into(ivHead);
                            }
                        }
                        // Started only after the panel is attached; hideAllTips stops it when the
                        // next message is handled.
                        myVoiceLineView.start();
                    }
                    break;
                case MSG_SHOW_SING_SUCCESS:
                    hideAllTips();
                    addView(iconView);
                    iconView.setImageResource(R.mipmap.icon_sing_success);

                    break;
                case MSG_SHOW_SING_FAILURE:
                    hideAllTips();
                    addView(iconView);
                    iconView.setImageResource(R.mipmap.icon_sing_failure);

                    break;

                case MSG_SHOW_NEXT_SONG:
                    hideAllTips();
                    addView(iconView);
                    iconView.setImageResource(R.mipmap.icon_next_song);
                    break;
                case MSG_COUNTDOWN_END:
                    // Runs on the handler's thread 2400 ms after READY, provided no other message
                    // was handled in between.
                    if(roomListener != null){
                        roomListener.onCountdownEnd();
                    }
                    break;
            }
            return false;
        }
    });

    public void setRoomListener(RoomListener roomListener) {
        this.roomListener = roomListener;
    }

    private RoomListener roomListener;

    /**
     * Builds a pooled message. The Bundle is attached only when one is given, and object becomes
     * msg.obj for the LYRICS and SING_TIPS cases.
     */
    public void postMessageDelayed(int what,Object object,Bundle data,int delayMills){
        if(handler != null){
            Message message = handler.obtainMessage();
            message.what = what;
            if(data != null){
                message.setData(data);
            }
            message.obj = object;
            // A delay of 0 still queues the message, so the tip changes on a later pass of the
            // looper, not during this call.
            handler.sendMessageDelayed(message,delayMills);
        }
    }

    public void postMessageWithObject(int msg,Object object){
        postMessageDelayed(msg, object, null, 0);
    }

    public void postMessage(int msg){
        // Sends with no object and no Bundle; for SING_TIPS this selects the singing panel without
        // loading an avatar.
        postMessageWithObject(msg, null);
    }

    /**
     * Callback set through setRoomListener; it is told when the READY countdown ends.
     */
    public interface RoomListener{
        void onCountdownEnd();
    }
}
