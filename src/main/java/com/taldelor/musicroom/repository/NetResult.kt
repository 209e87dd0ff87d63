/*
 * Every repository request ends with unwrap, so the checks and thread switches below apply to all
 * of them.
 */
package com.taldelor.musicroom.repository

import com.taldelor.component.BaseResultBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Unwraps the envelope of an APIServers call: a code other than 200 becomes an error whose
 * message is the envelope's msg (what showNetErrorMsg shows). RxJava2 emits no null, so a success
 * without data gives ifNull, or the same error when there is none. The request runs on the io
 * scheduler and the result arrives on the main thread.
 */
internal fun <T : Any> Observable<BaseResultBean<T>>.unwrap(ifNull: T? = null): Observable<T> =
    map<T> { result ->
        if (!result.isSuccess) throw RuntimeException(result.msg)
        // For example, unwrap("") turns a success without data into "", so the subscriber of
        // sendCode still runs; plain unwrap() turns the same case into an error carrying msg.
        result.data ?: ifNull ?: throw RuntimeException(result.msg)
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
