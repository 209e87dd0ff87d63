/*
 * Body for a failed room creation; its code sits inside data.
 */
package com.taldelor.musicroom.im.attachment;

/**
 * 真实房间创建房间失败
 *
 */
public class RealRoomCreatedFailed extends BaseAttachmentBody {
    public int code;
    public String reason;
}
