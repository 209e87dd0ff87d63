/*
 * Static wrappers around the Glide singleton. They cover cache directory lookups, access to and
 * initialization or teardown of the singleton, and request managers bound to a context, activity,
 * fragment or view. Every with method calls Glide.with and casts the returned manager to
 * GlideRequestManager. The class holds no state of its own; everything lives in Glide.
 */
package com.taldelor.musicroom.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static shortcuts to {@link Glide} that return the app's {@link GlideRequestManager}.
 */
public final class GlideHelper {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private GlideHelper() {
        //utils
    }


    /**
     * Delegates to {@link Glide#getPhotoCacheDir(Context)}.
     *
     * @param context {@link Context}
     * @return The cache location.
     */
    public static
    @Nullable
    File getPhotoCacheDir(@NonNull Context context) {
        // Uses Glide's default cache directory name; the named variant below chooses the
        // subdirectory.
        return Glide.getPhotoCacheDir(context);
    }
    /**
     * Delegates to {@link Glide#getPhotoCacheDir(Context, String)}.
     *
     * @param context {@link Context}
     * @param cacheName     The directory name.
     * @return The cache location, may be null.
     */
    public static
    @Nullable
    File getPhotoCacheDirNamed(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * Gets the {@link Glide} singleton.
     *
     * @param context {@link Context}
     * @return The singleton instance of {@link Glide}.
     */
    public static
    @NonNull
    Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * Delegates to {@link Glide#init(Glide)}.
     *
     * @param glide The instance to set.
     * @deprecated Use {@link #initGlide(Context, GlideBuilder)} instead.
     */
    @SuppressLint("VisibleForTests")
    @Deprecated
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        Glide.init(glide);
    }
    /**
     * Delegates to {@link Glide#init(Context, GlideBuilder)}.
     *
     * @param context {@link Context}
     * @param builder A builder for building the singleton Glide instance.
     */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Should run before the first getGlide or with call, since those create the singleton on
        // demand.
        Glide.init(context,builder);
    }
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        // Tears down the singleton, so the next Glide call builds a fresh one.
        Glide.tearDown();
    }

    /**
     * Returns the request manager for the given context.
     *
     * @param context The context to use.
     * @see #withActivity(android.app.Activity)
     * @see #withFragment(android.support.v4.app.Fragment)
     * @see #withFragmentActivity(android.support.v4.app.FragmentActivity)
     */
    @NonNull
    public static
    GlideRequestManager withContext(@NonNull Context context) {
        // The cast holds only if Glide's request manager factory produces GlideRequestManager; any
        // other type throws ClassCastException here and in the sibling methods. An application
        // context yields a manager tied to the application lifecycle.
        return (GlideRequestManager) Glide.with(context);
    }
    /**
     * Returns the request manager for the given {@link Activity}.
     *
     * @param activity The {@link Activity} to use.
     * @see #withContext(Context)
     * @see #withFragment(android.support.v4.app.Fragment)
     * @see #withFragmentActivity(android.support.v4.app.FragmentActivity)
     */
    @NonNull
    public static
    GlideRequestManager withActivity(@NonNull Activity activity) {
        // Requests follow the activity's lifecycle: they pause when it stops and are cleared when
        // it is destroyed.
        return (GlideRequestManager) Glide.with(activity);
    }
    /**
     * Returns the request manager for the given {@link FragmentActivity}.
     *
     * @param fragmentActivity the {@link FragmentActivity} to use
     * @see #withContext(Context)
     * @see #withActivity(android.app.Activity)
     * @see #withFragment(android.support.v4.app.Fragment)
     */
    @NonNull
    public static
    GlideRequestManager withFragmentActivity(@NonNull FragmentActivity fragmentActivity) {
        // Same lifecycle binding as withActivity, found through the support fragment manager.
        return (GlideRequestManager) Glide.with(fragmentActivity);
    }

    /**
     * Returns the request manager for the given support {@link Fragment}.
     *
     * @param fragment A support {@link Fragment}.
     * @see #withContext(Context)
     * @see #withActivity(android.app.Activity)
     * @see #withLegacyFragment(android.app.Fragment)
     */
    @NonNull
    public static
    GlideRequestManager withFragment(@NonNull Fragment fragment) {
        // Requests are tied to the fragment's own lifecycle rather than to its host activity's.
        return (GlideRequestManager) Glide.with(fragment);
    }
    /**
     * Returns the request manager for the given framework {@link android.app.Fragment}.
     *
     * @param fragment A framework {@link android.app.Fragment}.
     */
    @Deprecated
    @NonNull
    public static
    GlideRequestManager withLegacyFragment(@NonNull android.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    /**
     * Returns the request manager for the given {@link View}.
     *
     * @param view The view to use.
     * @see #withContext(Context)
     * @see #withFragment(android.support.v4.app.Fragment)
     * @see #withFragmentActivity(android.support.v4.app.FragmentActivity)
     */
    @NonNull
    public static
    GlideRequestManager withView(@NonNull View view) {
        // Glide looks up the fragment or activity that hosts the view and binds requests to its
        // lifecycle, falling back to the application when none is found.
        return (GlideRequestManager) Glide.with(view);
    }

}
