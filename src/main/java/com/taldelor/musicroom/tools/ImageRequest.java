/*
 * Subclasses Glide's RequestBuilder so requests can chain this app's own steps: defaults sets the
 * placeholder head image, and asBitmap keeps the subclass type when it switches to Bitmap
 * decoding.
 */
package com.taldelor.musicroom.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.taldelor.musicroom.R;

/**
 * The request builder {@link GlideRequestManager} hands out, with this app's own options.
 */
public class ImageRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package, such as the request manager, creates requests
     * this way.
     */
    ImageRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies another builder's model and options under a new result type; asBitmap uses it.
     */
    private ImageRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /** The app's default head image while loading and when loading fails. */
    @NonNull
    @CheckResult
    public ImageRequest<TranscodeType> defaults() {
        // placeholder and error are typed to return the base builder, so the result is cast back
        // to keep the chain in this class.
        return (ImageRequest<TranscodeType>) placeholder(R.mipmap.icon_tmp_head).error(R.mipmap.icon_tmp_head);
    }

    /** The same request (model and options) decoded as a Bitmap. */
    @NonNull
    @CheckResult
    public ImageRequest<Bitmap> asBitmap() {
        ImageRequest<Bitmap> request = new ImageRequest<>(Bitmap.class, this);
        request.apply(RequestOptions.decodeTypeOf(Bitmap.class));
        return request;
    }
}
