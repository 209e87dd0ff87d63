package com.taldelor.musicroom.router;

import android.net.Uri;
import android.util.Log;

import com.lzh.nonview.router.e_2;
import com.lzh.nonview.router.i.l;
import com.lzh.router.RouterRuleCreator;
import com.taldelor.musicroom.tools.AppConfig;

/**
 * 路由器初始化类
 *
 */
public class RouterInitializer {
    /**
     * Every log line from the listener below uses this tag.
     */
    public static final String TAG = "b";

    private static boolean initialized = false;

    /**
     * 初始化
     */
    public static void init() {
        // Later calls return here, so registration runs only once.
        if (initialized) {
            return;
        }

        // Set before registering, so a later call never retries even if rule registration failed.
        initialized = true;
        // Rules are registered first, then the listeners.
        registerRouterRules();
        registerListeners();
    }

    private static void registerListeners() {
        com.lzh.nonview.router.d_2.b = AppConfig.DEBUG;
        e_2.f().a(DefaultRouteInterceptor.getInstance());

        // The three callbacks differ only in the type of their second parameter.
        e_2.f().a(new l() {
            @Override
            public void a(Uri uri, com.lzh.nonview.router.c.b_2 exp) {
                Log.e(TAG, "open url with " + uri + " failed.not found");
            }

            @Override
            public void a(Uri uri, com.lzh.nonview.router.module.e_2 item) {
                Log.d(TAG, "open url with " + uri + " successful, claName=" + item.b());
            }

            @Override
            public void a(Uri uri, Throwable throwable) {
                // getMessage() may be null, which appears as "null" in the log.
                Log.d(TAG, "open url with " + uri + " failed," + throwable.getMessage());
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 注册路由规则
     */
    private static void registerRouterRules() {
        // Any exception is swallowed, so init() still goes on to register the listeners.
        try {
            e_2.f().a(new RouterRuleCreator());
        } catch (Exception ignore) {
        }
    }
}
