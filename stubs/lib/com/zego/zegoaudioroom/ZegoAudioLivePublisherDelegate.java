// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoaudioroom;

import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.HashMap;

public interface ZegoAudioLivePublisherDelegate {
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> info);

    ZegoAuxData onAuxCallback(int dataLen);

    void onPublishQualityUpdate(String streamID, ZegoStreamQuality quality);
}
