/*
 * A room message holding only an int type; the two constants give codes 1001 and 1002.
 */
package com.taldelor.musicroom.bean;

/**
 * 一个混合的点歌消息对象
 */
public class RoomMsgBean {

    //msg types
    public static final int TYPE_FRIENDLY_TIPS_MSG = 1001;
    public static final int TYPE_NORMAL_MSG = 1002;

    public int type;
}
