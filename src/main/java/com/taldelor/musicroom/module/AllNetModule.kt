/*
 * Each method is one request: ApiServersFactory builds the service, the arguments reach it
 * unchanged, and unwrap turns the reply into its payload or into an error carrying the server's
 * msg.
 */
package com.taldelor.musicroom.module

import com.taldelor.musicroom.bean.CountryInfo
import com.taldelor.musicroom.bean.HomeResult
import com.taldelor.musicroom.bean.MessageBean
import com.taldelor.musicroom.bean.ProvinceInfo
import com.taldelor.musicroom.bean.RankItemBean
import com.taldelor.musicroom.bean.RankTodayResoult
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.bean.SpecialMusicBean
import com.taldelor.musicroom.bean.SquareSongBean
import com.taldelor.musicroom.net.ApiServersFactory
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.unwrap
import io.reactivex.Observable

/**
 * 首页、排行、地区、消息等网络请求；sendPick 等用户请求来自 MusicRepository。
 * 结果已解包并切回主线程
 */
class AllNetModule : MusicRepository() {

    /**
     * Takes no arguments; the whole country list comes at once.
     */
    fun getCountryList(): Observable<ArrayList<CountryInfo>> =
        ApiServersFactory.create().getAllCountrys().unwrap()

    /**
     * code is a country's code as CountryInfo carries it; the provinces arrive with their cities
     * inside.
     */
    fun getProvinceList(code: String): Observable<ArrayList<ProvinceInfo>> =
        ApiServersFactory.create().getProvinceList(code).unwrap()

    fun searchSongs(key: String): Observable<MutableList<SongBean>> =
        ApiServersFactory.create().searchSong(key).unwrap()

    /**
     * 发送验证码；成功时没有数据也照常通知
     */
    fun sendCode(phoneCode: String, phoneNumber: String): Observable<String> =
        ApiServersFactory.create().sendCode(phoneCode, phoneNumber).unwrap("")

    /**
     * 上传歌词；成功时没有数据也照常通知
     */
    fun uploadLyric(songName: String, artist: String, lyric0: String, lyric1: String): Observable<String> {
        // The keys are the form fields the server reads; lyric0 and lyric1 are sent as given, even
        // when empty.
        val params = HashMap<String, String>()
        params["title"] = songName
        params["artist"] = artist
        params["lyric0"] = lyric0
        params["lyric1"] = lyric1
        return ApiServersFactory.create().uploadLyric(params).unwrap("")
    }

    /**
     * pageNum and pageSize pass through untouched; the caller keeps track of pages.
     */
    fun getUserMessages(pageNum: Int, pageSize: Int): Observable<List<MessageBean>> =
        ApiServersFactory.create().getUserMessageList(pageNum, pageSize).unwrap()

    fun getLeadRankList(): Observable<List<RankItemBean>> =
        ApiServersFactory.create().getLeadRankList().unwrap()

    /**
     * One request gives both the rank list and the viewer's own score for the day.
     */
    fun getTodayRankList(): Observable<RankTodayResoult> =
        ApiServersFactory.create().getTodayRankList().unwrap()

    /**
     * gameTypeId 2 专辑，15 明星
     */
    fun getSpecialMusic(gameTypeId: Int): Observable<SpecialMusicBean> =
        ApiServersFactory.create().getSpecialMusic(gameTypeId).unwrap()

    /**
     * Square recordings, paged like getUserMessages.
     */
    fun getSquareList(pageNum: Int, pageSize: Int): Observable<List<SquareSongBean>> =
        ApiServersFactory.create().getSquareList(pageNum, pageSize).unwrap()

    fun getHomeResult(): Observable<HomeResult> =
        ApiServersFactory.create().getHomeResult().unwrap()
}
