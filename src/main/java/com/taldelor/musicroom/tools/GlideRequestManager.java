/*
 * Subclass of Glide's RequestManager that narrows each builder-producing method to return
 * ImageRequest, so callers get the app's request type without casting. Each override of an
 * inherited method forwards to a differently named variant (applyDefaultOptions, applyOptions,
 * loadAny, loadFile). That variant calls the superclass directly and casts the result. These casts
 * hold only if the superclass builds its requests through the overridden as(), which is where
 * ImageRequest is created. setRequestOptions makes sure the stored default options are always
 * ImageRequestOptions.
 */
package com.taldelor.musicroom.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> ImageRequest<ResourceType> as(@NonNull Class<ResourceType> resourceType) {
        // This is the single place an ImageRequest is constructed, and every cast below depends on
        // the superclass routing its builders through here.
        return new ImageRequest<>(glide, this, resourceType, context);
    }

    @NonNull
    public GlideRequestManager applyDefaultOptions(@NonNull RequestOptions options) {
        // The cast succeeds only when super.applyDefaultRequestOptions returns this manager; any
        // other instance throws ClassCastException here.
        return (GlideRequestManager) super.applyDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions options) {
        // Forwards to applyDefaultOptions, whose call is super-qualified; if that call went
        // through this instead, the two methods would call each other without end.
        return applyDefaultOptions(options);
    }

    @NonNull
    public GlideRequestManager applyOptions(@NonNull RequestOptions options) {
        // The super prefix matters here too, because setDefaultRequestOptions below forwards back
        // to this method. The cast succeeds only when the superclass returns this manager.
        return (GlideRequestManager) super.setDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Bitmap> asBitmap() {
        // At run time only the ImageRequest class is checked; the Bitmap type argument is
        // unchecked and is trusted to match what as(Bitmap.class) produced.
        return (ImageRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    public ImageRequest<GifDrawable> asGif() {
        return (ImageRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> asDrawable() {
        return (ImageRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (ImageRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable String string) {
        return (ImageRequest<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Uri uri) {
        return (ImageRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable File file) {
        return (ImageRequest<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (ImageRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable URL url) {
        return (ImageRequest<Drawable>) super.load(url);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable byte[] model) {
        return (ImageRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    public ImageRequest<Drawable> loadAny(@Nullable Object model) {
        // This calls super.load(Object) directly; calling load here would dispatch to the override
        // below, which calls loadAny again.
        return (ImageRequest<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Object model) {
        // The inherited Object overload is routed to loadAny, so a load call with any model type
        // still returns an ImageRequest.
        return loadAny(model);
    }

    @NonNull
    @CheckResult
    public ImageRequest<File> asFile() {
        return (ImageRequest<File>) super.asFile();
    }

    @NonNull
    @CheckResult
    public ImageRequest<File> loadFile(@Nullable Object model) {
        // This goes to super.download because the download override below forwards here, and a
        // plain call would loop.
        return (ImageRequest<File>) super.download(model);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder download(@Nullable Object model) {
        return loadFile(model);
    }

    @NonNull
    @CheckResult
    public ImageRequest<File> downloadOnly() {
        return (ImageRequest<File>) super.downloadOnly();
    }

    // 非本应用的选项类型时，先包装为 ImageRequestOptions 再设置
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options that are already the app's type are stored as given, without being copied.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // A fresh ImageRequestOptions is built from the given options, so
            // super.setRequestOptions only ever receives this app's options type.
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }
}
