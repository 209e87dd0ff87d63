package com.taldelor.util;

import android.content.Context;
import android.view.View;

/**
 * Screen size and dp conversion.
 */
public class DensityUtil {

    /** dp to pixels with the app's display metrics. */
    public static int dpToPx(int dp) {
        return dpToPx(AppContext.getAppContext(), dp);
    }

    public static int dpToPx(Context context, int dp) {
        return ToastUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Removes the padding a window puts around its content, so a dialog can span the screen. */
    public static void adjustWindowInsets(View decorView) {
        decorView.setPadding(0, 0, 0, 0);
    }
}
