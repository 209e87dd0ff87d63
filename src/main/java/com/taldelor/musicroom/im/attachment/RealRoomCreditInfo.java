/*
 * Body carrying a user's current credit score in a room.
 */
package com.taldelor.musicroom.im.attachment;

/**
 * 信誉分数
 *
 */
public class RealRoomCreditInfo extends BaseAttachmentBody {
    public int currentScore;
    public String roomId;
    public String userId;
}
