// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoaudioroom;

public interface ZegoAudioLiveRecordDelegate {
    /** PCM frames (little-endian); type is the record mask bit they come from (0x01 = microphone). */
    void onAudioRecord(byte[] data, int sampleRate, int numOfChannels, int bitDepth, int type);
}
