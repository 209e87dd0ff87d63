package com.weldera.picklib

/**
 * A row of the image picker: a header (TYPE_HEADER) or an image (TYPE_IMAGE).
 */
interface MyItemType {
    val itemType: Int

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_IMAGE = 1
    }
}
