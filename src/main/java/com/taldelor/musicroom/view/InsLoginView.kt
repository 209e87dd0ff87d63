/*
 * Callbacks that InsLoginPresenterImpl calls while it handles the sign-in redirect and the profile
 * exchange.
 */
package com.taldelor.musicroom.view

import com.taldelor.component.BaseView
import com.taldelor.musicroom.bean.InsUserInfo

interface InsLoginView : BaseView {
    fun hideWebShowLoading()

    fun getInfoSuccess(info: InsUserInfo)

    fun userDenied()

    fun otherError()
}
