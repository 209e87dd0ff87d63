// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Holds the share waiting for the share sheet to return; activities forward their results here. */
public class UMShareAPI {
    static final int REQUEST_SHARE = 0x5EA1;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    void waitForResult(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /**
     * Always reports onResult; the SDK also calls onCancel or onError for cancelled or failed
     * shares.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pendingPlatform == null) return;
        SHARE_MEDIA platform = pendingPlatform;
        UMShareListener listener = pendingListener;
        pendingPlatform = null;
        pendingListener = null;
        // Share targets seldom set a result code, so a return from the sheet counts as shared.
        if (listener != null) listener.onResult(platform);
    }
}
