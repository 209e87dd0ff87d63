// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router.interceptors;

import android.content.Context;
import android.net.Uri;

import com.lzh.nonview.router.extras.RouteBundleExtras;

public interface RouteInterceptor {
    /** True blocks the route; then {@link #onIntercepted} is called and nothing is opened. */
    boolean intercept(Uri uri, RouteBundleExtras extras, Context context);

    void onIntercepted(Uri uri, RouteBundleExtras extras, Context context);
}
