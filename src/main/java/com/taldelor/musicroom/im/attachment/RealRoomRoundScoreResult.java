package com.taldelor.musicroom.im.attachment;

/**
 * 真实房间回合打分结果
 *
 */
public class RealRoomRoundScoreResult extends BaseAttachmentBody {
    /**
     * 是否成功
     */
    public boolean success;
    /**
     * 本次唱歌的分数
     */
    public float score;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 歌词id
     */
    public int lyricId;
}
