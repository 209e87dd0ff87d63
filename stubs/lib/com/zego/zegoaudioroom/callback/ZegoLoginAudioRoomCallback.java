// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoaudioroom.callback;

public interface ZegoLoginAudioRoomCallback {
    void onLoginCompletion(int errorCode);
}
