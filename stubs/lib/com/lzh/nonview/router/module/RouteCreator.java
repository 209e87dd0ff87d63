// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router.module;

import android.content.Context;

import java.util.Map;

/** Supplies route rules, keyed by route URI. */
public interface RouteCreator {
    Map<String, RouteRule> createActivityRouteRules(Context context) throws Exception;
}
