/*
 * Base for the singing room screens: it joins the audio room, records microphone frames while the
 * mic is open, and sends the joined recording to song recognition with a 10-second timeout. On
 * creation it mutes the mic, reads the room info from the intent, then requests the record-audio
 * permission; when that request completes it joins the room and installs a recording delegate.
 * openMic starts a fresh frame buffer and stopMicAndRecognize drains it, with the buffer shared
 * between the SDK's recording thread and the caller under the activity's lock. Score, round-over,
 * grab-mic and like messages go out only once setRoundInfo has stored a round.
 */
package com.taldelor.musicroom.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.taldelor.util.Logger;
import com.taldelor.util.SharedPrefs;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.im.attachment.RealRoomInfoCreatedInfo;
import com.taldelor.musicroom.im.attachment.RealRoomRoundInfo;
import com.taldelor.musicroom.im.websocket.WebSocketApi;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.tools.AcrRecognizer;
import com.taldelor.musicroom.tools.ByteUtils;
import com.taldelor.musicroom.tools.ZegoRoomManager;
import com.zego.zegoaudioroom.ZegoAudioLiveRecordDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 演唱界面的基类，主要是实现音频开启、声音录制以及识别的操作，子类只需要实现其它的操作，相当于抽离出了基本操作
 */
public abstract class BaseRoomActivity extends BaseActivity
        implements AcrRecognizer.ResultCallback {

    @Override
    public int getContentViewRes() {
        return R.layout.activity_room_sing;
    }

    /*** I know this is the room info ***/
    public static final String KEY_REAL_ROOM_INFO = "_key_real_room_info";

    /**
     * Log tag; the recognize timeout log prefixes it with ACR#.
     */
    public static final String TAG = "Room#" + BaseRoomActivity.class.getSimpleName();

    /**** 获取socket的一些操作 ****/
    protected WebSocketApi webSocketApi;

    /**
     * Current round; null until a subclass calls setRoundInfo and again after onDestroy, and while
     * null the round-bound messages are not sent.
     */
    private RealRoomRoundInfo roundInfo;
    /**
     * Room info from the launching intent; without it joinAudioRoom does nothing.
     */
    private RealRoomInfoCreatedInfo roomInfo;

    protected RealRoomRoundInfo getRoundInfo(){
        return this.roundInfo;
    }

    protected void setRoundInfo(RealRoomRoundInfo roundInfo){
        this.roundInfo = roundInfo;
    }

    protected RealRoomInfoCreatedInfo getRoomInfo(){
        return this.roomInfo;
    }

    /*** 存储开麦后录制的音频数据 ***/
    private ArrayList<byte[]> audioBuffer = null;

    private Handler callbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Bound to the main looper and used only for the recognition timeout, so clearing all its
     * callbacks cancels exactly that timeout.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The mic starts muted until openMic enables it.
        ZegoRoomManager.getInstance().enableMic(false);
        webSocketApi = new WebSocketApi();
        if (getIntent() != null) {
            // Read before super.onCreate, so the room info is already set during whatever base
            // creation runs.
            roomInfo = (RealRoomInfoCreatedInfo) getIntent().getSerializableExtra(KEY_REAL_ROOM_INFO);
        }
        super.onCreate(savedInstanceState);
        // 首先获取音频的权限
        requestRecordPermission();
    }

    /**
     * 获取录制音频的权限
     */
    private void requestRecordPermission() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        RxPermissions permissionChecker = new RxPermissions(this);
        // requestEach emits one Permission per requested name, here a single one, then completes;
        // completion is what triggers joining the room.
        permissionChecker.requestEach(permissions)
                .subscribe(BaseRoomActivity::onPermissionResult, this::onPermissionError, this::onPermissionGranted);
    }

    private static void onPermissionResult(Permission permission) throws Exception {
        Logger.d(TAG, "gain permisson:" + permission);
    }

    private void onPermissionError(Throwable throwable) throws Exception {
        Logger.exception(TAG, throwable);
        // 以msg的形式抛出
        this.showNetErrorMsg(throwable);
    }

    private void onPermissionGranted() throws Exception {
        // Runs on completion of the permission stream, after every Permission result was
        // delivered.
        joinAudioRoom();
    }

    private void joinAudioRoom() {
        if (roomInfo == null) {
            return;
        }
        // 登录ZegoSDK
        String userId = UserModule.INSTANCE.getId();
        String userName = UserModule.INSTANCE.getName();
        // Logs in and joins the voice room with the current user's id and name.
        ZegoRoomManager.getInstance().joinRoom(userId, userName, roomInfo.roomId);
        Logger.d(TAG, "joinAudioRoom()...roomId:"+roomInfo.roomId);
        ZegoAudioLiveRecordDelegate recordDelegate = new ZegoAudioLiveRecordDelegate() {
            // Per-delegate flag so the audio format is logged for the first frame only.
            boolean firstCallback = true;
            @Override
            public void onAudioRecord(byte[] bytes, int sampleRate, int channelCount, int bitDepth, int type) {
                if (firstCallback) {
                    firstCallback = false;
                    Logger.d(TAG, "sampleRate:" + sampleRate + " channelCount:" + channelCount
                            + " bitDepth:" + bitDepth + " type:" + type);
                }
                if (bytes != null && bytes.length > 0) {
                    // audioBuffer is null except between openMic and stopMicAndRecognize, so
                    // frames outside that window are dropped. Frames come on the SDK's thread, so
                    // the buffer is touched only holding the activity's lock.
                    synchronized (BaseRoomActivity.this) {
                        if (BaseRoomActivity.this.audioBuffer != null) {
                            BaseRoomActivity.this.audioBuffer.add(bytes);
                        }
                    }
                }
            }
        };
        // Frames reach the delegate from here on, but are kept only while openMic's buffer exists.
        ZegoRoomManager.getInstance().startAudioRecord(recordDelegate);
    }

    /****************************/
    // 留给子类的方法
    /**
     * 点击了发送分数，通知服务器
     * @param lyricId
     * @param success 是否识别出了这首歌
     * @param score 识别的分数
     * @return true的话发送成功，false表示当前没有回合信息
     */
    protected boolean submitScore(int lyricId, boolean success, float score){
        if(roundInfo == null) return false;
        this.webSocketApi.sendScore(lyricId, success, score);
        return true;
    }

    /**
     * 通知服务器本轮结束
     * @return true的话发送成功，false表示当前没有回合信息
     */
    protected boolean roundOver(){
        if(roundInfo == null) return false;
        this.webSocketApi.roundOver(roundInfo.round);
        return true;
    }

    /**
     * 点击了抢麦操作
     * @param isTimeout 是否超时
     * @return true的话发送成功，false表示当前没有回合信息
     */
    protected boolean grabMic(boolean isTimeout){
        if(roundInfo == null) return false;
        this.webSocketApi.grabMic(roundInfo.round, isTimeout);
        return true;
    }

    /**
     * 收藏房间
     * @return true的话发送成功，false表示当前没有回合信息
     */
    protected boolean likeRoom(){
        // Requires a round even though the like message carries no round number.
        if(roundInfo == null) return false;
        this.webSocketApi.roomLike();
        return true;
    }

    /**
     * 取消游戏并退出
     */
    protected boolean quitRoom(){
        // The classify id is the one UserMatchingActivity saved in SharedPrefs, or -1.
        int classifyId = SharedPrefs.getInstance().getInt(UserMatchingActivity.KEY_CLASSIFY_ID, -1);
        // Cancels the game for that classify id and closes the room; no round is needed, so this
        // returns true in every case.
        webSocketApi.cancelGame(classifyId);
        finish();
        return true;
    }

    protected void setupRoomTips() {
    }

    /***********************************/

    /**
     * 开麦并准备录音缓存
     */
    protected void openMic() {
        ZegoRoomManager.getInstance().enableMic(true);
        Logger.d(TAG, "openMic()...");
        // Same lock as the recording delegate; a reused buffer is cleared so the next recognition
        // holds only audio from this opening.
        synchronized (this) {
            if (audioBuffer == null) {
                // Room for 100 frames before the list has to grow.
                audioBuffer = new ArrayList<>(100);
            } else {
                // 清空缓存
                audioBuffer.clear();
            }
        }
    }

    /**
     * 麦关闭的时候，需要做的事情
     */
    protected void stopRecord() {
        Logger.d(TAG, "closeMic()...");
        // Only mutes; the buffer is left as it is, so stopMicAndRecognize can still use what was
        // recorded.
        ZegoRoomManager.getInstance().enableMic(false);
    }

    /*****************************
     * 识别房间
     ****************************/
    /**
     * 将录制的音频拼接后进行识别
     */
    protected synchronized void stopMicAndRecognize() {
        // Called first, so the server is told recognition began and the timeout is armed before
        // any result can come back.
        startRecognizing();
        if (audioBuffer != null && audioBuffer.size() > 0) {
            // The buffered frames become one byte array, handed to the recognizer with this
            // activity as the callback.
            byte[] recordData = ByteUtils.concat(audioBuffer);
            audioBuffer.clear();
            // Set to null so frames arriving after this are dropped until the next openMic.
            audioBuffer = null;
            AcrRecognizer.getInstance(context).recognize(recordData, this);
        } else {
            // Nothing was recorded: answer at once with no result, so a failed songResult is sent.
            onResult("");
        }
    }

    protected void startRecognizing() {
        // 清空之前的超时任务
        mainHandler.removeCallbacksAndMessages(null);
        // The server is told only when a round is known.
        if (getRoundInfo() != null) {
            webSocketApi.beginRecognizer();
        }
        // Ten seconds after the start, onRecognizeTimeout stops waiting for a result that has not
        // arrived.
        mainHandler.postDelayed(this::onRecognizeTimeout, 10000);
    }

    private void onRecognizeTimeout() {
        mainHandler.removeCallbacksAndMessages(null);
        // 10秒钟都没有回传结果，不再等待了
        AcrRecognizer.ResultCallback callback = AcrRecognizer.getInstance(getContext()).takeResultCallback();
        // When the recognizer has no callback to return, nothing is reported.
        if (callback != null) {
            Logger.d("ACR#" + TAG, "recognize timeout");
            // An empty name is the same answer an empty recording gets.
            callback.onResult("");
        }
    }

    @Override
    protected void onDestroy() {
        // Mutes and leaves the room, then cancels a pending timeout so it cannot fire on a
        // destroyed screen.
        ZegoRoomManager.getInstance().enableMic(false);
        ZegoRoomManager.getInstance().logout();
        mainHandler.removeCallbacksAndMessages(null);
        roundInfo = null;
        roomInfo = null;
        super.onDestroy();
    }

    /*****************************
     * get相关工具函数
     ****************************/
    /**
     * 判断用户是否在房间内
     *
     * @param id
     * @param userList
     * @return 用户在列表中返回true，否则返回false
     */
    public boolean containsUserId(String id, List<UserDetailInfo> userList) {
        // An empty id, or a null or empty list, gives false before any search.
        if (TextUtils.isEmpty(id) || userList == null || userList.size() <= 0) {
            return false;
        }
        for (UserDetailInfo userDetailInfo : userList) {
            // TextUtils.equals also copes with a null id in a list entry, which simply does not
            // match.
            if (TextUtils.equals(id, userDetailInfo.id)) {
                return true;
            }
        }
        return false;
    }

    // 识别结果的回调
    @Override
    public void onResult(String musicName) {
        // A result has come, so the pending 10-second timeout is dropped.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
