/*
 * Profile screen contract: setUserId comes first, because the other calls work on the user it
 * names.
 */
package com.taldelor.musicroom.presenter

import com.taldelor.component.BasePresenter

interface UserProfilePresenter : BasePresenter {
    /**
     * null or empty stands for the logged-in user.
     */
    fun setUserId(userId: String?)

    /** Reloads the user and the first page of recordings. */
    fun refresh()

    /**
     * Asks for the page after the last one loaded.
     */
    fun loadMore()

    /**
     * isFollow is the current relation code: a user the viewer follows (1 or 3) is unfollowed,
     * any other is followed.
     */
    fun follow(isFollow: Int, id: String)

    /**
     * position is handed back to the view; votes is the user's picks left.
     */
    fun pickSquare(id: Int, picked: Boolean, position: Int, votes: Int)
}
