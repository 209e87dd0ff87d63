/*
 * Sets up the router once: init guards with a static flag, then registers the rule creator and
 * afterwards installs the debug flag, the interceptor and a logging callback on the shared
 * RouterConfiguration. Repeat calls return at once.
 */
package com.taldelor.musicroom.router;

import android.net.Uri;
import android.util.Log;

import com.lzh.nonview.router.RouterConfiguration;
import com.lzh.nonview.router.route.RouteCallback;
import com.lzh.router.RouterRuleCreator;
import com.taldelor.musicroom.tools.AppConfig;

/**
 * 路由器初始化类
 *
 */
public class RouterInitializer {
    public static final String TAG = "RouterInitializer";

    private static boolean initialized = false;

    /**
     * 初始化
     */
    public static void init() {
        if (initialized) {
            return;
        }

        // The flag is set before registration, so if registering throws, later calls still return
        // early instead of retrying.
        initialized = true;
        registerRouterRules();
        registerListeners();
    }

    private static void registerListeners() {
        com.lzh.nonview.router.Router.DEBUG = AppConfig.debug;
        RouterConfiguration.get().setInterceptor(DefaultRouteInterceptor.getInstance());

        // The three callbacks only log: route not found, opened, failed.
        RouterConfiguration.get().setCallback(new RouteCallback() {
            @Override
            public void notFound(Uri uri, com.lzh.nonview.router.exception.NotFoundException exp) {
                Log.e(TAG, "open url with " + uri + " failed.not found");
            }

            @Override
            public void onOpenSuccess(Uri uri, com.lzh.nonview.router.module.RouteRule item) {
                Log.d(TAG, "open url with " + uri + " successful, claName=" + item.getRuleClz());
            }

            @Override
            public void onOpenFailed(Uri uri, Throwable throwable) {
                // Calls getMessage on throwable, so it must be non-null here.
                Log.d(TAG, "open url with " + uri + " failed," + throwable.getMessage());
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 注册路由规则
     */
    private static void registerRouterRules() {
        try {
            // Any Exception from creating or adding the creator is swallowed, so init goes on to
            // install listeners even with no rules added.
            RouterConfiguration.get().addRouteCreator(new RouterRuleCreator());
        } catch (Exception ignore) {
        }
    }
}
