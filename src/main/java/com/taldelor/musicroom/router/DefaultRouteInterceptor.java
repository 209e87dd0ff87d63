package com.taldelor.musicroom.router;

import android.content.Context;
import android.net.Uri;

import com.lzh.nonview.router.e.a_2;
import com.lzh.nonview.router.extras.RouteBundleExtras;

public class DefaultRouteInterceptor implements a_2 {

    /**
     * Created eagerly when the class loads; every caller shares this one instance.
     */
    private static DefaultRouteInterceptor instance = new DefaultRouteInterceptor();

    public static DefaultRouteInterceptor getInstance() {
        return instance;
    }

    @Override
    public boolean a(Uri uri, RouteBundleExtras extras, Context context) {
        return false;
    }

    @Override
    public void b(Uri uri, RouteBundleExtras extras, Context context) {

    }
}
