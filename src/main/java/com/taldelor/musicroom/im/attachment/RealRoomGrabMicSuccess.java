/*
 * Body pairing the user who grabbed the mic with song info.
 */
package com.taldelor.musicroom.im.attachment;

import com.taldelor.musicroom.bean.UserDetailInfo;

/**
 * 真实房间抢麦成功
 *
 */
public class RealRoomGrabMicSuccess extends BaseAttachmentBody {
    public RealRoomRoundInfo.MusicInfo musicInfo;
    public UserDetailInfo grabUser;
}
