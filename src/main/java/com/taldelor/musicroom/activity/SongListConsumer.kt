/*
 * An RxJava consumer that takes each emitted value as a list of SongBean and replaces the
 * adapter's whole data set with it.
 */
package com.taldelor.musicroom.activity

import com.taldelor.musicroom.adapter.LyricsPartListAdapter
import com.taldelor.musicroom.bean.SongBean
import io.reactivex.functions.Consumer

class SongListConsumer<T>(val adapter: LyricsPartListAdapter) : Consumer<T>{

    override fun accept(t: T) {
        updateSongs(t as List<SongBean>)
    }

    fun updateSongs(list: List<SongBean>) {
        adapter.replaceData(list)
    }

}
