package com.taldelor.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper.
 */
public class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }
}
