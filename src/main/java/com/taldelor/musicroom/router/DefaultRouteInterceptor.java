/*
 * Route interceptor installed by RouterInitializer; intercept returns false for every uri, and
 * onIntercepted has an empty body.
 */
package com.taldelor.musicroom.router;

import android.content.Context;
import android.net.Uri;

import com.lzh.nonview.router.interceptors.RouteInterceptor;
import com.lzh.nonview.router.extras.RouteBundleExtras;

public class DefaultRouteInterceptor implements RouteInterceptor {

    /**
     * Created eagerly when the class loads, so getInstance returns the same object without
     * locking.
     */
    private static DefaultRouteInterceptor instance = new DefaultRouteInterceptor();

    public static DefaultRouteInterceptor getInstance() {
        return instance;
    }

    @Override
    public boolean intercept(Uri uri, RouteBundleExtras extras, Context context) {
        return false;
    }

    @Override
    public void onIntercepted(Uri uri, RouteBundleExtras extras, Context context) {

    }
}
