/*
 * On class load, bootstraps the app, copies the stored "_debug" flag (default false) into both
 * debug and Logger.enabled, and sets buildType.
 */
package com.taldelor.musicroom.tools;

import com.taldelor.util.AppBootstrap;
import com.taldelor.util.BaseConfig;
import com.taldelor.util.Logger;
import com.taldelor.util.SharedPrefs;

public class AppConfig extends BaseConfig {

    public static void initConfig() {
        AppBootstrap.init();
        debug = SharedPrefs.getInstance().getBoolean("_debug", false);
        Logger.enabled = debug;
        buildType = "release";
    }

    static {
        initConfig();
    }
}
