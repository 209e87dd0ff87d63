/*
 * Shows an avatar loaded from a URL, with a crown image over it. Both views come from view_crown,
 * which is inflated once in init and added as this FrameLayout's child. loadByUrl loads the avatar
 * through GlideHelper and shows the crown only when isWeekStar equals 1.
 */
package com.taldelor.musicroom.tools

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.taldelor.musicroom.R

/**
 * Description : CrownImageView
 */
class CrownImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var head: ImageView
    private var crown: ImageView

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_crown, this, false)
        head = inflate.findViewById(R.id.crown_avatar)
        crown = inflate.findViewById(R.id.crown_king)
        addView(inflate)
    }

    fun loadByUrl(url: String, isWeekStar: Int = 0) {
        GlideHelper.withContext(context).load(url).defaults().into(head)
        // Any other value, including the default 0, hides the crown with GONE, so it takes no
        // layout space.
        crown.visibility = if (isWeekStar == 1) View.VISIBLE else View.GONE
    }

}
