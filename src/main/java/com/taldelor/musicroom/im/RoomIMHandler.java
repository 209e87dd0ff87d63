/*
 * Receives audio room and publisher callbacks from the Zego SDK through one shared instance. Room
 * messages are the only events passed on: each one is posted to the default EventBus as a
 * RoomItems.RoomMessageItem for subscribers. The aux callback returns null, and every other
 * callback has an empty body, so those events stop here.
 */
package com.taldelor.musicroom.im;

import com.taldelor.musicroom.tools.RoomItems;
import com.zego.zegoaudioroom.ZegoAudioLivePublisherDelegate;
import com.zego.zegoaudioroom.ZegoAudioRoomDelegate;
import com.zego.zegoaudioroom.ZegoAudioStream;
import com.zego.zegoaudioroom.ZegoAudioStreamType;
import com.zego.zegoaudioroom.ZegoAuxData;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RoomIMHandler implements ZegoAudioLivePublisherDelegate, ZegoAudioRoomDelegate {
    private static RoomIMHandler sInstance;

    public static RoomIMHandler getInstance() {
        // The check outside the lock skips synchronization once the instance exists; the second
        // check inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (sInstance == null) {
            synchronized (RoomIMHandler.class) {
                if (sInstance == null)
                    sInstance = new RoomIMHandler();
            }
        }
        return sInstance;
    }

    /**
     * 接收到房间消息，逐条转发到事件总线
     *
     * @param roomId   房间Id
     * @param messages 房间消息体
     */
    @Override
    public void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messages) {
        // A null or empty array posts nothing; otherwise every message gets its own event, paired
        // with the room id and posted in array order.
        if (messages != null && messages.length > 0) {
            for (ZegoRoomMessage msg : messages) {
                EventBus.getDefault().post(new RoomItems.RoomMessageItem(roomId, msg));
            }
        }
    }

    /**
     * Returns null whatever length is asked for.
     */
    @Override
    public ZegoAuxData onAuxCallback(int expectedDataLength) {
        return null;
    }

    /**
     * 发布流状态变化回调
     *
     * @param stateCode 状态码
     * @param streamId  流ID
     * @param info      状态信息
     */
    @Override
    public void onPublishStateUpdate(int stateCode, String streamId, HashMap<String, Object> info) {

    }

    @Override
    public void onPublishQualityUpdate(String streamID, ZegoStreamQuality quality) {

    }

    @Override
    public void onUpdateOnlineCount(String roomId, int count) {
    }

    @Override
    public void onKickOut(int reason, String roomId) {

    }

    @Override
    public void onDisconnect(int errorCode, String roomId) {

    }

    @Override
    public void onUserUpdate(ZegoUserState[] userList, int updateType) {

    }

    @Override
    public void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages) {

    }

    /**
     * 接受到的流变化通知
     *
     * @param type     流变化类型
     * @param streamCd 音频流
     */
    @Override
    public void onStreamUpdate(ZegoAudioStreamType type, ZegoAudioStream streamCd) {

    }

    @Override
    public void onRecvCustomCommand(String fromUserId, String fromUserName, String content, String roomId) {
    }

    @Override
    public void onRecvConversationMessage(String srcUserId, String srcUserName, ZegoConversationMessage message) {

    }

    /**
     * 流附加信息更新通知
     *
     * @param streamList 流信息列表
     */
    @Override
    public void onStreamExtraInfoUpdated(ZegoAudioStream[] streamList, String audioRoomID) {

    }
}
