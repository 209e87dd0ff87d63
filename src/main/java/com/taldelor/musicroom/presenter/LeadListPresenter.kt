/*
 * Presenter contract for the lead list, whose results go to a LeadListView.
 */
package com.taldelor.musicroom.presenter

import com.taldelor.component.BasePresenter

interface LeadListPresenter : BasePresenter {
    /**
     * Also loads the banners.
     */
    fun loadData(page: Int)

    /**
     * position is handed back to the view; pickCount is the user's picks left.
     */
    fun sendPick(id: Int, picked: Boolean, position: Int, pickCount: Int)
}
