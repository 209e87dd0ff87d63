package com.taldelor.util;

/**
 * Start-up settings that come from the manifest.
 */
public class AppBootstrap {
    /** The game socket URL: manifest meta-data SOCKET_URL. */
    public static String serverUrl;

    public static void init() {
        serverUrl = NumberFormatUtils.getMetaData(AppContext.getAppContext(), "SOCKET_URL");
    }
}
