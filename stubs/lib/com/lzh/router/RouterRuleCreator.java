// Stand-in for the Router library's generated rule table (com.lzh.router, not served): built at run time.
package com.lzh.router;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.lzh.nonview.router.anno.RouterRule;
import com.lzh.nonview.router.module.RouteCreator;
import com.lzh.nonview.router.module.RouteRule;

import java.util.HashMap;
import java.util.Map;

/** Maps each route of an app activity's {@link RouterRule} to that activity. */
public class RouterRuleCreator implements RouteCreator {
    @Override
    public Map<String, RouteRule> createActivityRouteRules(Context context) throws Exception {
        Map<String, RouteRule> rules = new HashMap<>();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        if (activities == null) return rules;
        for (ActivityInfo activity : activities) {
            RouterRule rule = Class.forName(activity.name, false, context.getClassLoader()).getAnnotation(RouterRule.class);
            if (rule == null) continue;
            for (String route : rule.value()) {
                rules.put(route, new RouteRule(activity.name));
            }
        }
        return rules;
    }
}
