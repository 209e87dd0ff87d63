package com.taldelor.musicroom.tools;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type {@link GlideRequestManager} keeps as its defaults.
 */
public final class ImageRequestOptions extends RequestOptions {
}
