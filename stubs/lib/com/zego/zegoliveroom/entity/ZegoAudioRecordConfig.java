// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoliveroom.entity;

public class ZegoAudioRecordConfig {
    /** Which audio to hand to the record delegate; 0x01 = the microphone capture. */
    public int mask;
    public int sampleRate;
}
