// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router;

import android.content.Context;
import android.net.Uri;

import com.lzh.nonview.router.interceptors.RouteInterceptor;
import com.lzh.nonview.router.module.RouteCreator;
import com.lzh.nonview.router.module.RouteRule;
import com.lzh.nonview.router.route.RouteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Global router set-up: the route table, a global interceptor and the open callback. */
public final class RouterConfiguration {
    private static final RouterConfiguration INSTANCE = new RouterConfiguration();

    private final List<RouteCreator> pendingCreators = new ArrayList<>();
    private final Map<String, RouteRule> rules = new HashMap<>();
    private RouteInterceptor interceptor;
    private RouteCallback callback;

    public static RouterConfiguration get() {
        return INSTANCE;
    }

    public RouterConfiguration setInterceptor(RouteInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public RouterConfiguration setCallback(RouteCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The creator's rules are read on the first route opened after this call. */
    public RouterConfiguration addRouteCreator(RouteCreator creator) {
        pendingCreators.add(creator);
        return this;
    }

    RouteInterceptor getInterceptor() {
        return interceptor;
    }

    RouteCallback getCallback() {
        return callback;
    }

    /** The rule whose scheme, host and path equal the URI's (the query is ignored), or null. */
    synchronized RouteRule findRule(Context context, Uri uri) throws Exception {
        while (!pendingCreators.isEmpty()) {
            Map<String, RouteRule> created = pendingCreators.get(0).createActivityRouteRules(context);
            for (Map.Entry<String, RouteRule> entry : created.entrySet()) {
                rules.put(key(Uri.parse(entry.getKey())), entry.getValue());
            }
            pendingCreators.remove(0);
        }
        return rules.get(key(uri));
    }

    private static String key(Uri uri) {
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }
}
