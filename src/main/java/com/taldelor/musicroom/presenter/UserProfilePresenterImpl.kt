/*
 * Drives the profile screen: it loads the user, pages their recordings, follows or unfollows them
 * and votes for a recording, reporting each result to the view. page counts the recording pages
 * loaded and changes only on success. After onDestroy drops the view and the repository, calls
 * send nothing and late callbacks reach no view.
 */
package com.taldelor.musicroom.presenter

import android.content.Context
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.tools.FOLLOW
import com.taldelor.musicroom.tools.MUTUAL_FOLLOW
import com.taldelor.musicroom.view.UserProfileView
import com.taldelor.util.ActionGuard

class UserProfilePresenterImpl(view: UserProfileView?) : UserProfilePresenter {
    var view: UserProfileView? = view
    private var repository: MusicRepository? = MusicRepository()
    private var userId = ""
    //已加载的页数
    private var page = 1
    //分页数量
    private val pageSize = 10

    override fun setUserId(userId: String?) {
        // Null becomes the empty id, which the repository treats as the logged-in user.
        this.userId = userId ?: ""
    }

    override fun refresh() {
        // The user and the first page are requested side by side; either can fail without stopping
        // the other.
        loadUserInfo()
        repository?.getUserRecordList(1, userId, pageSize)?.subscribe({
            page = 1
            view?.setNewListData(it)
            view?.refreshSuccess()
            // A page shorter than pageSize is the last one.
            view?.noMoreData(it.size < pageSize)
        }, {
            view?.showNetErrorMsg(it)
            view?.refreshFail()
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }
    }

    override fun loadMore() {
        // The page only advances when it has been loaded.
        repository?.getUserRecordList(page + 1, userId, pageSize)?.subscribe({
            // Example: pages 1 and 2 are loaded, so page is 2; a failed request for 3 leaves it at
            // 2, and the next loadMore asks for 3 again.
            page += 1
            view?.addData(it)
            view?.loadMoreSuccess()
            if (it.size < pageSize) view?.noMoreData(true)
        }, {
            view?.showNetErrorMsg(it)
            view?.loadMoreFail()
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }
    }

    private fun loadUserInfo() {
        repository?.getUserInfo(userId)?.subscribe({
            view?.setUserInfo(it)
            // isMe is called only for the signed-in user's own profile.
            if (ActionGuard.isCurrentUser(it.id)) view?.isMe()
        }, {
            view?.showNetErrorMsg(it)
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }
    }

    override fun follow(isFollow: Int, id: String) {
        val followed = isFollow == FOLLOW || isFollow == MUTUAL_FOLLOW
        // The user is reloaded afterwards: the relation and the fans count have changed.
        repository?.followUser(id, !followed)?.subscribe({
            loadUserInfo()
        }, {
            view?.showNetErrorMsg(it)
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }
    }

    override fun pickSquare(id: Int, picked: Boolean, position: Int, votes: Int) {
        // A -1 id or position, or an already picked item, sends nothing.
        if (id == -1 || position == -1 || picked) return
        // With no votes left nothing is sent, and the view shows the notice for that row.
        if (votes < 1) {
            view?.showNoPick(position)
            return
        }
        repository?.sendPick(id)?.subscribe({
            // On success the server's remaining vote count replaces the one passed in; on failure
            // the old count goes back to the view.
            view?.picked(position, true, it)
        }, {
            view?.picked(position, false, votes)
            view?.showNetErrorMsg(it)
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }
    }

    override fun onAttach(context: Context?) {
    }

    override fun onDestroy() {
        view = null
        repository = null
    }
}
