/*
 * Ready-up screen shown after a virtual room is formed: it lists the room's users in a
 * three-column grid, runs a ten-second countdown that closes the screen when it runs out, and
 * sends a ready message when the user taps the prepare button. A one-time guide points at that
 * button and presses it when dismissed. Server events arrive through EventBus: user-ready updates
 * refresh one grid cell, a ready timeout closes the screen, and real room info stops the countdown
 * and opens the game screen with that info. Leaving after getting ready cancels the game for the
 * saved classify id.
 */
package com.taldelor.musicroom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzh.nonview.router.anno.RouterRule;
import com.taldelor.util.SharedPrefs;
import com.taldelor.util.AppStateUtil;
import com.taldelor.component.BasePresenter;
import com.taldelor.component.widget.GuideView;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.adapter.UserPrepareAdapter;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.im.attachment.RealRoomInfoCreatedInfo;
import com.taldelor.musicroom.im.attachment.VirtualRoomCreatedInfo;
import com.taldelor.musicroom.im.attachment.VirtualRoomUserReadyBean;
import com.taldelor.musicroom.im.websocket.WebSocketApi;
import com.taldelor.musicroom.router.TRouter;
import com.taldelor.musicroom.tools.RoomItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 准备界面
 *
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/room_prepare")
public class UserPrepareActivity extends BaseActivity {

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**** Define params ****/
    public static final String KEY_VIRTUAL_ROOM_INFO = "_key_virtual_room_info";

    /**
     * Also forms the preference key that records that the guide was seen.
     */
    public static final String TAG = UserPrepareActivity.class.getSimpleName();

    // 消息的handle
    private static final int MSG_COUNTDOWN = 1;
    // 延迟时间
    private static final int DELAY_MS = 1000;
    /**** Define params completed  ****/

    /*** 模式名 ***/
    private TextView titleView;
    /*** 人员准备列表 ***/
    private RecyclerView recyclerView;
    /*** 准备按钮 ***/
    private Button prepareButton;
    /*** 准备倒计时剩余时间 ***/
    private TextView timeoutView;
    /*** 适配器 ***/
    private UserPrepareAdapter adapter;
    // 房间信息
    private VirtualRoomCreatedInfo roomInfo;
    // 引导页
    private GuideView guideView;

    /**
     * Own socket wrapper, used for the ready and cancel messages.
     */
    private WebSocketApi webSocketApi = new WebSocketApi();

    /*** 准备界面的倒计时 ***/
    private int countdownSeconds = 10;
    // 是否已经准备
    private boolean prepared = false;

    @Override
    public int getContentViewRes() {
        return R.layout.activity_user_prepare;
    }

    /**
     * Each tick shows the remaining seconds, then counts down. With the start value of 10, the
     * first tick, one second after initView, shows 10s; the tenth shows 1s and leaves 0; the
     * eleventh, about 11 seconds in, closes the screen.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN) {
                if (UserPrepareActivity.this.countdownSeconds > 0) {
                    timeoutView.setText(countdownSeconds + "s");
                    UserPrepareActivity.this.countdownSeconds--;
                    // Reposts itself, so the countdown runs until the messages are removed or the
                    // screen finishes.
                    countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, DELAY_MS);
                } else {
                    // 倒计时结束之后，返回上一界面
                    UserPrepareActivity.this.finish();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the room events below until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        roomInfo = null;
        // 清空消息
        countdownHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        super.initView();
        // A fresh view setup starts not ready, so back does not send a cancel.
        prepared = false;

        if (getIntent() != null) {
            roomInfo = (VirtualRoomCreatedInfo) getIntent().getSerializableExtra(KEY_VIRTUAL_ROOM_INFO);
        }

        // 准备按钮
        prepareButton = findViewById(R.id.btn_prepare);
        // 人员准备列表
        recyclerView = findViewById(R.id.recycle_prepare);
        // 倒计时的View
        timeoutView = findViewById(R.id.tv_timeout);
        // 模式名
        titleView = findViewById(R.id.tv_title);

        // 准备按钮监听
        prepareButton.setOnClickListener((v) -> onPrepareClick(v));

        // Without room info the title and grid stay empty and adapter stays null, which the
        // ready-event handler checks for.
        if (roomInfo != null) {
            // 获取分类名并设置title
            titleView.setText(roomInfo.classifyName);
            // 设置grid列表
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(manager);
            adapter = new UserPrepareAdapter(roomInfo.users);
            recyclerView.setAdapter(adapter);
        }
        // The countdown starts even without room info, so the screen still closes on its own.
        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, DELAY_MS);

        showGuide(prepareButton);
    }

    private void onPrepareClick(View v){
        markReady(); // 用户准备成功
    }

    private void showGuide(View view) {
        // Shown only while the preference is unset; dismissing the guide sets it, so the guide
        // appears once.
        if (!SharedPrefs.getInstance().getBoolean("first" + TAG, false)) {
            TextView tip = new TextView(this);
            tip.setText(R.string.click_ready);
            tip.setTextColor(getResources().getColor(R.color.font_black));
            tip.setTextSize(20.0f);
            tip.setPadding(20, 7, 20, 13);
            tip.setGravity(Gravity.CENTER);
            tip.setBackgroundResource(R.drawable.bg_rect_arrow_bot);

            guideView = GuideView.Builder.newInstance(this)
                    .setTargetView(view)
                    .setCustomGuideView(tip)
                    .setDirction(GuideView.Direction.TOP)
                    .setShape(GuideView.MyShape.RECTANGULAR)   // 设置透明区域的形状
                    .setBgColor(getResources().getColor(R.color.shadow))
                    .setOnclickListener(() -> UserPrepareActivity.this.dismissGuide())
                    .build();
            guideView.show();
        }
    }

    private void dismissGuide() {
        // Marks the guide as seen, hides it and presses the prepare button, so dismissing the
        // guide counts as getting ready.
        SharedPrefs.getInstance().putBoolean("first" + TAG, true);
        guideView.hide();
        prepareButton.performClick();
    }

    @Override
    public void onBackPressed() {
        // 取消准备
        cancelPreparedGame();
        // Cancels before super closes the screen.
        super.onBackPressed();
    }

    public void onClickBack(View v) {
        // Same as back: cancel if ready, then close.
        cancelPreparedGame();
        finish();
    }

    /**
     * 准备就绪
     */
    private void markReady() {
        // Disabled so the ready message is sent once per screen; prepared makes a later back or
        // close send a cancel.
        prepareButton.setEnabled(false);
        prepared = true;
        prepareButton.setText(R.string.prepared);
        prepareButton.setTextColor(getResources().getColor(R.color.font_black));
        // 标记为准备就绪
        webSocketApi.userReady();
    }

    /**
     * 发送取消准备就绪消息
     */
    private void cancelPreparedGame() {
        // A user who never got ready has nothing to cancel.
        if (prepared) {
            // 只有准备之后才需要发送
            int classifyId = SharedPrefs.getInstance().getInt(UserMatchingActivity.KEY_CLASSIFY_ID, -1);
            webSocketApi.cancelGame(classifyId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VirtualRoomUserReadyBean event) {// 当获取到指定用户已准备的消息
        // -1 means the user is not in the list, or there is no list, and the event is ignored.
        int position = adapter == null ? -1 : adapter.findUserPosition(event.id);
        if (-1 != position) {
            UserDetailInfo userInfo = adapter.getData().get(position);
            // Only a change of the ready flag redraws the cell.
            if (userInfo.isReady != event.isReady) {
                userInfo.isReady = event.isReady;
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.ReadyTimeoutEvent event){
        // The server's ready timeout closes the screen at once, without a cancel.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomInfoCreatedInfo event){// 当获取到真实场开始的消息
        // 清除倒计时的消息
        countdownHandler.removeCallbacksAndMessages(null);
        AppStateUtil.reset();
        // Opens the game screen with the real room info under the key BaseRoomActivity reads in
        // onCreate, then closes this screen.
        TRouter.Companion.create("meetmusic://com.taldelor.meetmusic/page/room_game")
                .put(BaseRoomActivity.KEY_REAL_ROOM_INFO, event)
                .open(this);
        finish();
    }
}
