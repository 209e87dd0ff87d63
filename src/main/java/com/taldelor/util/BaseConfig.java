package com.taldelor.util;

/**
 * App-wide settings read at start.
 */
public class BaseConfig {
    public static boolean debug;
    public static String buildType;
}
