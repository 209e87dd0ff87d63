/*
 * Holds a room message as a JSON envelope: a path, a status code, a message text and a typed body
 * in data. The constants are the known code values, 101 through 115, then 120, 121 and 300.
 */
package com.taldelor.musicroom.im.attachment;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseAttachment implements Serializable {
    public static final int CODE_ERROR = 300;
    public static final int CODE_VIRTUAL_ROOM_CREATED = 101;
    public static final int CODE_VIRTUAL_ROOM_USER_READY = 102;
    public static final int CODE_VIRTUAL_ROOM_READY_TIMEOUT = 103;
    public static final int CODE_REAL_ROOM_LIFE_COUNT = 104;
    public static final int CODE_REAL_ROOM_CREATED_SUCCESS = 105;
    public static final int CODE_REAL_ROOM_CREATED_FAILED = 106;
    public static final int CODE_REAL_ROOM_ROUND_INFO = 107;
    public static final int CODE_REAL_ROOM_LIKE_INFO = 108;
    public static final int CODE_REAL_ROOM_GRAB_MIC_SUCCESS = 109;
    public static final int CODE_REAL_ROOM_ROUND_SCORE = 110;
    public static final int CODE_REAL_ROOM_SETTLEMENT = 111;
    public static final int CODE_REAL_ROOM_BEGIN_RECOGNIZER = 112;
    public static final int CODE_REAL_REJOIN_QUEUE = 113;
    public static final int CODE_REAL_NO_ONE_GRAB = 114;
    public static final int CODE_REAL_NEXT_SONG = 115;
    public static final int CODE_REAL_ROOM_GAME_OVER = 120;
    public static final int CODE_CREDIT = 121;

    public String path;
    public int code;
    public String msg;
    public BaseAttachmentBody data;

    /**
     * Serializes the whole envelope, body included, with fastjson; the body's parent link is
     * marked not to serialize, so the output doesn't loop back into the envelope.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
