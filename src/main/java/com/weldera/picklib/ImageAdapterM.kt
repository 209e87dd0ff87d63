/*
 * Drives a RecyclerView list of header and image rows, picking each row's layout from its itemType
 * through the two registered providers. Checked state lives on the Album given to setAllAlbum, not
 * on the rows. The selection helpers read or write that album's images, so they find nothing to
 * act on until setAllAlbum has been called.
 */
package com.weldera.picklib

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

class ImageAdapterM(data: MutableList<MyItemType>) :
    MultipleItemRvAdapter<MyItemType, BaseViewHolder>(data) {
    private var currentAlbum: Album? = null

    init {
        finishInitialize()
    }

    override fun getViewType(item: MyItemType): Int {
        return item.itemType
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(HeaderItemProvider())
        mProviderDelegate.registerProvider(ImageItemProvider())
    }

    override fun replaceData(data: MutableCollection<out MyItemType>) {
        // Skipped when data is mData itself, which would otherwise double its own contents.
        if (data !== mData) {
            // drop every old row, headers and images alike, before adding the new data
            mData.clear()
            mData.addAll(data)
        }
        notifyDataSetChanged()
    }

    public fun setAllAlbum(album: Album) {
        this.currentAlbum = album
    }

    //更新注入Adapter的全局相册
    public fun checkedInAll(item: Image) {
        // indexOf matches by equals, so an equal Image from another list still finds the album's
        // own entry; null or -1 means it is absent and nothing changes.
        var index = currentAlbum?.images?.indexOf(item)
        if (index != null && index != -1) {
            currentAlbum?.images?.get(index)?.isChecked = item.isChecked
        }
    }

    public fun clear() {
        currentAlbum?.images?.forEach {
            it.isChecked = false
        }
        // Redraws every row so cleared checkmarks show.
        notifyDataSetChanged()
    }

    public fun getCheckedCount(): Int {
        // No album or no image list gives 0 through the elvis operator.
        return currentAlbum?.images?.count {
            it.isChecked
        } ?: 0
    }

    public fun getCheckedImage(): ArrayList<Image> {
        val list = arrayListOf<Image>()
        currentAlbum?.images?.forEach {
            if (it.isChecked) {
                list.add(it)
            }
        }
        return list
    }
}
