/*
 * Binds ordinary chat messages: the message text plus the sender's avatar, which is looked up by
 * sender id in the room's user cache instead of being carried in the message.
 */
package com.taldelor.musicroom.adapter.provider;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.adapter.RoomMsgAdapter;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.im.RoomCacheListener;
import com.taldelor.musicroom.tools.GlideHelper;
import com.taldelor.musicroom.tools.RoomItems;

public class RoomMsgNormalProvider extends BaseItemProvider<RoomItems.RoomMessageItem, BaseViewHolder> {
    @Override
    public int viewType() {
        return RoomMsgAdapter.TYPE_NORMAL;
    }

    @Override
    public int layout() {
        return R.layout.item_room_msg_normal;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomItems.RoomMessageItem data, int position) {
        bindMessage(helper, data, position);
    }

    public void bindMessage(BaseViewHolder helper, RoomItems.RoomMessageItem item, int position) {
        // A message with no body binds null text, which clears the view instead of leaving a
        // recycled row's text.
        helper.setText(R.id.tv_text, item.message != null ? item.message.content : null);
        ImageView img_head = helper.getView(R.id.icon_head);
        // A null message skips the lookup and leaves userInfo null, which also leads to the
        // default cover.
        UserDetailInfo userInfo = null;
        if (item.message != null) {
            userInfo = RoomCacheListener.getInstance().getCachedRoomUser(item.message.fromUserID);
        }
        // Fall back to the default cover when the sender has no cached avatar
        if (userInfo != null && !TextUtils.isEmpty(userInfo.headImgUrl)) {
            // Only the real avatar gets circleCropTransform, while the default cover loads
            // uncropped.
            GlideHelper.withView(img_head).load(userInfo.headImgUrl).apply(RequestOptions.circleCropTransform()).into(img_head);
        } else {
            GlideHelper.withView(img_head).load(R.mipmap.cover_snatch_cover).into(img_head);
        }

    }
}
