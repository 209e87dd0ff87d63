/*
 * Waiting screen while the server matches players: on view setup it restores the classify id and
 * name from the intent or saved preferences, saves them back, shows the name and asks the server
 * to join a game of that classify. A handler drives two self-repeating timers, a per-second waited
 * counter and a tip that changes every five seconds. Pulsing ring and blinking star animations
 * restart on each resume. Back, the back arrow and the cancel button all cancel the game for the
 * saved classify id and close the screen, and an already-in-game event closes it too.
 */
package com.taldelor.musicroom.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzh.nonview.router.anno.RouterRule;
import com.taldelor.util.SharedPrefs;
import com.taldelor.component.BasePresenter;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.im.websocket.WebSocketApi;
import com.taldelor.musicroom.tools.RoomItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 匹配人数的activity
 *
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/room_match")
public class UserMatchingActivity extends BaseActivity {

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /****** Define the Params of Activity Behaviors *******/
    public static final String KEY_CLASSIFY_ID = "_key_classify_id";
    /**
     * Both keys serve as intent extra names and as preference keys; BaseRoomActivity and
     * UserPrepareActivity read the saved classify id through KEY_CLASSIFY_ID.
     */
    public static final String KEY_CLASSIFY_NAME = "_key_classify_name";

    /**
     * Message codes for the handler's two timer loops.
     */
    private static final int MSG_WAITING_TICK = 1001;
    private static final int MSG_TIP_ROTATE = 1002;
    /*** 预计匹配等待时间 ***/
    private static final int EXPECTED_WAIT_SECONDS = 20;

    /*** 分类的标签 ***/
    private TextView labelSpecialName;

    private TextView tipsLabel, cancelButton;
    // 预计等待时间
    private TextView expectedWaitView;
    // 已经等待时间
    private TextView alreadyWaitView;

    /**
     * Seconds waited so far, raised by one on each tick message.
     */
    private int waitingCount = 0;
    private String[] matchTips;
    /**
     * Keeps growing; the modulo at display time keeps it inside the tips array.
     */
    private int tipIndex;

    private WebSocketApi webSocketApi = new WebSocketApi();

    // 计时器
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick bumps the count, shows it and posts the next tick one second later, so the
            // loop runs until its messages are removed.
            if (msg.what == MSG_WAITING_TICK) {
                UserMatchingActivity.this.waitingCount++;
                alreadyWaitView.setText(String.format(getString(R.string.already_waiting), waitingCount));
                handler.sendEmptyMessageDelayed(MSG_WAITING_TICK, 1000);
            } else if (msg.what == MSG_TIP_ROTATE) {
                // Cycles through the tips; for example, with three tips an index of 4 shows
                // tips[1].
                tipsLabel.setText(matchTips[tipIndex % matchTips.length]);
                tipIndex++;
                handler.sendEmptyMessageDelayed(MSG_TIP_ROTATE, 5000);
            }
            return false;
        }
    });

    @Override
    public int getContentViewRes() {
        return R.layout.activity_snatch_matching;
    }

    @Override
    public void initView() {
        super.initView();

        labelSpecialName = findViewById(R.id.label_special_name);
        tipsLabel = this.findViewById(R.id.label_snatch_match_tips);
        cancelButton = this.findViewById(R.id.btn_cancel_snatch_match);

        expectedWaitView = this.findViewById(R.id.tv_expected_wait);
        // 设置预计匹配时间
        expectedWaitView.setText(String.format(getString(R.string.expected_waiting), EXPECTED_WAIT_SECONDS));
        // 已匹配等待总时间文字
        alreadyWaitView = this.findViewById(R.id.tv_already_wait);
        // Shows 0 at first; the immediate first tick then moves it to 1 before the per-second
        // rhythm starts.
        alreadyWaitView.setText(String.format(getString(R.string.already_waiting), waitingCount));

        // Called here, after both the arrow and the cancel button have been found, so both get
        // this activity as their listener.
        bindBackClick();

        // 加载匹配小提示
        matchTips = getResources().getStringArray(R.array.match_tips);
        // 发送开启计时器Message
        handler.sendEmptyMessage(MSG_WAITING_TICK);
        // 发送变换小提示的Message
        handler.sendEmptyMessage(MSG_TIP_ROTATE);

        // Without an intent the classify is not saved and no game is joined.
        if (getIntent() != null) {
            // 获取分类ID
            int classifyId = getIntent().getIntExtra(KEY_CLASSIFY_ID, -1);
            if (-1 == classifyId) { // 如果无ID，从缓存中获取
                // -1 from the intent means none was passed; the saved id is used, or 5 when
                // nothing was saved.
                classifyId = SharedPrefs.getInstance().getInt(KEY_CLASSIFY_ID, 5);
            }
            // Saved back so later cancel calls here and in the room screens use the same id.
            SharedPrefs.getInstance().putInt(KEY_CLASSIFY_ID, classifyId);
            // 获取分类名
            String classifyName = getIntent().getStringExtra(KEY_CLASSIFY_NAME);
            if (TextUtils.isEmpty(classifyName)) {
                classifyName = SharedPrefs.getInstance().getString(KEY_CLASSIFY_NAME);
            }
            SharedPrefs.getInstance().putString(KEY_CLASSIFY_NAME, classifyName);
            labelSpecialName.setText(classifyName);
            // 匹配
            webSocketApi.joinGame(classifyId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Animation
        startAnimations();
    }

    /**
     * Kept as fields so a later resume or onDestroy can end them.
     */
    private AnimatorSet firstRoundSet, secondRoundSet;
    private ObjectAnimator starAnimator;

    private void startAnimations() {
        // A return to the screen starts new animators, so the ones from before are ended first.
        if (firstRoundSet != null) {
            firstRoundSet.end();
            secondRoundSet.end();
            starAnimator.end();
        }
        // 圆圈放大动作
        ImageView roundBg1 = findViewById(R.id.match_bg_round);
        ImageView roundBg2 = findViewById(R.id.match_bg_round2);
        ImageView starBg = findViewById(R.id.match_bg_star);

        // Each ring grows from 1x to 1.8x while fading from 1 to 0.2, repeating forever.
        final ObjectAnimator firstRoundBg1_X = ObjectAnimator.ofFloat(roundBg1, "scaleX", 1f, 1.25f, 1.8f);
        final ObjectAnimator firstRoundBg2_X = ObjectAnimator.ofFloat(roundBg2, "scaleX", 1f, 1.25f, 1.8f);
        firstRoundBg1_X.setRepeatCount(ObjectAnimator.INFINITE);
        firstRoundBg2_X.setRepeatCount(ObjectAnimator.INFINITE);

        final ObjectAnimator firstRoundBg1_Y = ObjectAnimator.ofFloat(roundBg1, "scaleY", 1f, 1.25f, 1.8f);
        final ObjectAnimator firstRoundBg2_Y = ObjectAnimator.ofFloat(roundBg2, "scaleY", 1f, 1.25f, 1.8f);
        firstRoundBg1_Y.setRepeatCount(ObjectAnimator.INFINITE);
        firstRoundBg2_Y.setRepeatCount(ObjectAnimator.INFINITE);

        final ObjectAnimator firstRoundBg1_Alpha = ObjectAnimator.ofFloat(roundBg1, "alpha", 1f, 0.8f, 0.2f);
        final ObjectAnimator firstRoundBg2_Alpha = ObjectAnimator.ofFloat(roundBg2, "alpha", 1f, 0.8f, 0.2f);
        firstRoundBg1_Alpha.setRepeatCount(ObjectAnimator.INFINITE);
        firstRoundBg2_Alpha.setRepeatCount(ObjectAnimator.INFINITE);

        firstRoundSet = new AnimatorSet();
        secondRoundSet = new AnimatorSet();

        // The set's 2000 ms duration and linear interpolation apply to each of its three
        // animators, so one ring grows and fades evenly over two seconds.
        firstRoundSet.playTogether(
                firstRoundBg1_X, firstRoundBg1_Y, firstRoundBg1_Alpha
        );
        // 设置播放时长
        firstRoundSet.setDuration(2000);
        // 匀速播放动画
        firstRoundSet.setInterpolator(new LinearInterpolator());

        secondRoundSet.playTogether(
                firstRoundBg2_X, firstRoundBg2_Y, firstRoundBg2_Alpha
        );
        secondRoundSet.setDuration(2000);
        secondRoundSet.setInterpolator(new LinearInterpolator());
        // The one-second delay is half the two-second cycle, so the two rings pulse alternately.
        secondRoundSet.setStartDelay(1000);

        secondRoundSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                roundBg2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // The two-argument start callback is passed on to the one-argument one, so either
                // form makes the second ring visible.
                onAnimationStart(animation);
            }
        });

        // The star fades out and back in once a second, forever.
        starAnimator = ObjectAnimator.ofFloat(starBg, "alpha", 1f, 0f, 1f);
        starAnimator.setDuration(1000);
        starAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        firstRoundSet.start();
        secondRoundSet.start();
        starAnimator.start();
    }

    @Override
    protected void bindBackClick() {
        super.bindBackClick();
        // The cancel button shares the click handler with the back arrow; it must already be found
        // when this runs.
        cancelButton.setOnClickListener(this); // cancel button
    }

    @Override
    public void onClick(View v) {
        // Super closes the screen for the back arrow; the check below still cancels the game for
        // the arrow as well as for the cancel button.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_cancel_snatch_match || id == R.id.icon_arrow_left) {
            int classifyId = SharedPrefs.getInstance().getInt(UserMatchingActivity.KEY_CLASSIFY_ID, -1);
            webSocketApi.cancelGame(classifyId);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled without calling super: cancel for the saved classify id (-1 if none),
        // then close.
        int classifyId = SharedPrefs.getInstance().getInt(UserMatchingActivity.KEY_CLASSIFY_ID, -1);
        webSocketApi.cancelGame(classifyId);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so the already-in-game event below can close this screen; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.AlreadyInGameEvent event){
        // Stops both timer loops before closing.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the self-posting tick and tip messages, which would otherwise keep running after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        firstRoundSet.end();
        secondRoundSet.end();
        starAnimator.end();
    }
}
