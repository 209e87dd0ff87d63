/*
 * Wraps a single ZegoAudioRoom for the app's voice room. init configures the SDK and makes
 * RoomIMHandler both the publisher and the room delegate. joinRoom logs a user into a room with
 * the mic off, and enableMic switches the mic together with publishing. sendMessage posts room
 * text and broadcasts each accepted send, and logout leaves the room. init must run first: only
 * enableMic checks for a missing room, and the other methods dereference audioRoom directly.
 */
package com.taldelor.musicroom.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taldelor.util.Logger;
import com.taldelor.util.SharedPrefs;
import com.taldelor.musicroom.im.RoomIMHandler;
import com.zego.zegoaudioroom.ZegoAudioLiveRecordDelegate;
import com.zego.zegoaudioroom.ZegoAudioRoom;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;

public class ZegoRoomManager {
    public static final String TAG = "zego#" + ZegoRoomManager.class.getSimpleName();
    public static final String KEY_MESSAGE_ID = "_key_messageid";
    public static final String KEY_CONTENT = "_key_content";
    /**
     * Broadcast action sent after the SDK reports a room message as sent; it carries the message
     * id (long) under KEY_MESSAGE_ID and the text under KEY_CONTENT.
     */
    public static final String ACTION_SEND_IM_SUCCESS = "com.taldelor.meetmusic.SEND_IM_SUCCESS";

    // ZEGO 应用 ID 与签名，需填入实际值
    private static final long APP_ID = 0L;
    private static final byte[] APP_SIGN = new byte[32];

    /**
     * The holder class delays building the instance until getInstance first reads it, and JVM
     * class initialization guarantees the instance is created only once.
     */
    private static class SingletonHolder {
        private static ZegoRoomManager instance = new ZegoRoomManager();
    }

    public static ZegoRoomManager getInstance() {
        return ZegoRoomManager.SingletonHolder.instance;
    }

    private ZegoAudioRoom audioRoom;

    private ZegoRoomManager () {
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();

        //获取环境
        String env = SharedPrefs.getInstance().getString("_env", "");
        // Test environment and verbose logging are both on only when the stored "_env" value
        // equals "RD"; an unset value reads as "" and turns both off.
        ZegoLiveRoom.setTestEnv(TextUtils.equals(env, "RD"));
        ZegoAudioRoom.setVerbose(TextUtils.equals(env, "RD"));

        ZegoExtPrepSet extPrepSet = new ZegoExtPrepSet();
        extPrepSet.encode = false;
        extPrepSet.channel = 0;
        extPrepSet.sampleRate = 0;
        extPrepSet.samples = 1;
        ZegoAudioRoom.enableAudioPrep2(false, extPrepSet);

        audioRoom = new ZegoAudioRoom();
        // With manual publish, streaming starts only when enableMic(true) calls startPublish.
        audioRoom.setManualPublish(true);

        // Both publisher and room events are delivered to the same RoomIMHandler singleton.
        audioRoom.setAudioPublisherDelegate(RoomIMHandler.getInstance());
        audioRoom.setAudioRoomDelegate(RoomIMHandler.getInstance());

        ZegoAudioRoom.setBusinessType(1);
        audioRoom.initWithAppId(APP_ID, APP_SIGN, appContext);

        audioRoom.setLatencyMode(4);
    }

    public ZegoAudioRoom getAudioRoom() {
        return audioRoom;
    }

    public void joinRoom(String userId, String userName, String roomId) {

        // Any empty id, name or room id returns before setUser, so nothing in the SDK changes for
        // that call.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(roomId)) {
            Logger.error(TAG, "join room empty");
            return;
        }

        ZegoAudioRoom.setUser(userId, userName);
        audioRoom.setUserStateUpdate(true);

        audioRoom.enableAux(false);
        // The user joins with the mic off and the speaker on; only enableMic turns the mic on.
        audioRoom.enableMic(false);
        audioRoom.enableSpeaker(true);

        // The login result arrives only through this callback and is only logged; joinRoom returns
        // nothing, so the caller never learns of a failure.
        audioRoom.loginRoom(roomId, errorCode -> {
            // 进入房间回调
            onJoinRoomResult(errorCode);
        });

    }

    private static void onJoinRoomResult(int errorCode){
        // Zero is the only success code; any other value is logged together with its number.
        if (0 == errorCode) {
            Logger.info(TAG, "join room success");
        } else {
            Logger.error(TAG, "join room failed:" + errorCode);
        }
    }

    public void startAudioRecord(ZegoAudioLiveRecordDelegate audioRecordDelegate) {
        ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
        config.mask = 0x01;
        config.sampleRate = 8000;
        audioRoom.enableSelectedAudioRecord(config);
        audioRoom.setAudioRecordDelegate(audioRecordDelegate);
    }

    // 开关麦克风，并开始或停止推流
    public void enableMic(boolean enable){
        // Unlike the other methods, this one quietly ignores a call made before init.
        if(audioRoom == null ){
            return;
        }

        Logger.info(TAG, "enableMic()..." + enable);
        //用于控制麦克风 mic
        audioRoom.enableMic(enable);
        if (enable) {
            audioRoom.startPublish();
        } else {
            audioRoom.stopPublish();
        }
    }

    public boolean sendMessage(Context context, final String text) {
        // Null or empty text returns false without contacting the SDK.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // The returned boolean is the SDK's immediate answer; whether the message was actually
        // sent is reported later through the callback.
        return audioRoom.sendRoomMessage(1, 1, text,(code, roomId, messageId) ->{
            onSendRoomMessage(text, context, code, roomId, messageId);
        });
    }

    private static void onSendRoomMessage(String text, Context context, int code, String roomId, long messageId){
        Logger.info("zego", "onSendRoomMessage()..." + "code:" + code + " roomId:"+ roomId  + " messageId:"+messageId + " text:"+text );
        // Only code 0 triggers the broadcast; other codes are only logged, so listeners are never
        // told about failed sends.
        if (code == 0) {
            //发送成功，广播通知
            Intent intent = new Intent(ACTION_SEND_IM_SUCCESS);
            intent.putExtra(KEY_MESSAGE_ID, messageId);
            intent.putExtra(KEY_CONTENT, text);
            // The broadcast uses the context passed to sendMessage, so that context has to still
            // be usable when the callback fires.
            context.sendBroadcast(intent);

        }
    }

    public void logout() {
        // logout room
        audioRoom.logoutRoom();
    }
}
