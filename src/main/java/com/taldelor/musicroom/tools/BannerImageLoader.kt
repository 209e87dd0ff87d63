/*
 * Connects the banner library's image loading to Glide.
 */
package com.taldelor.musicroom.tools

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taldelor.musicroom.bean.BannerBean
import com.youth.banner.loader.ImageLoader

/**
 * Draws one BannerBean of the list given to Banner.setImages: its image url, loaded with Glide.
 */
class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // Anything but a BannerBean, null included, is skipped and leaves the view as it was.
        val bean = path as? BannerBean ?: return
        Glide.with(context).load(bean.img).into(imageView)
    }
}
