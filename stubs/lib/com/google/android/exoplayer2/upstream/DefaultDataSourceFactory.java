// Stand-in for ExoPlayer 2.x (not served): only the members this app calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Where media is read from: the app's context for files and content, the user agent for http(s). */
public class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
