package com.weldera.picklib

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.taldelor.musicroom.R

/**
 * The album's name and image count.
 */
class HeaderItemProvider : BaseItemProvider<MyItemType, BaseViewHolder>() {
    override fun viewType() = MyItemType.TYPE_HEADER

    override fun layout() = R.layout.item_pick_header

    override fun convert(helper: BaseViewHolder, data: MyItemType, position: Int) {
        val album = data as Album
        helper.setText(R.id.item_pick_header_name, "${album.name} (${album.images.size})")
    }
}
