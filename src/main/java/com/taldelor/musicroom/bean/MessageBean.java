/*
 * Data for one message row, bound by MessageListAdapter; DateUtils formats its time.
 */
package com.taldelor.musicroom.bean;

/**
 * 消息列表中的一条消息；scheme 不为空时点击打开该链接
 */
public class MessageBean {

    public String title;
    public String content;
    public long time; //消息时间（毫秒）
    public String scheme;

}
