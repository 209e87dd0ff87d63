package com.taldelor.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.taldelor.musicroom.repository.UserModule;

/**
 * Guards of user actions.
 */
public class ActionGuard {
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    /**
     * True for a tap within 500 ms of the last tap that was let through; such a tap should be
     * dropped.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Whether the id is the logged-in user's saved id. */
    public static boolean isCurrentUser(String userId) {
        return TextUtils.equals(userId, UserModule.INSTANCE.getId());
    }
}
