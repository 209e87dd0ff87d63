package com.taldelor.musicroom.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.annotation.aj;
import android.support.annotation.j;
import android.support.annotation.p;

import java.io.File;
import java.net.URL;

/**
 * Every base-class entry point is overridden to call a named method returning ImageRequest, so
 * code holding the base type still gets this app's request builder.
 */
public class GlideRequestManager extends com.bumptech.glide.p {
    public GlideRequestManager(@af com.bumptech.glide.f_2 glide, @af com.bumptech.glide.d.h lifecycle, @af com.bumptech.glide.d.m treeNode, @af Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @af
    @j
    public <ResourceType> ImageRequest<ResourceType> as(@af Class<ResourceType> resourceType) {
        return new ImageRequest<>(a, this, resourceType, b);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o a(@af Class resourceType) {
        // The raw Class parameter matches the base signature; delegating keeps both paths building
        // the same ImageRequest type.
        return as(resourceType);
    }

    @af
    public GlideRequestManager applyDefaultOptions(@af com.bumptech.glide.g.g options) {
        // The cast succeeds only when super.b returns this manager; any other instance throws
        // ClassCastException here.
        return (GlideRequestManager) super.b(options);
    }

    @Override
    @af
    public com.bumptech.glide.p b(@af com.bumptech.glide.g.g options) {
        return applyDefaultOptions(options);
    }

    @af
    public GlideRequestManager applyOptions(@af com.bumptech.glide.g.g options) {
        return (GlideRequestManager) super.c(options);
    }

    @Override
    @af
    public com.bumptech.glide.p c(@af com.bumptech.glide.g.g options) {
        return applyOptions(options);
    }

    @af
    @j
    public ImageRequest<Bitmap> asBitmap() {
        // The cast to ImageRequest is checked at runtime, but the type argument is not, so a wrong
        // element type shows up only where the result is used.
        return (ImageRequest<Bitmap>) super.j();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o j() {
        return asBitmap();
    }

    @af
    @j
    public ImageRequest<com.bumptech.glide.load.d.e.c_2> asGif() {
        return (ImageRequest<com.bumptech.glide.load.d.e.c_2>) super.k();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o k() {
        return asGif();
    }

    @af
    @j
    public ImageRequest<Drawable> asDrawable() {
        return (ImageRequest<Drawable>) super.l();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o l() {
        return asDrawable();
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag Bitmap bitmap) {
        return (ImageRequest<Drawable>) super.b(bitmap);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @af
    @j
    public Object a(@ag Bitmap bitmap) {
        // The Object-returning a overloads route to the same load methods, so every loading entry
        // point yields one builder type.
        return load(bitmap);
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag Drawable drawable) {
        return (ImageRequest<Drawable>) super.b(drawable);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag Drawable drawable) {
        return load(drawable);
    }

    @Override
    @af
    @j
    public Object a(@ag Drawable drawable) {
        return load(drawable);
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag String string) {
        return (ImageRequest<Drawable>) super.b(string);
    }

    @af
    @j
    @Override
    public com.bumptech.glide.o b(@ag String string) {
        return load(string);
    }

    @Override
    @af
    @j
    public Object a(@ag String string) {
        return load(string);
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag Uri uri) {
        return (ImageRequest<Drawable>) super.b(uri);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag Uri uri) {
        return load(uri);
    }

    @Override
    @af
    @j
    public Object a(@ag Uri uri) {
        return load(uri);
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag File file) {
        return (ImageRequest<Drawable>) super.b(file);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag File file) {
        return load(file);
    }

    @Override
    @af
    @j
    public Object a(@ag File file) {
        return load(file);
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag @p @aj Integer resourceId) {
        return (ImageRequest<Drawable>) super.b(resourceId);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag @p @aj Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @af
    @j
    public Object a(@ag @p @aj Integer resourceId) {
        return load(resourceId);
    }

    @Deprecated
    @j
    public ImageRequest<Drawable> load(@ag URL url) {
        return (ImageRequest<Drawable>) super.b(url);
    }

    @Deprecated
    @j
    @Override
    public com.bumptech.glide.o b(@ag URL url) {
        return load(url);
    }

    @Override
    @Deprecated
    @j
    public Object a(@ag URL url) {
        return load(url);
    }

    @af
    @j
    public ImageRequest<Drawable> load(@ag byte[] model) {
        return (ImageRequest<Drawable>) super.b(model);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag byte[] model) {
        return load(model);
    }

    @Override
    @af
    @j
    public Object a(@ag byte[] model) {
        return load(model);
    }

    @af
    @j
    public ImageRequest<Drawable> loadAny(@ag Object model) {
        // Overload resolution picks the typed load methods for Bitmap, Drawable, String, Uri,
        // File, Integer, URL and byte[], so this only runs for other static types.
        return (ImageRequest<Drawable>) super.b(model);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o b(@ag Object model) {
        return loadAny(model);
    }

    @Override
    @af
    @j
    public Object a(@ag Object model) {
        return loadAny(model);
    }

    @af
    @j
    public ImageRequest<File> asFile() {
        return (ImageRequest<File>) super.m();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o m() {
        return asFile();
    }

    @af
    @j
    public ImageRequest<File> loadFile(@ag Object model) {
        // Unlike loadAny, this builds a request whose result is a File, not a Drawable.
        return (ImageRequest<File>) super.c(model);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o c(@ag Object model) {
        return loadFile(model);
    }

    @af
    @j
    public ImageRequest<File> downloadOnly() {
        return (ImageRequest<File>) super.n();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.o n() {
        return downloadOnly();
    }

    // 非本应用的选项类型时，先包装为 ImageRequestOptions 再设置
    @Override
    protected void a(@af com.bumptech.glide.g.g options) {
        // Options that are already ImageRequestOptions are passed on as they are, so they are
        // never wrapped twice.
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            // A fresh ImageRequestOptions is built from the given options, so super.a only ever
            // receives this app's options type.
            super.a(new ImageRequestOptions().b(options));
        }
    }
}
