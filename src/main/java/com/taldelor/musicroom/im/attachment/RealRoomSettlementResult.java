package com.taldelor.musicroom.im.attachment;

import com.taldelor.musicroom.bean.UserDetailInfo_Settlement;

import java.io.Serializable;
import java.util.List;

/**
 * 真实房间结算结果
 *
 */
public class RealRoomSettlementResult extends BaseAttachmentBody implements Serializable {
    /**
     * 房间id
     */
    public String roomId;
    /**
     * 游戏id
     */
    public String gameId;
    /**
     * 歌词对象
     */
    public RealRoomRoundInfo.MusicInfo lyric;
    /**
     * 文案
     */
    public String tip;
    /**
     * 文案
     */
    public String resultTip;
    /**
     * 结算的用户列表
     */
    public List<UserDetailInfo_Settlement> users;
    /**
     * 分享文案
     */
    public String shareText;
    /**
     * 分享的地址
     */
    public String shareUrl;
}
