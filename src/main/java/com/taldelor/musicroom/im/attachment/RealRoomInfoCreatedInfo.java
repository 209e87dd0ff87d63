/*
 * Body describing a created real room: type, id, life and round counts, a separate yunxinId, the
 * user list, and the av_type, allowWatch and allowGift fields.
 */
package com.taldelor.musicroom.im.attachment;

import com.taldelor.musicroom.bean.UserDetailInfo;

import java.util.ArrayList;

/**
 * 真实房间创建成功信息
 *
 */
public class RealRoomInfoCreatedInfo extends BaseAttachmentBody {
    /**
     * 房间类型
     */
    public int type;
    /**
     * 房间id
     */
    public String roomId;
    /**
     * 生命数
     */
    public int lifeCount;
    /**
     * 云信id
     */
    public String yunxinId;
    /**
     * 回合数
     */
    public int roundCount;
    /**
     * 房间用户列表
     */
    public ArrayList<UserDetailInfo> users;
    /**
     * fastjson names public fields as written, so the JSON key keeps its underscore.
     */
    public int av_type;
    public boolean allowWatch;
    public boolean allowGift;
}
