/*
 * Callbacks that show the lead list's pages, banners, votes and rules on screen.
 */
package com.taldelor.musicroom.view

import com.taldelor.component.BaseView
import com.taldelor.musicroom.bean.BannerBean
import com.taldelor.musicroom.bean.SquareSongBean

interface LeadListView : BaseView {
    /** The first page. */
    fun setList(data: MutableList<SquareSongBean>)

    /**
     * Counterpart of setList when the first page fails.
     */
    fun refreshFail()

    /** A later page. */
    fun loadMoreSuccess(data: MutableList<SquareSongBean>)

    /**
     * Counterpart of loadMoreSuccess when a later page fails.
     */
    fun loadMoreFail()

    fun noMoreData()

    fun setBanner(list: MutableList<BannerBean>)

    /** No picks left to vote for the item at position. */
    fun showNoPick(position: Int)

    /** pickNumber is the user's picks left after the vote. */
    fun picked(position: Int, isSuccess: Boolean, pickNumber: Int)

    fun setCountDown(time: Long)

    fun showRules()
}
