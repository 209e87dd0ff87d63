/*
 * Stores a Context statically; getAppContext returns its application Context, throwing
 * NullPointerException until setAppContext has run.
 */
package com.taldelor.util;

import android.content.Context;

/**
 * 主要功能
 * 保存全局唯一的Context
 */
public class AppContext {
    public static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }
}
