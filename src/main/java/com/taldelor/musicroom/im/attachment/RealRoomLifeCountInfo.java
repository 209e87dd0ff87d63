package com.taldelor.musicroom.im.attachment;

/**
 * 真实房间生命信息
 *
 */
public class RealRoomLifeCountInfo extends BaseAttachmentBody {
    /**
     * 房间id
     */
    public String roomId;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 剩余生命数
     */
    public int lifeCount;
}
