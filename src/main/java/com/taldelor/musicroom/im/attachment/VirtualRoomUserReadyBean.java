/*
 * Body reporting whether the user with this id is ready.
 */
package com.taldelor.musicroom.im.attachment;

public class VirtualRoomUserReadyBean extends BaseAttachmentBody {
    public String id;
    public boolean isReady;
}
