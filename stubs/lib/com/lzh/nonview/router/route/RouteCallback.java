// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router.route;

import android.net.Uri;

import com.lzh.nonview.router.exception.NotFoundException;
import com.lzh.nonview.router.module.RouteRule;

public interface RouteCallback {
    void notFound(Uri uri, NotFoundException e);

    void onOpenSuccess(Uri uri, RouteRule rule);

    void onOpenFailed(Uri uri, Throwable e);
}
