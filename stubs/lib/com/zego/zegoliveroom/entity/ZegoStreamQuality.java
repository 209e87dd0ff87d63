// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoliveroom.entity;

/**
 * Empty here; the SDK's quality carries figures such as bitrate and packet loss.
 */
public class ZegoStreamQuality {
}
