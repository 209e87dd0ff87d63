// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/** Texts of the platform board, and who hears when it closes without a pick. */
public class ShareBoardConfig {
    /**
     * Texts and dismiss only; the SDK's config also styles and places the board.
     */
    public String titleText;
    public String cancelButtonText;
    public PopupWindow.OnDismissListener dismissListener;

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }
}
