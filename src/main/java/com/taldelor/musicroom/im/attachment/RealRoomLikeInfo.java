/*
 * Body for a like: room, target user and song, sender, and id.
 */
package com.taldelor.musicroom.im.attachment;

/**
 * 真实房间点赞信息
 *
 */
public class RealRoomLikeInfo extends BaseAttachmentBody {
    /**
     * 房间id
     */
    public String roomId;
    /**
     * 点赞的目标uid
     */
    public String userId;
    /**
     * 点赞的目标歌曲id
     */
    public Integer songId;
    /**
     * Boxed Integer fields can hold null, unlike int.
     */
    public Integer id;
    /**
     * 点赞的发起人
     */
    public String fromUserId;
}
