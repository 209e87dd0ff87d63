// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoliveroom.entity;

/** Settings of the external audio pre-processing (the stand-in has none). */
public class ZegoExtPrepSet {
    public boolean encode;
    public int channel;
    public int sampleRate;
    public int samples;
}
