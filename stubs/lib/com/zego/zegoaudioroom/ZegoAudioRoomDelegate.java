// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoaudioroom;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

public interface ZegoAudioRoomDelegate {
    void onKickOut(int reason, String roomID);

    void onDisconnect(int errorCode, String roomID);

    void onStreamUpdate(ZegoAudioStreamType type, ZegoAudioStream stream);

    void onUserUpdate(ZegoUserState[] userList, int updateType);

    void onUpdateOnlineCount(String roomId, int onlineCount);

    void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messageList);

    void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] messageList);

    void onRecvConversationMessage(String userId, String userName, ZegoConversationMessage message);

    void onRecvCustomCommand(String userId, String userName, String content, String roomId);

    void onStreamExtraInfoUpdated(ZegoAudioStream[] streamList, String roomId);
}
