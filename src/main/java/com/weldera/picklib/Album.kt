package com.weldera.picklib

/**
 * A named set of images; shown as the header row above them.
 */
class Album(val name: String, val images: MutableList<Image>) : MyItemType {
    override val itemType: Int
        get() = MyItemType.TYPE_HEADER
}
