/*
 * Fetches a paged song list and a banner through AllNetModule, hands results or errors to a
 * LeadListView, and sends pick requests. Each subscription is added to RxNetLife under the view's
 * netKey. Once onDestroy nulls view and module, safe calls turn later loads and callbacks into
 * no-ops.
 */
package com.taldelor.musicroom.presenter

import android.content.Context
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.bean.HomeResult
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.view.LeadListView
import com.taldelor.musicroom.module.AllNetModule

class LeadListPresenterImp(view: LeadListView?) : LeadListPresenter {
    var view: LeadListView? = view
    private var module: AllNetModule? = AllNetModule()
    //分页数量
    private var pageSize = 10

    /**
     * Both requests start on every call, so the banner reloads with each page; page 1 replaces the
     * list, and later pages append to it.
     */
    override fun loadData(page: Int) {
        //1.获取推荐列表数据
        //2.获取首页广告数据
        module?.getSquareList(page, pageSize)?.subscribe( { it: List<SquareSongBean> ->
            if (page == 1) view?.setList(it.toMutableList())
            else view?.loadMoreSuccess(it.toMutableList())

            // With pageSize 10, a 7-item page ends paging, while a full 10-item page leaves it
            // open.
            if (it.size < pageSize) view?.noMoreData()
        }, {
            view?.showNetErrorMsg(it)
            if (page == 1) view?.refreshFail() else view?.loadMoreFail()
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }

        module?.getHomeResult()?.subscribe({ it: HomeResult ->
            view?.setBanner(it.bannerList)
        }, {
            view?.showNetErrorMsg(it)
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }

    }

    override fun sendPick(id: Int, picked: Boolean, position: Int, pickCount: Int) {
        // An id or position of -1, or an item already picked, sends nothing.
        if (id == -1 || position == -1 || picked) return
        if (pickCount < 1) {
            view?.showNoPick(position)
            return
        }

        // Success passes the result of sendPick; failure passes the unchanged pickCount back.
        module?.sendPick(id)?.subscribe({
            //点赞成功
            view?.picked(position, true, it)
        }, {
            //点赞失败
            view?.picked(position, false, pickCount)
            view?.showNetErrorMsg(it)
        }).let { RxNetLife.getNetLife().add(view?.netKey, it) }

    }

    override fun onAttach(context: Context?) {
    }

    override fun onDestroy() {
        view = null
        module = null
    }

}
