/*
 * Serves as the base for message bodies that serialize themselves inside an envelope: each body
 * owns a fresh BaseAttachment, which callers can fill through getParent. The annotated members
 * stay out of JSON.
 */
package com.taldelor.musicroom.im.attachment;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BaseAttachmentBody implements Serializable {
    @JSONField(
            serialize = false,
            deserialize = false
    )
    protected BaseAttachment parent = new BaseAttachment();

    public BaseAttachmentBody() {
    }

    @Override
    @JSONField(
            serialize = false,
            deserialize = false
    )
    public String toString() {
        return this.toJsonString();
    }

    @JSONField(
            serialize = false,
            deserialize = false
    )
    public BaseAttachment getParent() {
        return this.parent;
    }

    @JSONField(
            serialize = false,
            deserialize = false
    )
    public String toJsonString() {
        // Setting data first puts this body into the output; without it the envelope would carry
        // whatever data held, null by default.
        this.parent.data = this;
        return this.parent.toJsonString();
    }
}
