// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * Shows the platforms in a dialog; the picked one gets the link through Android's share sheet
 * (ACTION_SEND, text/plain). The listener hears onStart, then onResult once the sheet returns
 * (the activity must forward onActivityResult to UMShareAPI), onCancel when there is no link,
 * onError when nothing can take the text.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        // Labels are the enum names with only the first letter kept upper case, so a constant
        // ABC_DEF shows as "Abc_def"; Umeng's share board shows each platform's own icon and name
        // instead.
        for (int i = 0; i < names.length; i++) {
            String name = displayList[i].name();
            names[i] = name.charAt(0) + name.substring(1).toLowerCase();
        }
        final boolean[] picked = {false};
        new AlertDialog.Builder(activity)
                .setTitle(config.titleText)
                .setItems(names, (dialog, which) -> {
                    picked[0] = true;
                    share(displayList[which]);
                })
                .setNegativeButton(config.cancelButtonText, null)
                .setOnDismissListener(dialog -> {
                    if (!picked[0] && config.dismissListener != null) config.dismissListener.onDismiss();
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        if (listener != null) listener.onStart(platform);
        String url = web == null ? null : web.toUrl();
        if (TextUtils.isEmpty(url)) {
            if (listener != null) listener.onCancel(platform);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, url);
        try {
            activity.startActivityForResult(Intent.createChooser(send, web.getTitle()), UMShareAPI.REQUEST_SHARE);
            UMShareAPI.get(activity).waitForResult(platform, listener);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
