// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lzh.nonview.router.activityresult.ActivityResultCallback;
import com.lzh.nonview.router.exception.NotFoundException;
import com.lzh.nonview.router.extras.RouteBundleExtras;
import com.lzh.nonview.router.interceptors.RouteInterceptor;
import com.lzh.nonview.router.module.RouteRule;
import com.lzh.nonview.router.route.RouteCallback;

import java.util.ArrayList;
import java.util.List;

/** Builder of one activity route; nothing happens until {@link #open(Context)}. */
public class ActivityRoute {
    private final Uri uri;
    private final RouteBundleExtras extras = new RouteBundleExtras();

    ActivityRoute(Uri uri) {
        this.uri = uri;
    }

    public ActivityRoute addExtras(Bundle bundle) {
        extras.getExtras().putAll(bundle);
        return this;
    }

    public ActivityRoute addFlags(int flags) {
        extras.addFlags(flags);
        return this;
    }

    public ActivityRoute requestCode(int requestCode) {
        extras.setRequestCode(requestCode);
        return this;
    }

    public ActivityRoute setAnim(int enterAnim, int exitAnim) {
        extras.setAnim(enterAnim, exitAnim);
        return this;
    }

    /** The result of the opened page goes to this callback instead of the activity's onActivityResult. */
    public ActivityRoute resultCallback(ActivityResultCallback callback) {
        extras.setCallback(callback);
        return this;
    }

    public ActivityRoute addInterceptor(RouteInterceptor interceptor) {
        extras.getInterceptors().add(interceptor);
        return this;
    }

    public void open(Context context) {
        RouterConfiguration config = RouterConfiguration.get();
        RouteCallback callback = config.getCallback();
        try {
            RouteRule rule = config.findRule(context, uri);
            if (rule == null) {
                if (callback != null) callback.notFound(uri, new NotFoundException("no route matches " + uri));
                return;
            }
            List<RouteInterceptor> interceptors = new ArrayList<>();
            if (config.getInterceptor() != null) interceptors.add(config.getInterceptor());
            interceptors.addAll(extras.getInterceptors());
            for (RouteInterceptor interceptor : interceptors) {
                if (interceptor.intercept(uri, extras, context)) {
                    interceptor.onIntercepted(uri, extras, context);
                    return;
                }
            }
            Intent intent = new Intent().setClassName(context, rule.getRuleClz());
            // Query parameters travel as String extras; extras put on the route win over them.
            Bundle bundle = new Bundle();
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
            bundle.putAll(extras.getExtras());
            intent.putExtras(bundle).addFlags(extras.getFlags());
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (extras.getCallback() != null) {
                    ResultFragment.start(activity, intent, extras.getRequestCode(), extras.getCallback());
                } else {
                    // A request code of -1 asks for no result, as startActivity does.
                    activity.startActivityForResult(intent, extras.getRequestCode());
                }
                if (extras.getInAnimation() >= 0 && extras.getOutAnimation() >= 0) {
                    activity.overridePendingTransition(extras.getInAnimation(), extras.getOutAnimation());
                }
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            if (Router.DEBUG) Log.d("Router", "opened " + uri + " -> " + rule.getRuleClz());
            if (callback != null) callback.onOpenSuccess(uri, rule);
        } catch (Throwable t) {
            if (callback != null) callback.onOpenFailed(uri, t);
        }
    }

    /** Headless fragment that starts the page and hands its result to the route's callback. */
    public static class ResultFragment extends Fragment {
        private ActivityResultCallback callback;

        static void start(Activity activity, Intent intent, int requestCode, ActivityResultCallback callback) {
            ResultFragment fragment = new ResultFragment();
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
            // A result needs a request code of 0 or more.
            fragment.startActivityForResult(intent, Math.max(requestCode, 0));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // After a process restart the callback is gone; the fragment only removes itself.
            if (callback != null) callback.onResult(resultCode, data);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
