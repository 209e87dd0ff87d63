/*
 * Declares a presenter contract that receives a possibly null Uri to intercept.
 */
package com.taldelor.musicroom.presenter

import android.net.Uri
import com.taldelor.component.BasePresenter

interface InsLoginPresenter: BasePresenter {
    fun interceptUrl(url: Uri?)
}
