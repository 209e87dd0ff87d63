/*
 * Holds one app-wide list of room user details and finds a user in it by id. The holder class
 * creates the single instance the first time getInstance is called. setCachedRoomUsers keeps the
 * list reference itself, and clearing drops it, so lookups then return null.
 */
package com.taldelor.musicroom.im;

import android.text.TextUtils;

import com.taldelor.musicroom.bean.UserDetailInfo;

import java.util.List;

/**
 * 用来缓存房间内用户信息
 *
 */
public class RoomCacheListener {

    private List<UserDetailInfo> mCachedUsers;

    public static RoomCacheListener getInstance() {
        return INSTANCE.sInstance;
    }

    private static class INSTANCE {
        static RoomCacheListener sInstance = new RoomCacheListener();
    }

    public UserDetailInfo getCachedRoomUser(String userId) {
        if (mCachedUsers != null && mCachedUsers.size() > 0) {
            for (UserDetailInfo detailInfo : mCachedUsers) {
                // TextUtils.equals treats two nulls as equal, so a null userId matches the first
                // entry whose id is also null.
                if (TextUtils.equals(userId, detailInfo.id)) {
                    return detailInfo;
                }
            }
        }
        return null;
    }

    public void setCachedRoomUsers(List<UserDetailInfo> cachedUsers) {
        mCachedUsers = cachedUsers;
    }

    public void clearCachedRoomUsers() {
        mCachedUsers = null;
    }
}
