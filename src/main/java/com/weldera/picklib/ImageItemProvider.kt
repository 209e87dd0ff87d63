package com.weldera.picklib

import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.taldelor.musicroom.R
import com.taldelor.musicroom.tools.GlideHelper
import java.io.File

/**
 * The image's thumbnail, with a mark while it is checked.
 */
class ImageItemProvider : BaseItemProvider<MyItemType, BaseViewHolder>() {
    override fun viewType() = MyItemType.TYPE_IMAGE

    override fun layout() = R.layout.item_pick_image

    override fun convert(helper: BaseViewHolder, data: MyItemType, position: Int) {
        val image = data as Image
        val view = helper.getView<ImageView>(R.id.item_pick_image)
        GlideHelper.withContext(view.context).load(File(image.path)).centerCrop().into(view)
        helper.setVisible(R.id.item_pick_image_check, image.isChecked)
    }
}
