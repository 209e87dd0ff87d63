/*
 * Shows a room's settlement: a tip, a result line and a ranked list of users. The page subscribes
 * to EventBus in onCreate, then asks the WebSocket for the settlement. Each
 * RealRoomSettlementResult event fills the views and is kept for sharing. Tapping a row's child
 * view follows that user. Sharing sends shareUrl through ShareUtil and reports a completed share
 * to the server. The share sheet's result reaches ShareUtil through onActivityResult.
 */
package com.taldelor.musicroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.lzh.nonview.router.anno.RouterRule;
import com.taldelor.component.net.RxNetLife;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.adapter.RoomSettlementRankAdapter;
import com.taldelor.musicroom.bean.UserDetailInfo_Settlement;
import com.taldelor.musicroom.im.attachment.RealRoomSettlementResult;
import com.taldelor.musicroom.im.websocket.WebSocketApi;
import com.taldelor.musicroom.repository.MusicRepository;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.tools.ShareUtil;
import com.taldelor.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;

/**
 * 结算界面: opened on code 120. The 111 settlement the server sends next may arrive before this
 * page listens, so the page asks for it again (clientOverGame) once it is subscribed.
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/room_settlement")
public class RoomSettlementActivity extends BaseActivity {

    private final WebSocketApi webSocketApi = new WebSocketApi();
    private final MusicRepository repository = new MusicRepository();
    /**
     * Built in initView with no data, so the list stays empty until a settlement event arrives.
     */
    private RoomSettlementRankAdapter adapter;
    /**
     * Null until the first settlement event; until then share does nothing.
     */
    private RealRoomSettlementResult settlement;

    @Override
    public int getContentViewRes() {
        return R.layout.activity_room_settlement;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The request is sent after register, so a reply can reach onMessageEvent.
        webSocketApi.getSettlement();
    }

    @Override
    public void initView() {
        super.initView();
        RecyclerView recyclerView = findViewById(R.id.recycle_settle_rank);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomSettlementRankAdapter(null);
        // A click on any child view that the adapter registers in a row follows that row's user.
        adapter.setOnItemChildClickListener((rankAdapter, view, position) -> follow(position));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_settle_share).setOnClickListener(v -> share());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RealRoomSettlementResult result) {
        // A later event replaces the stored settlement and the whole list.
        settlement = result;
        ((TextView) findViewById(R.id.tv_settle_tip)).setText(result.tip);
        ((TextView) findViewById(R.id.tv_settle_result)).setText(result.resultTip);
        adapter.setNewData(result.users);
    }

    private void follow(int position) {
        UserDetailInfo_Settlement user = adapter.getItem(position);
        // A position the adapter has no item for is ignored.
        if (user == null) {
            return;
        }
        showLoading();
        // The follow result is not used. On success the row is marked followed (isFollow = 1) and
        // only that row is redrawn.
        RxNetLife.getNetLife().add(getNetKey(), repository.followUser(user.id, true).subscribe(count -> {
            dismissLoading();
            user.isFollow = 1;
            adapter.notifyItemChanged(position);
        }, e -> {
            dismissLoading();
            showNetErrorMsg(e);
        }));
    }

    private void share() {
        // Nothing happens before a settlement arrives or when it has no share URL.
        if (settlement == null || TextUtils.isEmpty(settlement.shareUrl)) {
            return;
        }
        // The room id is captured now, so the callback reports this room even if a newer
        // settlement replaces the field.
        String roomId = settlement.roomId;
        // The callback runs when ShareUtil reports a share and tells the server about it; its
        // media argument is not used.
        ShareUtil.INSTANCE.shareWeb(this, settlement.shareUrl, UserModule.INSTANCE.getName(), null, media -> {
            RxNetLife.getNetLife().add(getNetKey(), repository.shareSuccess(roomId).subscribe(
                    s -> ToastUtils.showResource(R.string.share_success), this::showNetErrorMsg));
            // Returns Unit because ShareUtil takes a Kotlin function, which Java must satisfy with
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share sheet's result reaches ShareUtil's callback through UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so later settlement events no longer reach this
        // page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
