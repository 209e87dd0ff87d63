/*
 * Builds a page navigation step by step and hands it to the nonview Router library as an activity
 * route. Start with create(url), then chain the setters, each of which changes this instance's
 * fields and returns the same instance, and finish with open(context). open reads every collected
 * value once, turns it into a route built from the parsed URL and launches it. The builder keeps
 * no reference to the route after launching it.
 */
package com.taldelor.musicroom.router

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import com.lzh.nonview.router.Router
import com.lzh.nonview.router.activityresult.ActivityResultCallback
import com.lzh.nonview.router.interceptors.RouteInterceptor
import com.taldelor.util.Logger
import java.io.Serializable

class TRouter {


    companion object Companion{
        val TAG = "TRouter"
        fun create(url: String): TRouter {
            val router = TRouter()
            router.url = url
            return router
        }

        /**
         * Checks the URL only against one fixed prefix, so an empty string returns false before
         * startsWith runs. No other part of the URL is validated.
         */
        fun isLegalScheme(url: String): Boolean {
            return if (!TextUtils.isEmpty(url)) {
                url.startsWith("meetmusic://com.taldelor.meetmusic/page/")
            } else false
        }
    }

    private var url: String? = null
    private val extras = Bundle()
    private var flags: Int = 0
    private var callback: ActivityResultCallback? = null
    /**
     * This field, outAnimation and requestCode start at -1, and open passes them to the route
     * unchanged unless setAnim or requestCode changes them first.
     */
    private var inAnimation: Int = -1
    private var outAnimation: Int = -1
    private var requestCode: Int = -1
    private val interceptors = ArrayList<RouteInterceptor>()

    fun <T : Any> put(key: String, value: T?): TRouter {
        // Branches are tried in order, so a value that matches more than one type gets the first
        // matching branch. For example, a value that is both Serializable and Parcelable is stored
        // with putSerializable. A Bundle value copies all of its own keys into extras and ignores
        // key. A null value reaches the final else branch.
        when (value) {
            is Int -> extras.putInt(key, value)
            is IntArray -> extras.putIntArray(key, value)
            is Long -> extras.putLong(key, value)
            is LongArray -> extras.putLongArray(key, value)
            is String -> extras.putString(key, value)
            is Char-> extras.putChar(key, value)
            is CharArray -> extras.putCharArray(key, value)
            is Byte -> extras.putByte(key, value)
            is ByteArray -> extras.putByteArray(key, value)
            is Boolean -> extras.putBoolean(key, value)
            is BooleanArray -> extras.putBooleanArray(key, value)
            is Short -> extras.putShort(key, value)
            is ShortArray -> extras.putShortArray(key, value)
            is Float-> extras.putFloat(key, value)
            is FloatArray -> extras.putFloatArray(key, value)
            is Double  -> extras.putDouble(key, value)
            is DoubleArray  -> extras.putDoubleArray(key, value)

            is Serializable   -> extras.putSerializable(key, value)
            is Bundle    -> extras.putAll(value)
            is Parcelable -> extras.putParcelable(key, value)

            is CharSequence  -> extras.putCharSequence(key, value)
            is Array<*>  ->
                when {
                    value.isArrayOf<CharSequence>() -> extras.putCharSequenceArray(key, value as Array<CharSequence>)
                    value.isArrayOf<String>() -> extras.putStringArray(key, value as Array<String>)
                    value.isArrayOf<Parcelable>() -> extras.putParcelableArray(key, value as Array<Parcelable>)
                    // arrays of any other element type are stored as a string
                    else -> extras.putString(key, toJSON(value))
                }

            else -> extras.putString(key, toJSON(value ?: ""))
        }

        return this
    }

    fun <T : Parcelable> putParcelArrayList(key: String, value: ArrayList<out T>): TRouter {
        extras.putParcelableArrayList(key, value)
        return this
    }

    fun putStringArrayList(key: String, value: ArrayList<String>): TRouter {
        extras.putStringArrayList(key, value)
        return this
    }
    fun addExtras(extras: Bundle): TRouter {
        this.extras.putAll(extras)
        return this
    }

    fun addFlag(flag: Int): TRouter {
        // Flags build up with a bitwise OR rather than replacing each other. For example,
        // addFlag(0x1) followed by addFlag(0x4) gives flags equal to 0x5.
        flags = flags or flag
        return this
    }

    fun requestCode(requestCode: Int): TRouter {
        this.requestCode = requestCode
        return this
    }

    fun setAnim(inAnimation: Int, outAnimation: Int): TRouter {
        this.inAnimation = inAnimation
        this.outAnimation = outAnimation
        return this
    }


    fun setCallback(callback: ActivityResultCallback?): TRouter {
        // A null argument is ignored, so once a callback is set this method cannot clear it.
        if (callback != null) {
            this.callback = callback
        }
        return this
    }

    fun addInterceptor(interceptor: RouteInterceptor?): TRouter {
        if (interceptor != null) {
            this.interceptors.add(interceptor)
        }
        return this
    }

    fun open(context: Context?) {

        if (context == null) {
            // With a null context the navigation is only logged and dropped, and no route is
            // created.
            Logger.error("open  context is null")
            return
        }

        // url is null unless the instance came from create.
        val router = Router.create(Uri.parse(url))
        val route =
                router.getActivityRoute().addExtras(extras).addFlags(flags).requestCode(requestCode).setAnim(inAnimation, outAnimation)
        // The callback and interceptors are attached only when present, so a route without them is
        // built from the extras, flags, request code and animations alone.
        if (callback != null) {
            route.resultCallback(callback)
        }
        if (interceptors.isNotEmpty()) {
            for (interceptor in interceptors) {
                if (interceptor != null) route.addInterceptor(interceptor)
            }

        }


        route.open(context)


    }

    // Serialization is not implemented; always yields an empty string.
    fun <T : Any> toJSON(t: T): String = ""
}
