/*
 * Body for a created virtual room: id, classify name, an int grabNextRound, and the users.
 */
package com.taldelor.musicroom.im.attachment;

import com.taldelor.musicroom.bean.UserDetailInfo;

import java.io.Serializable;
import java.util.List;

public class VirtualRoomCreatedInfo extends BaseAttachmentBody implements Serializable {
    public String roomId;
    public String classifyName;
    public int grabNextRound;
    public List<UserDetailInfo> users;

}
