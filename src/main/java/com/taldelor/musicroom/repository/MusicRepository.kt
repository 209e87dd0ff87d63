/*
 * Collects the user, lyric and recording requests in one open class, which AllNetModule extends.
 * Each method creates the API service through ApiServersFactory, hands its arguments over, packing
 * some into a map of the server's field names first, and chains unwrap, so callers only subscribe
 * and keep the Disposable. Methods chained with unwrap("") emit an empty string for a success
 * without data; the rest turn that case into an error. loginWithPlatform fills gaps before
 * sending: with fullName null and username "u1", nickName is "u1", and a null profilePicture
 * becomes an empty headImgUrl.
 */
package com.taldelor.musicroom.repository

import com.taldelor.musicroom.bean.InsUserInfo
import com.taldelor.musicroom.bean.LoginResult
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.bean.UpgradeBean
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.net.ApiServersFactory
import io.reactivex.Observable

/**
 * 用户、歌词、录音相关的网络请求；结果已解包并切回主线程
 */
open class MusicRepository {

    /**
     * 查询用户信息，userId 为空时查询当前用户
     */
    fun getUserInfo(userId: String): Observable<UserDetailInfo> =
        ApiServersFactory.create().findUserInfo(userId).unwrap()

    /**
     * artist may be null and is passed on as null.
     */
    fun findLyricsByName(songName: String, artist: String?): Observable<List<SongBean>> =
        ApiServersFactory.create().findLyricsByName(songName, artist).unwrap()

    /**
     * type 0: ranked by position; 1: fixed rank in each item's index.
     */
    fun getSingleSongRankList(pageNum: Int, lyricId: Int, type: Int): Observable<List<SquareSongBean>> =
        ApiServersFactory.create().getSingleSongRankList(pageNum, lyricId, type).unwrap()

    /**
     * 投票，返回用户剩余的投票数
     */
    fun sendPick(recordId: Int): Observable<Int> =
        ApiServersFactory.create().sendPick(recordId).unwrap()

    /**
     * flag true 关注，false 取关
     */
    fun followUser(targetId: String, flag: Boolean): Observable<Int> =
        ApiServersFactory.create().followUser(targetId, flag).unwrap()

    /**
     * The payload is the token string itself, not wrapped in a bean.
     */
    fun getUserToken(userId: String): Observable<String> =
        ApiServersFactory.create().getUserToken(userId).unwrap()

    /**
     * 结算分享成功上报
     */
    fun shareSuccess(roomId: String): Observable<String> =
        ApiServersFactory.create().shareSuccess(roomId).unwrap()

    /**
     * Sends PLATFORM so the server answers with this platform's upgrade data.
     */
    fun getUpgradeInfo(): Observable<UpgradeBean> =
        ApiServersFactory.create().getUpgradeInfo(PLATFORM).unwrap()

    /**
     * 分享后获取投票数，返回用户的投票数
     */
    fun getSharePick(): Observable<Int> =
        ApiServersFactory.create().getSharePick().unwrap()

    /**
     * 手机号 + 验证码登录（没有账号时注册）
     */
    fun loginWithPhone(phoneCode: String, phoneNumber: String, code: String): Observable<LoginResult> =
        ApiServersFactory.create().loginWithPhone(
            mapOf("phoneCode" to phoneCode, "phoneNumber" to phoneNumber, "code" to code)
        ).unwrap()

    /**
     * Instagram 授权后登录（没有账号时注册），返回 token
     */
    fun loginWithPlatform(info: InsUserInfo): Observable<String> =
        ApiServersFactory.create().loginWithPlatform(
            mapOf(
                "platform" to "instagram", "openId" to info.id,
                "nickName" to (info.fullName ?: info.username), "headImgUrl" to (info.profilePicture ?: "")
            )
        ).unwrap()

    /**
     * 推荐歌词列表
     */
    fun getRecommendSong(): Observable<List<SongBean>> =
        ApiServersFactory.create().getRecommendSong().unwrap()

    /**
     * 上传录音（歌词 id、时长秒数、录音文件的地址），返回新录音的 id
     */
    fun uploadSong(lyricId: Int, persitent: Int, recordUrl: String): Observable<Int> =
        ApiServersFactory.create().uploadSong(mapOf("lyricId" to lyricId, "persitent" to persitent, "recordUrl" to recordUrl)).unwrap()

    /**
     * 用户上传的录音，userId 为空时查询当前用户
     */
    fun getUserRecordList(pageNum: Int, userId: String, pageSize: Int): Observable<List<SquareSongBean>> =
        ApiServersFactory.create().getUserLeadList(pageNum, userId, pageSize).unwrap()

    /**
     * 修改当前用户的资料（nickName、address、headImgUrl 等）；成功时没有数据也照常通知
     */
    fun setUserInfo(params: Map<String, Any>): Observable<String> =
        ApiServersFactory.create().setUserInfo(params).unwrap("")

    /**
     * status 1 关注，2 粉丝，3 相互关注
     */
    fun getUserContacts(status: Int, pageNum: Int): Observable<List<UserDetailInfo>> =
        ApiServersFactory.create().getUserContacts(status, pageNum).unwrap()

    /**
     * 举报用户；成功时没有数据也照常通知
     */
    fun reportUser(reportedUserId: String, reason: String, content: String): Observable<String> =
        ApiServersFactory.create().reportUser(reportedUserId, reason, content).unwrap("")

    companion object {
        // The platform name sent with getUpgradeInfo.
        const val PLATFORM = "android"
    }
}
