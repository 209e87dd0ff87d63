package com.taldelor.util;

import android.util.Log;

/**
 * Log output that can be switched off as a whole ({@link #enabled}, set from the debug setting).
 */
public class Logger {
    private static final String DEFAULT_TAG = "MusicRoom";

    public static boolean enabled = false;

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void debug(String message) {
        debug(DEFAULT_TAG, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String message) {
        debug(DEFAULT_TAG, message);
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void error(String message) {
        error(DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void exception(String tag, Throwable throwable) {
        error(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
