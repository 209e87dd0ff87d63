// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoliveroom;

public class ZegoLiveRoom {
    /** The stand-in has no servers, test or production. */
    public static void setTestEnv(boolean useTestEnv) {
    }
}
