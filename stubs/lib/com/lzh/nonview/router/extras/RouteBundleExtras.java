// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router.extras;

import android.os.Bundle;

import com.lzh.nonview.router.activityresult.ActivityResultCallback;
import com.lzh.nonview.router.interceptors.RouteInterceptor;

import java.util.ArrayList;
import java.util.List;

/** What a route carries besides its URI; interceptors see (and may change) it before the page opens. */
public class RouteBundleExtras {
    private final Bundle extras = new Bundle();
    private final List<RouteInterceptor> interceptors = new ArrayList<>();
    private int flags;
    private int requestCode = -1;
    private int inAnimation = -1;
    private int outAnimation = -1;
    private ActivityResultCallback callback;

    public Bundle getExtras() { return extras; }
    public List<RouteInterceptor> getInterceptors() { return interceptors; }
    public int getFlags() { return flags; }
    public void addFlags(int flags) { this.flags |= flags; }
    public int getRequestCode() { return requestCode; }
    public void setRequestCode(int requestCode) { this.requestCode = requestCode; }
    public int getInAnimation() { return inAnimation; }
    public int getOutAnimation() { return outAnimation; }
    public void setAnim(int in, int out) { inAnimation = in; outAnimation = out; }
    public ActivityResultCallback getCallback() { return callback; }
    public void setCallback(ActivityResultCallback callback) { this.callback = callback; }
}
