/*
 * Binds the tips row of the room chat list, which is chosen for entries of type TYPE_TIPS.
 */
package com.taldelor.musicroom.adapter.provider;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.adapter.RoomMsgAdapter;
import com.taldelor.musicroom.tools.RoomItems;

public class RoomMsgTipsProvider extends BaseItemProvider<RoomItems.RoomMessageItem, BaseViewHolder> {
    @Override
    public int viewType() {
        return RoomMsgAdapter.TYPE_TIPS;
    }

    @Override
    public int layout() {
        return R.layout.item_room_msg_friendly_tips;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomItems.RoomMessageItem data, int position) {
        bindTips(helper, data, position);
    }

    public void bindTips(BaseViewHolder helper, RoomItems.RoomMessageItem item, int position) {
        // The text is a fixed string resource, so every tips row reads the same whatever the item
        // holds. Neither item nor position is read.
        helper.setText(R.id.tv_tips, R.string.room_im_tips);
    }
}
