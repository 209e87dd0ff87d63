// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router;

import android.net.Uri;

public final class Router {
    /** When true, every opened route is logged. */
    public static boolean DEBUG = false;

    private final Uri uri;

    private Router(Uri uri) {
        this.uri = uri;
    }

    public static Router create(Uri uri) {
        return new Router(uri);
    }

    public ActivityRoute getActivityRoute() {
        return new ActivityRoute(uri);
    }
}
