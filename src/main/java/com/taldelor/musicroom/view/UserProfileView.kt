/*
 * Callbacks that UserProfilePresenterImpl uses to show the profile, its recordings page by page,
 * and vote results.
 */
package com.taldelor.musicroom.view

import com.taldelor.component.BaseView
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.bean.UserDetailInfo

interface UserProfileView : BaseView {
    /** The profile shown is the viewer's own. */
    fun isMe()

    fun refreshFail()

    fun refreshSuccess()

    fun setUserInfo(info: UserDetailInfo)

    /** A later page of recordings. */
    fun addData(data: List<SquareSongBean>)

    /** The first page of recordings. */
    fun setNewListData(data: List<SquareSongBean>)

    fun loadMoreFail()

    fun loadMoreSuccess()

    /**
     * Called with true after a page shorter than a full page, and after a refresh with whether the
     * first page was short.
     */
    fun noMoreData(noMore: Boolean)

    /** No picks left to vote for the item at position. */
    fun showNoPick(position: Int)

    /** pickNumber is the user's picks left after the vote. */
    fun picked(position: Int, isSuccess: Boolean, pickNumber: Int)
}
