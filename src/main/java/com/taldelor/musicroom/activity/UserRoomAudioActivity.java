/*
 * Runs the room game screen: it shows room members' heads, a chat list and the local life and
 * credit counters, and reacts to room events that EventBus delivers on the main thread. Each
 * RealRoomRoundInfo plays a clip and, when the local user is among the allowed grabbers, runs a
 * three-second countdown before the grab button becomes active. A RealRoomGrabMicSuccess then
 * either opens the mic with an 18-second end-sing ring for the local user, or shows who is
 * singing. When the round ends, recording and recognition stop, and onResult compares the
 * recognition JSON with the round's song before submitting a score. mainHandler and
 * grabCountdownHandler hold all timed steps and are cleared on grab, on grab success and on
 * destroy.
 */
package com.taldelor.musicroom.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzh.nonview.router.anno.RouterRule;
import com.taldelor.component.widget.GuideView;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.adapter.RoomHeadsAdapter;
import com.taldelor.musicroom.adapter.RoomMsgAdapter;
import com.taldelor.musicroom.bean.RegnizerBean;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.im.RoomCacheListener;
import com.taldelor.musicroom.im.attachment.RealRoomCreditInfo;
import com.taldelor.musicroom.im.attachment.RealRoomGrabMicSuccess;
import com.taldelor.musicroom.im.attachment.RealRoomLifeCountInfo;
import com.taldelor.musicroom.im.attachment.RealRoomLikeInfo;
import com.taldelor.musicroom.im.attachment.RealRoomRoundInfo;
import com.taldelor.musicroom.im.attachment.RealRoomRoundScoreResult;
import com.taldelor.musicroom.repository.MusicRepository;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.router.TRouter;
import com.taldelor.musicroom.tools.AudioPlayer;
import com.taldelor.musicroom.tools.RoomItems;
import com.taldelor.musicroom.tools.ZegoRoomManager;
import com.taldelor.musicroom.widget.LikeGroup3;
import com.taldelor.musicroom.widget.PathView;
import com.taldelor.musicroom.widget.RoomTipsView;
import com.taldelor.musicroom.widget.dialog.RoomInputDialog;
import com.taldelor.musicroom.widget.dialog.SnatchRulesDialog;
import com.taldelor.musicroom.widget.dialog.UserInfoDialog;
import com.taldelor.util.AppStateUtil;
import com.taldelor.util.ConfirmDialog;
import com.taldelor.util.DensityUtil;
import com.taldelor.util.Logger;
import com.taldelor.util.SharedPrefs;
import com.taldelor.util.ToastUtils;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Binds this screen to the room game route, so TRouter.create with the same route string can open
 * it.
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/room_game")
public class UserRoomAudioActivity extends BaseRoomActivity implements RoomTipsView.RoomListener, UserInfoDialog.UserActionListener {

    /**
     * TAG is also part of the SharedPrefs keys for the one-time guides, so changing it makes both
     * guides show again for users who already dismissed them.
     */
    public static final String TAG = "Room#" + UserRoomAudioActivity.class.getSimpleName();

    /**
     * When handled, this only stops AudioPlayer, so posting it 10 s after a round clip starts caps
     * the preview at 10 seconds.
     */
    public static final int MSG_COUNTDOWN_TICK = 1000;
    /**
     * Handled as onRoundTimeout; senders remove any queued copy first, so at most one round end is
     * pending at a time.
     */
    public static final int MSG_ROUND_END = 1001;
    /**
     * Seeds arg1 for grabCountdownHandler, which shows 3, 2, 1 at one-second steps and enables
     * grabbing when arg1 reaches 0.
     */
    public static final int GRAB_COUNTDOWN_SECONDS = 3;

    /**
     * Built only the first time a guide is needed and its pref flag is still false, so both can
     * stay null; the hide methods check for that.
     */
    private GuideView singGuide;
    private GuideView endSingGuide;

    /**
     * The grab button and the end-sing button are shown one at a time; resetGrabAndEndViews hides
     * both and cancels their ring animations.
     */
    private View grabView;
    private View endSingView;

    private RecyclerView headsRecycler;
    private RecyclerView imRecycler;

    private RoomMsgAdapter imAdapter;
    private RoomHeadsAdapter headsAdapter;

    private RoomTipsView roomTipsView;

    private UserInfoDialog userCardDialog;
    private LikeGroup3 likeGroup;

    private BottomSheetDialog quickImDialog;

    /**
     * Turns the send-success broadcast into a local chat item, with the sender set to the current
     * user, and passes it through the same onMessageEvent path as incoming room messages, so the
     * user's own sent text appears in the list. A missing message id extra becomes -1.
     */
    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.taldelor.meetmusic.SEND_IM_SUCCESS")) {
                long messageId = intent.getLongExtra("_key_messageid", -1);
                String content = intent.getStringExtra("_key_content");
                ZegoRoomMessage message = new ZegoRoomMessage();
                message.content = content;
                message.messageCategory = 1;
                message.messageID = messageId;
                message.messageType = 1;
                message.fromUserID = UserModule.INSTANCE.getId();
                onMessageEvent(new RoomItems.RoomMessageItem(getRoomInfo().roomId, message));
                Logger.d("zego:" + TAG, "receive IM messageid:" + messageId + " text:" + content);
            }
        }
    };
    /**
     * Used only by onFollow, to follow or unfollow a user.
     */
    private MusicRepository repository = new MusicRepository();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; every @Subscribe handler below runs on the main
        // thread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Must stay paired with unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        registerReceiver(imReceiver, new IntentFilter("com.taldelor.meetmusic.SEND_IM_SUCCESS"));
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_room_sing;
    }

    @Override
    public void initView() {
        super.initView();
        headsRecycler = findViewById(R.id.recycleview_heads);
        headsRecycler.setVisibility(View.VISIBLE);
        GridLayoutManager layoutManager;
        // The grid span equals the number of room users, so all heads fit in one row; the users
        // list also seeds the RoomCacheListener cache that the like, credit and like-animation
        // code reads by user id.
        if (getRoomInfo() != null) {
            RoomCacheListener.getInstance().setCachedRoomUsers(getRoomInfo().users);
            layoutManager = new GridLayoutManager(context, getRoomInfo().users.size());
        } else {
            layoutManager = new GridLayoutManager(context, 6);
        }
        headsRecycler.setLayoutManager(layoutManager);
        headsAdapter = new RoomHeadsAdapter(getRoomInfo().users);
        // An empty id means no one is singing; each new round resets the heads to this same state.
        headsAdapter.updateSinging("");
        headsRecycler.setAdapter(headsAdapter);
        headsAdapter.setOnItemClickListener((adapter, view, position) -> onHeadItemClicked(adapter, view, position));

        imRecycler = findViewById(R.id.recycleview_im);
        imRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // The list starts empty. The first row is an anonymous RoomMessageItem that overrides
        // getItemType to TYPE_TIPS, so the adapter draws it as a tip rather than a chat message.
        imAdapter = new RoomMsgAdapter(null);
        if (getRoomInfo() != null) {
            ZegoRoomMessage message = new ZegoRoomMessage();
            message.content = getResources().getString(R.string.room_im_tips);
            imAdapter.addData(new RoomItems.RoomMessageItem(getRoomInfo().roomId, message) {
                @Override
                public int getItemType() {
                    return RoomMsgAdapter.TYPE_TIPS;
                }
            });
        }
        imRecycler.setAdapter(imAdapter);
        imRecycler.setLayoutManager(layoutManager2);
        imRecycler.setItemAnimator(new DefaultItemAnimator());

        likeGroup = findViewById(R.id.ll_like_group);
        grabView = findViewById(R.id.fl_grab);
        endSingView = findViewById(R.id.fl_end_sing);
        roomTipsView = findViewById(R.id.rtv_tips);

        // Seeds the life counter text, which onClickGrab later parses back; -1 redraws the credit
        // from the cache without changing it.
        setLifeCount(getRoomInfo().lifeCount);
        updateCreditView(-1);

        userCardDialog = new UserInfoDialog(context);

        initQuickImDialog();
        setupRoomTips();
        // Starts the tips view in its ready state; when its countdown finishes it calls back
        // onCountdownEnd, through the listener set in setupRoomTips.
        roomTipsView.postMessage(RoomTipsView.MSG_SHOW_READY);

        // Announces the join two seconds later. A mainHandler.removeCallbacksAndMessages call
        // before then, as in onClickGrab, drops this post.
        mainHandler.postDelayed(() -> showWhoJoinToast(), 2000);
    }

    /**
     * Opens the user card for the tapped head, looked up by adapter position.
     */
    private void onHeadItemClicked(BaseQuickAdapter adapter, View view, int position) {
        UserDetailInfo userDetailInfo = headsAdapter.getItem(position);
        showUserCard(userDetailInfo);
    }

    private void showWhoJoinToast() {
        // Sent as a normal room chat message, built from a format string that includes the local
        // user's name.
        ZegoRoomManager.getInstance().sendMessage(getApplicationContext(), getString(R.string.who_join_room_str, UserModule.INSTANCE.getName()));
    }

    private void showUserCard(UserDetailInfo userDetailInfo) {
        userCardDialog.showUserInfo(userDetailInfo);
        userCardDialog.setListener(this);
        userCardDialog.show();
    }

    /**
     * Builds the bottom-sheet list from R.array.quick_ims; tapping a row sends that exact string
     * as a room message and closes the sheet.
     */
    private void initQuickImDialog() {
        quickImDialog = new BottomSheetDialog(context);

        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_simple_listview, null);
        ListView listview = rootView.findViewById(R.id.listview);

        String[] datas = getResources().getStringArray(R.array.quick_ims);
        listview.setAdapter(new ArrayAdapter<>(this, R.layout.layout_simple_list_textview_item_black, R.id.textview_content, datas));

        quickImDialog.setContentView(rootView);
        listview.setOnItemClickListener((parent, view, position, id) -> onQuickImClicked(datas, parent, view, position, id));
    }

    private void onQuickImClicked(String[] datas, AdapterView<?> parent, View view, int position, long id) {
        // datas is the same array that backs the ArrayAdapter, so the list position indexes it
        // directly.
        String msg = datas[position];
        ZegoRoomManager.getInstance().sendMessage(getContext(), msg);
        quickImDialog.dismiss();
    }

    @Override
    protected void setupRoomTips() {
        super.setupRoomTips();
        // Needed so this activity receives onCountdownEnd from the tips view.
        roomTipsView.setRoomListener(this);
    }

    /**
     * The click handlers below are public and take one View, the form Android needs for handlers
     * named in layout XML.
     */
    public void onClickRule(View view) {
        SnatchRulesDialog snatchRulesDialog = new SnatchRulesDialog(getContext());
        snatchRulesDialog.show();
    }

    public void onClickGift(View view) {
    }

    /**
     * Leaves the room only after the user confirms; quitRoom runs before finish, the same order as
     * the quit item in the more menu.
     */
    @Override
    public void onBackPressed() {
        ConfirmDialog.getInstance().showConfirm(getContext(), getString(R.string.quit_sure_str), new ConfirmDialog.ConfirmCallback() {
            @Override
            public void executeEvent() {
                super.executeEvent();
                quitRoom();
                finish();
            }
        });
    }

    /**
     * Shown only while the pref flag is false. The flag is set only when the user taps the guide
     * itself; hideSingGuide does not set it, so the guide comes back at the next grab countdown
     * until it is tapped.
     */
    private void showSingGuide(View targetView) {
        if (!SharedPrefs.getInstance().getBoolean("first" + TAG + "sing", false)) {
            TextView textView = new TextView(this);
            textView.setText(R.string.click_sing);
            textView.setTextColor(getResources().getColor(R.color.font_black));
            textView.setTextSize(14);
            textView.setPadding(DensityUtil.dpToPx(10), DensityUtil.dpToPx(7), DensityUtil.dpToPx(10), DensityUtil.dpToPx(13));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.bg_rect_arrow_bot);
            singGuide = GuideView.Builder
                    .newInstance(this)
                    .setTargetView(targetView)
                    .setCustomGuideView(textView)
                    //设置偏移
                    .setOffset(DensityUtil.dpToPx(120), 0)
                    .setDirction(GuideView.Direction.TOP)
                    .setShape(GuideView.MyShape.CIRCULAR) // 设置圆形显示方式
                    .setBgColor(getResources().getColor(R.color.shadow))
                    .setOnclickListener(() -> dismissSingGuide())
                    .build();
            singGuide.show();
        }
    }

    /**
     * Saves the flag so showSingGuide does nothing from now on, then hides the guide.
     */
    private void dismissSingGuide() {
        SharedPrefs.getInstance().putBoolean("first" + TAG + "sing", true);
        singGuide.hide();
    }

    /**
     * Hides the guide without saving the flag, so the guide can show again.
     */
    private void hideSingGuide() {
        if (singGuide != null) {
            singGuide.hide();
        }
    }

    /**
     * Same one-time rule as showSingGuide, with its own pref key, pointed at the end-sing button.
     */
    private void showEndSingGuide(View targetView) {
        if (!SharedPrefs.getInstance().getBoolean("first" + TAG + "end_sing", false)) {
            TextView textView = new TextView(this);
            textView.setText(R.string.click_end);
            textView.setTextColor(getResources().getColor(R.color.font_black));
            textView.setTextSize(14);
            textView.setPadding(DensityUtil.dpToPx(10), DensityUtil.dpToPx(7), DensityUtil.dpToPx(10), DensityUtil.dpToPx(13));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.bg_rect_arrow_bot);
            endSingGuide = GuideView.Builder
                    .newInstance(this)
                    .setTargetView(targetView)
                    .setCustomGuideView(textView)
                    .setDirction(GuideView.Direction.TOP)
                    //设置偏移
                    .setOffset(DensityUtil.dpToPx(120), 0)
                    .setShape(GuideView.MyShape.CIRCULAR) // 设置圆形显示方式
                    .setBgColor(getResources().getColor(R.color.shadow))
                    .setOnclickListener(() -> dismissEndSingGuide())
                    .build();
            endSingGuide.show();
        }
    }

    /**
     * Saves the end-sing flag so this guide does not show again, then hides it.
     */
    private void dismissEndSingGuide() {
        SharedPrefs.getInstance().putBoolean("first" + TAG + "end_sing", true);
        endSingGuide.hide();
    }

    /**
     * Hides without saving the flag; null until the guide has been built once.
     */
    private void hideEndSingGuide() {
        if (endSingGuide != null) {
            endSingGuide.hide();
        }
    }

    public void onClickHead(View view) {
    }

    /**
     * The order of this array sets the positions that onMoreMenuClicked checks: 0 is report, 1 is
     * quit.
     */
    public void onClickMore(View view) {
        String[] items = new String[]{getString(R.string.report), getString(R.string.quit_room)};
        ConfirmDialog.getInstance().showList(getContext(), items, (parent, view1, position, id) -> onMoreMenuClicked(parent, view1, position, id));
    }

    private void onMoreMenuClicked(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // Passes the whole room user list, so the report page can choose among all members.
            TRouter.Companion.create("meetmusic://com.taldelor.meetmusic/page/report").put("_key_report_user_list", getRoomInfo().users).open(context);
        } else if (position == 1) {
            ConfirmDialog.getInstance().showConfirm(getContext(), getString(R.string.quit_sure_str), new ConfirmDialog.ConfirmCallback() {
                @Override
                public void executeEvent() {
                    super.executeEvent();
                    quitRoom();
                    finish();
                }
            });
        }
    }

    /**
     * The life count is read back from the counter's text, not from a field; if the text cannot be
     * parsed, count stays 0 and the grab is refused with a toast. When count is above 0, the
     * preview audio stops and every mainHandler callback is cleared: the 10-second stop, any
     * pending round end and the delayed join post. Then the mic is requested and both buttons are
     * hidden.
     */
    public void onClickGrab(View view) {
        final TextView tvCount = findViewById(R.id.tv_life_count);
        int count = 0;
        try {
            count = Integer.parseInt(tvCount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count <= 0) {
            ToastUtils.showResource(R.string.life_count_low);
            return;
        } else {
            AudioPlayer.getInstance().stop();
            mainHandler.removeCallbacksAndMessages(null);
            grabMic(true);
            resetGrabAndEndViews();
        }
    }

    public void onClickEndSing(View view) {
        resetGrabAndEndViews();
        // Removing the message first leaves only one round end queued, even if the ring's end
        // listener also schedules one; the 500 ms delay runs onRoundTimeout after the UI is reset.
        mainHandler.removeMessages(MSG_ROUND_END);
        mainHandler.sendEmptyMessageDelayed(MSG_ROUND_END, 500);
    }

    public void onClickQuickMsg(View view) {
        // The dialog is normally built in initView; this guard rebuilds it only if it is still
        // null.
        if (quickImDialog == null) {
            initQuickImDialog();
        }
        quickImDialog.show();
    }

    public void onClickMsg(View view) {
        RoomInputDialog roomInputDialog = new RoomInputDialog(getContext());
        roomInputDialog.show();
    }

    public void onClickLike(View view) {
        // Likes are allowed only when the cached entry for the local user has a score above 0.
        // That score is the same object updateCreditView writes, so credit events change this
        // check directly.
        UserDetailInfo detailInfo = RoomCacheListener.getInstance().getCachedRoomUser(UserModule.INSTANCE.getId());
        if (detailInfo != null && detailInfo.score > 0) {
            likeRoom();
        } else {
            ToastUtils.showResource(R.string.low_credit_str);
        }
    }

    /**
     * Created while the activity is built on the main thread, so its messages run there. Returning
     * false also lets the Handler's own handleMessage run, which does nothing here.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN_TICK) {
                AudioPlayer.getInstance().stop();
            } else if (msg.what == MSG_ROUND_END) {
                onRoundTimeout();
            }
            return false;
        }
    });

    /**
     * Drives the grab countdown. Tracing GRAB_COUNTDOWN_SECONDS = 3: arg1 3 shows "3" and posts 2
     * after 1 s, then "2", then "1", then arg1 0. At 0 the button becomes clickable, shows the
     * grab text and starts a 5-second red ring. When the ring ends, both buttons are reset, which
     * closes the grab window.
     */
    private Handler grabCountdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 > 0) {
                TextView tvTips = grabView.findViewById(R.id.tv_grab);
                tvTips.setText("" + msg.arg1);
                Message message = grabCountdownHandler.obtainMessage();
                // Pre-decrement, so the next message carries one less; the posting chain stops at
                // 0 because that branch posts nothing.
                message.arg1 = --msg.arg1;
                grabCountdownHandler.sendMessageDelayed(message, 1000);
                PathView pathView = grabView.findViewById(R.id.pv_grab);
                // The ring stays hidden while digits show, and is revealed only for the 5-second
                // grab window.
                pathView.setVisibility(View.INVISIBLE);
            } else if (msg.arg1 == 0) {
                grabView.setClickable(true);
                TextView tvTips = grabView.findViewById(R.id.tv_grab);
                tvTips.setText(R.string.grab);
                PathView pathView = grabView.findViewById(R.id.pv_grab);
                pathView.setVisibility(View.VISIBLE);
                pathView.startAnimationDefaultWidth(5000, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetGrabAndEndViews();
                        super.onAnimationEnd(animation);
                    }
                }, getResources().getColor(android.R.color.holo_red_light));
            }
            return false;
        }
    });

    /**
     * Clears any queued countdown steps before seeding a new one, so a restarted countdown cannot
     * run alongside an old chain; the button starts unclickable until arg1 reaches 0.
     */
    private void startGrabCountdown() {
        resetGrabAndEndViews();
        grabView.setVisibility(View.VISIBLE);
        grabView.setClickable(false);
        grabCountdownHandler.removeCallbacksAndMessages(null);
        Message message = grabCountdownHandler.obtainMessage();
        message.arg1 = GRAB_COUNTDOWN_SECONDS;
        grabCountdownHandler.sendMessage(message);
        showSingGuide(grabView);
    }

    /**
     * Gives the local singer an 18-second ring. When it ends, the views reset and a round end is
     * queued 500 ms later, deduplicated the same way as in onClickEndSing.
     */
    private void startEndSingCountdown() {
        resetGrabAndEndViews();
        endSingView.setVisibility(View.VISIBLE);
        PathView pathView = endSingView.findViewById(R.id.pv_end_sing);
        pathView.postStartCircleAnimation(18 * 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetGrabAndEndViews();
                super.onAnimationEnd(animation);
                mainHandler.removeMessages(MSG_ROUND_END);
                mainHandler.sendEmptyMessageDelayed(MSG_ROUND_END, 500);
            }
        }, getResources().getColor(R.color.colorPrimary), 6);
        showEndSingGuide(endSingView);
    }

    /**
     * Animations are cancelled only on buttons that are visible, then both buttons are hidden; the
     * guides are hidden without saving their flags.
     */
    private void resetGrabAndEndViews() {
        if (grabView.getVisibility() == View.VISIBLE) {
            PathView pathView = grabView.findViewById(R.id.pv_grab);
            pathView.cancelAnimation();
        }
        if (endSingView.getVisibility() == View.VISIBLE) {
            PathView pathView2 = endSingView.findViewById(R.id.pv_end_sing);
            pathView2.cancelAnimation();
        }
        endSingView.setVisibility(View.GONE);
        grabView.setVisibility(View.GONE);
        hideSingGuide();
        hideEndSingGuide();
    }

    /**
     * Recording stops before the mic and recognition are stopped.
     */
    private void onRoundTimeout() {
        stopRecord();
        stopMicAndRecognize();
    }

    /**
     * The current singer, set by RealRoomGrabMicSuccess and cleared at each round start;
     * showSingingState reads its head image URL.
     */
    private UserDetailInfo grabUser;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.NoOneGrabEvent item) {
        // Only acts when the event's round matches the current round info, so an event for an
        // earlier round plays no failure sound.
        if (getRoundInfo() != null && getRoundInfo().round == item.round) {
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playRawResource(this, R.raw.singing_failed);
            roomTipsView.postMessage(RoomTipsView.MSG_SHOW_DOWN_ICON);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.NextSongEvent item) {
        roomTipsView.postMessage(RoomTipsView.MSG_SHOW_NEXT_SONG);
    }

    /**
     * Each new round locks grab and like, clears the singer and stops recording. The preview
     * branch runs when no userInfo is set and grabMicUsers is null or not empty, so an empty list
     * skips it. The tips get round + 1, so round 0 is sent as 1, together with the room's round
     * count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomRoundInfo info) {
        grabView.setClickable(false);
        findViewById(R.id.iv_like).setClickable(false);
        AppStateUtil.update();
        Logger.i(TAG, "107:" + info.toJsonString());
        setRoundInfo(info);
        grabUser = null;
        headsAdapter.updateSinging("");
        stopRecord();
        String meId = UserModule.INSTANCE.getId();
        // 未抢麦
        if (info.userInfo == null && (info.grabMicUsers == null || info.grabMicUsers.size() > 0)) {
            Bundle bundle = new Bundle();
            bundle.putInt("cur_round", getRoundInfo().round + 1);
            bundle.putInt("round", getRoomInfo().roundCount);
            roomTipsView.postMessageDelayed(RoomTipsView.MSG_SHOW_LYRICS_TIPS, info.musicInfo, bundle, 0);
            if (info.musicInfo != null) {
                AudioPlayer.getInstance().play(this, info.musicInfo.audioUrl);
                // Paired with MSG_COUNTDOWN_TICK, which stops this preview 10 s later unless a
                // grab clears mainHandler first.
                mainHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 10 * 1000);
            }
            // Only users in grabMicUsers get the countdown; everyone else just has both buttons
            // hidden.
            if (containsUserId(meId, info.grabMicUsers)) {
                Logger.i(TAG, "me could grab mic");
                // 发送消息，提示他有抢麦特权
                startGrabCountdown();
            } else {
                Logger.i(TAG, "I cloud not grab mic");
                resetGrabAndEndViews();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.GameOverEvent item) {
        // Opens the settlement page, then closes this room screen.
        TRouter.Companion.create("meetmusic://com.taldelor.meetmusic/page/room_settlement").open(this);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomLifeCountInfo info) {
        // Ignores life updates for any other room id.
        if (!TextUtils.equals(info.roomId, getRoomInfo().roomId)) {
            Logger.d(TAG, "roomId not correct cur:" + getRoomInfo().roomId + " target:" + info.roomId);
            return;
        }
        Logger.d(TAG, "meId:" + UserModule.INSTANCE.getId() + " targetId:" + info.userId + " targetLifeCount:" + info.lifeCount);
        // Only the local user's counter changes; another user's head is marked not alive only once
        // their count reaches 0 or below.
        if (TextUtils.equals(UserModule.INSTANCE.getId(), info.userId)) {
            Logger.d(TAG, "me life decline");
            setLifeCount(info.lifeCount);
        } else {
            Logger.d(TAG, info.userId + " life decline");
            if (info.lifeCount <= 0) {
                headsAdapter.setUserAlive(info.userId, false);
            }
        }
    }

    /**
     * Clamps negatives to 0. For example, -2 shows "0" with the broken heart, and onClickGrab then
     * refuses grabs because it parses this same text.
     */
    private void setLifeCount(int count) {
        TextView tvCount = findViewById(R.id.tv_life_count);
        ImageView ivHeart = findViewById(R.id.iv_life_heart);
        if (count < 0) count = 0;
        if (count > 0) {
            ivHeart.setImageResource(R.mipmap.icon_lifecount_heart);
        } else {
            ivHeart.setImageResource(R.mipmap.icon_lifecount_heart_break);
        }
        tvCount.setText("" + count);
    }

    /**
     * A score of 0 or more is written into the cached user object shared with onClickLike; a
     * negative score only redraws. Nothing changes if the local user is not in the cache.
     */
    private void updateCreditView(int score) {
        UserDetailInfo curMeInfo = RoomCacheListener.getInstance().getCachedRoomUser(UserModule.INSTANCE.getId());
        if (curMeInfo != null) {
            if (score >= 0) {
                curMeInfo.score = score;
            }
            TextView tvCredit = findViewById(R.id.tv_credit);
            tvCredit.setText("" + curMeInfo.score);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomLikeInfo info) {
        Logger.d(TAG, "onReceive()..." + info);
        // Both users are looked up in the room cache. The animation runs only when the sender is
        // known and has a head URL; the receiver's head can be null.
        UserDetailInfo from = RoomCacheListener.getInstance().getCachedRoomUser(info.fromUserId);
        UserDetailInfo to = RoomCacheListener.getInstance().getCachedRoomUser(info.userId);
        if (from != null && !TextUtils.isEmpty(from.headImgUrl)) {
            likeGroup.addLike(from.id, from.headImgUrl, to == null ? null : to.headImgUrl);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.LikeFailedEvent item) {
        if (!TextUtils.isEmpty(item.text)) {
            ToastUtils.show(item.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.BeginRecognizeEvent item) {
        // Locks grab and like while the tips view shows the identifying state.
        grabView.setClickable(false);
        findViewById(R.id.iv_like).setClickable(false);
        roomTipsView.postMessage(RoomTipsView.MSG_SHOW_AI_IDENTIFYING);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomRoundScoreResult event) {
        // The same sequence either way: stop any playing audio, play the result sound, then show
        // the matching tip.
        if (event.success) {
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playRawResource(this, R.raw.singing_success);
            roomTipsView.postMessage(RoomTipsView.MSG_SHOW_SING_SUCCESS);
        } else {
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playRawResource(this, R.raw.singing_failed);
            roomTipsView.postMessage(RoomTipsView.MSG_SHOW_SING_FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomItems.RoomMessageItem event) {
        // Messages for other rooms are dropped; the list scrolls to the newest item after each one
        // is added.
        if (TextUtils.equals(event.roomId, getRoomInfo().roomId)) {
            imAdapter.addData(event);
            imRecycler.scrollToPosition(imAdapter.getItemCount() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomGrabMicSuccess event) {
        hideEndSingGuide();
        hideSingGuide();
        String meId = UserModule.INSTANCE.getId();
        stopRecord();
        AudioPlayer.getInstance().stop();
        resetGrabAndEndViews();
        grabUser = event.grabUser;
        headsAdapter.updateSinging(event.grabUser.id);
        if (TextUtils.equals(meId, event.grabUser.id)) {
            grabView.setClickable(false);
            Logger.i(TAG, "me grab mic success");
            openMic();
            roomTipsView.postMessage(RoomTipsView.MSG_SHOW_OTHER_GRABBED);
            mainHandler.postDelayed(() -> onSelfGrabSuccess(), 1000);
        } else {
            grabView.setClickable(true);
            findViewById(R.id.iv_like).setClickable(true);
            Logger.i(TAG, event.grabUser.id + " grab mic success");
            Bundle bundle = new Bundle();
            bundle.putString("name", grabUser.nickName);
            bundle.putString("head", grabUser.headImgUrl);
            roomTipsView.postMessageDelayed(RoomTipsView.MSG_SHOW_OTHER_GRABBED, null, bundle, 0);
            mainHandler.postDelayed(() -> onOtherGrabSuccess(), 1000);
        }
    }

    /**
     * Clearing every mainHandler message first drops the pending preview stop and any round end,
     * before the 18-second end-sing ring starts.
     */
    private void onSelfGrabSuccess() {
        mainHandler.removeCallbacksAndMessages(null);
        showSingingState(true);
    }

    /**
     * Clears pending mainHandler work before switching to the listening state.
     */
    private void onOtherGrabSuccess() {
        mainHandler.removeCallbacksAndMessages(null);
        showSingingState(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomCreditInfo info) {
        // currentScore is 0 or more here in normal use, so the cache is updated, not just redrawn.
        updateCreditView(info.currentScore);
    }

    /**
     * Does nothing without round info. The singer's head goes in the bundle only when grabUser is
     * set. Only the local singer gets the end-sing countdown and the song info in the tip.
     */
    private void showSingingState(boolean isMeGrab) {
        if (getRoundInfo() != null) {
            Bundle bundle = null;
            if (grabUser != null) {
                bundle = new Bundle();
                bundle.putString("head", grabUser.headImgUrl);
            }
            if (isMeGrab) {
                startEndSingCountdown();
                roomTipsView.postMessageDelayed(RoomTipsView.MSG_SHOW_SING_TIPS, getRoundInfo().musicInfo, bundle, 0);
            } else {
                roomTipsView.postMessageDelayed(RoomTipsView.MSG_SHOW_SING_TIPS, null, bundle, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered first so no handler runs during teardown; then the queued tips,
        // both handlers' messages and the audio are stopped before the receiver is removed.
        EventBus.getDefault().unregister(this);
        roomTipsView.cancelMessages();
        mainHandler.removeCallbacksAndMessages(null);
        grabCountdownHandler.removeCallbacksAndMessages(null);
        AudioPlayer.getInstance().stop();
        unregisterReceiver(imReceiver);
        super.onDestroy();
    }

    /**
     * Ignored without a current song. The JSON is parsed with fastjson and accepted only when
     * status.code is 0. Title and artist are lowercased and trimmed, and the first humming
     * candidate whose title contains the song title, or whose artists contain the artist, is
     * submitted as a success with its score; otherwise the score is false and 0. Example: the
     * title "Hello" becomes "hello", and the candidate " Hello (Live)" becomes "hello (live)",
     * which contains it, so it matches.
     */
    @Override
    public void onResult(String result) {
        super.onResult(result);
        if (getRoundInfo() != null && getRoundInfo().musicInfo != null) {
            RegnizerBean.MetadataBean.HummingBean recognInfo = null;
            if (!TextUtils.isEmpty(result)) {
                RegnizerBean regnizerBean = JSONObject.parseObject(result, RegnizerBean.class);
                if (regnizerBean != null && regnizerBean.status != null && regnizerBean.status.code == 0 && regnizerBean.metadata != null) {
                    String name = TextUtils.isEmpty(getRoundInfo().musicInfo.title) ? "" : getRoundInfo().musicInfo.title.toLowerCase().trim();
                    String author = TextUtils.isEmpty(getRoundInfo().musicInfo.artist) ? "" : getRoundInfo().musicInfo.artist.toLowerCase().trim();
                    if (regnizerBean.metadata != null && regnizerBean.metadata.humming != null && regnizerBean.metadata.humming.size() > 0) {
                        for (RegnizerBean.MetadataBean.HummingBean hummingBean : regnizerBean.metadata.humming) {
                            String humTitle = TextUtils.isEmpty(hummingBean.title) ? "" : hummingBean.title.toLowerCase().trim();
                            // 搜索结果必须包含歌曲名字或者歌手名字
                            if ((!TextUtils.isEmpty(name) && humTitle.contains(name))
                                    || containsArtist(author, hummingBean.artists)) {
                                recognInfo = hummingBean;
                                break;
                            }
                        }
                    }
                }
            }
            if (recognInfo != null) {
                submitScore(getRoundInfo().musicInfo.id, true, recognInfo.score);
            } else {
                submitScore(getRoundInfo().musicInfo.id, false, 0);
            }
        }
    }

    /**
     * A substring match on each lowercased, trimmed artist name. For example, the author "adele"
     * matches "Adele & Band". An empty author, or a null or empty list, returns false.
     */
    private boolean containsArtist(String author, List<RegnizerBean.MetadataBean.HummingBean.ArtistsBean> artists) {
        if (artists != null && artists.size() > 0) {
            for (RegnizerBean.MetadataBean.HummingBean.ArtistsBean bean : artists) {
                String artistName = TextUtils.isEmpty(bean.name) ? "" : bean.name.toLowerCase().trim();
                if (!TextUtils.isEmpty(author) && artistName.contains(author)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCountdownEnd() {
        // Called when the tips view countdown ends; it tells the server over the websocket that
        // the game in this room begins.
        webSocketApi.sendGameBegin(getRoomInfo().roomId);
    }

    @Override
    public void onReport(UserDetailInfo userDetailInfo) {
        // Reports one user by id, unlike the more menu, which passes the whole room list.
        if (userDetailInfo != null) {
            TRouter.Companion.create("meetmusic://com.taldelor.meetmusic/page/report").put("_key_report_user_id", userDetailInfo.id).open(context);
        }
    }

    @Override
    public void onFollow(UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null) {
            return;
        }
        showLoading();
        // Follows when isFollow is not 1 and unfollows otherwise. The loading state stays until
        // one of the two callbacks dismisses it.
        repository.followUser(userDetailInfo.id, userDetailInfo.isFollow != 1)
                .subscribe(count -> {
                    onFollowSuccess(userDetailInfo, count);
                }, e -> {
                    onFollowError(e);
                });
    }

    /**
     * Flips the local follow flag instead of reading it back from the server, then redraws the
     * open card; count is not used.
     */
    private void onFollowSuccess(UserDetailInfo userDetailInfo, Integer count) throws Exception {
        dismissLoading();
        userDetailInfo.isFollow = userDetailInfo.isFollow == 1 ? 0 : 1;
        userCardDialog.showUserInfo(userDetailInfo);
    }

    /**
     * Dismisses loading before showing the network error, so the loading state never stays after a
     * failure.
     */
    private void onFollowError(Throwable e) throws Exception {
        dismissLoading();
        showNetErrorMsg(e);
    }
}
