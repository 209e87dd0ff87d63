package com.weldera.picklib

/**
 * An image file on the device. Equal paths are the same image, whatever isChecked says.
 */
data class Image(val path: String) : MyItemType {
    var isChecked = false

    override val itemType: Int
        get() = MyItemType.TYPE_IMAGE
}
