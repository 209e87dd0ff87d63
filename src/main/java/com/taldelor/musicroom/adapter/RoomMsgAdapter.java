/*
 * Feeds room chat entries to a multi-type list, choosing a view per entry from its item type and
 * handing binding to the tips and normal message providers registered here.
 */
package com.taldelor.musicroom.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.taldelor.musicroom.adapter.provider.RoomMsgNormalProvider;
import com.taldelor.musicroom.adapter.provider.RoomMsgTipsProvider;

import java.util.List;

public class RoomMsgAdapter extends MultipleItemRvAdapter<MultiItemEntity ,  BaseViewHolder> {

    public static final int TYPE_TIPS = 1001;
    public static final int TYPE_NORMAL = 1002;

    public RoomMsgAdapter(@Nullable List<MultiItemEntity> data) {
        super(data);
        // finishInitialize must follow super so that registerItemProvider runs before any row
        // binds.
        finishInitialize();
    }

    @Override
    protected int getViewType(MultiItemEntity entity) {
        return getEntityType(entity);
    }

    protected int getEntityType(MultiItemEntity entity) {
        return entity.getItemType();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new RoomMsgTipsProvider());
        mProviderDelegate.registerProvider(new RoomMsgNormalProvider());
    }
}
