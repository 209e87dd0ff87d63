/*
 * Keeps the login session: token, id and name are stored in SharedPrefs, and the current user is
 * held both in memory and in a LiveData for observers. setUserInfo fills both stores and persists
 * the id and name, and clear empties them again. The daily checks compare today's date string from
 * DateFormat.getDateInstance() with a stored string. The first-use flags return true once and then
 * write false.
 */
package com.taldelor.musicroom.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.util.DateUtils
import com.taldelor.util.Logger
import com.taldelor.util.SharedPrefs
import java.text.DateFormat

object UserModule {

    /**
     * This field and cache always hold the same user, because setUserInfo, setPick and clear each
     * update both together.
     */
    private var mCacheUser: UserDetailInfo? = null
    private val cache: MutableLiveData<UserDetailInfo?> = MutableLiveData()

    private val TOKEN = "_token"
    private val USERNAME = "_name"
    private val LAST_SHARE_PICK = "_sp_last_share_pick"
    private val LAST_LOGIN = "_sp_last_login"

    fun saveToken(token: String) {
        SharedPrefs.getInstance().putString(TOKEN, token)
    }

    fun getToken(): String {
        return SharedPrefs.getInstance().getString(TOKEN)
    }

    private fun saveId(id: String) {
        SharedPrefs.getInstance().putString("userId", id)
    }

    fun getId(): String {
        return SharedPrefs.getInstance().getString("userId")
    }

    private fun saveName(name: String) {
        SharedPrefs.getInstance().putString(USERNAME, name)
    }

    fun getName(): String {
        return SharedPrefs.getInstance().getString(USERNAME)
    }

    fun setUserInfo(info: UserDetailInfo) {
        mCacheUser = info
        // LiveData.setValue must run on the main thread, so callers of setUserInfo must be on it.
        cache.value = info
        saveId(info.id)
        saveName(info.nickName)
    }

    /**
     * 保存最后分享或点赞日期
     * 供每日分享和点赞用于判断当天是否分享或点赞过
     */
    fun saveLastSharePickTime() {
        SharedPrefs.getInstance().putString(
            LAST_SHARE_PICK,
            DateUtils.getNowString(DateFormat.getDateInstance())
        )
    }

    private fun getLastShareTime(): String {
        // An empty default lets checkShare treat a missing record as not shared yet.
        return SharedPrefs.getInstance().getString(LAST_SHARE_PICK, "")
    }

    /**
     * 判断今天是否还未分享或点赞过
     */
    fun checkShare(): Boolean {
        val t = getLastShareTime()
        if (t.isEmpty()) {
            return true
        }
        // Equal strings mean the same day, giving false; any other stored date gives true.
        return DateUtils.getNowString(DateFormat.getDateInstance()) != t
    }

    /**
     * 记录本次登录日期
     */
    private fun saveLastLogin() {
        SharedPrefs.getInstance().putString(
            LAST_LOGIN,
            DateUtils.getNowString(DateFormat.getDateInstance())
        )
    }

    private fun getLastLogin(): String {
        return SharedPrefs.getInstance().getString(LAST_LOGIN)
    }

    /**
     * Returns true and records today on the first call of a day, then returns false for later
     * calls that same day.
     */
    fun checkLastLogin(): Boolean {
        val lastLogin = getLastLogin()
        if (lastLogin.isEmpty()) {
            saveLastLogin()
            return true
        }
        Logger.log("上一次登录时间 = $lastLogin")
        val nowDate = DateUtils.getNowString(DateFormat.getDateInstance())
        if (nowDate == lastLogin) {
            return false
        }
        saveLastLogin()
        return true
    }

    /**
     * 判断是否第一次使用
     */
    fun isFirstUse(): Boolean {
        // Reading the flag also clears it, so a first call returns true and every later call
        // returns false.
        val first = SharedPrefs.getInstance().getBoolean("isFirst", true)
        if (first) {
            SharedPrefs.getInstance().putBoolean("isFirst", false)
        }
        return first
    }

    /**
     * 判断是否第一次引导
     */
    fun isFirstLead(): Boolean {
        val first = SharedPrefs.getInstance().getBoolean("isFirstLead", true)
        if (first) {
            SharedPrefs.getInstance().putBoolean("isFirstLead", false)
        }
        return first
    }

    /**
     * 退出登录：清除 token、id、名字和缓存的用户
     */
    fun clear() {
        // Only the session keys are removed here, while the last share or pick date, the last
        // login date and the first-use flags stay stored.
        mCacheUser = null
        cache.value = null
        SharedPrefs.getInstance().remove(TOKEN)
        SharedPrefs.getInstance().remove("userId")
        SharedPrefs.getInstance().remove(USERNAME)
    }

    fun getCacheUserInfo(): LiveData<UserDetailInfo?> {
        return cache
    }

    fun getUserInfo(): UserDetailInfo? {
        return mCacheUser
    }

    fun setPick(number: Int) {
        // With no cached user, nothing is updated and observers receive null again.
        mCacheUser?.votes = number
        cache.value = mCacheUser
    }


}
