/*
 * Declares the app's HTTP endpoints for a Retrofit client. They cover home and ranking data, song
 * and lyric search, recording upload and voting, login and verification codes, profile and follow
 * relations, upgrade info, lyric upload, user reports and messages. Each method returns an RxJava
 * Observable of a BaseResultBean wrapping the payload type, so callers unwrap the same envelope
 * everywhere. Paths are relative and resolve against the base URL of the Retrofit instance that
 * builds this interface. GET methods send their arguments as query strings. POST methods are
 * form-encoded and carry @Field or @FieldMap values in the body.
 */
package com.taldelor.musicroom.net;

import io.reactivex.Observable;

import com.taldelor.component.BaseResultBean;
import com.taldelor.musicroom.bean.CountryInfo;
import com.taldelor.musicroom.bean.HomeResult;
import com.taldelor.musicroom.bean.LoginResult;
import com.taldelor.musicroom.bean.MessageBean;
import com.taldelor.musicroom.bean.ProvinceInfo;
import com.taldelor.musicroom.bean.RankItemBean;
import com.taldelor.musicroom.bean.RankTodayResoult;
import com.taldelor.musicroom.bean.SongBean;
import com.taldelor.musicroom.bean.SpecialMusicBean;
import com.taldelor.musicroom.bean.SquareSongBean;
import com.taldelor.musicroom.bean.UpgradeBean;
import com.taldelor.musicroom.bean.UserDetailInfo;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface APIServers{
    /**
     * 首页推荐数据
     * @return
     */
    @GET("api/index/homeData")
    Observable<BaseResultBean<HomeResult>> getHomeResult();

    /**
     * 排行获取
     * @return
     */
    @GET("api/recordPost/getRecordRankList")
    Observable<BaseResultBean<List<RankItemBean>>> getLeadRankList();

    /**
     * 今日排行
     * @return
     */
    @GET("api/recordPost/getScoreRankList")
    Observable<BaseResultBean<RankTodayResoult>> getTodayRankList();

    /**
     * 专辑接口
     * @param gameTypeId
     * @return
     */
    @GET("api/user/getSongClassifyList")
    Observable<BaseResultBean<SpecialMusicBean>> getSpecialMusic(@Query("gameTypeId") int gameTypeId);


    /**
     * 搜索歌曲
     * @param songName
     * @return
     */
    @GET("api/recordPost/searchSong")
    Observable<BaseResultBean<List<SongBean>>> searchSong(@Query("name") String songName);

    /**
     * 搜索歌歌词
     * @param lyric
     * @return
     */
    @GET("api/recordPost/searchLyric")
    Observable<BaseResultBean<List<SongBean>>> findLyricsByName(@Query("songName") String lyric, @Query("artist") String artist);

    /**
     * 点歌广场歌词列表
     * @return
     */
    @GET("api/recordPost/getLyricList")
    Observable<BaseResultBean<List<SquareSongBean>>> getSquareList(@Query("pageNum") Integer pageNum, @Query("pageSize") Integer pageSize);

    /**
     * 获取推荐歌词列表
     * @return
     */
    @GET("api/recordPost/getHotLyric")
    Observable<BaseResultBean<List<SongBean>>> getRecommendSong();

    /**
     * 获取某首歌词下录音列表
     * @param pageNum
     * @param lyricId
     * @return
     */
    @GET("api/recordPost/getRecordList")
    Observable<BaseResultBean<List<SquareSongBean>>> getSingleSongRankList(@Query("pageNum") Integer pageNum, @Query("lyricId") Integer lyricId, @Query("type") Integer type);

    /**
     * 上传录音
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/recordPost/uploadRecord")
    Observable<BaseResultBean<Integer>> uploadSong(@FieldMap Map<String, Object> params);

    /**
     * 用户上传录音列表
     * @param pageNum
     * @param pageSize
     * @return
     */
    @GET("api/recordPost/getUserInfoRecordList")
    Observable<BaseResultBean<List<SquareSongBean>>> getUserLeadList(@Query("pageNum") Integer pageNum, @Query("userId") String userId, @Query("pageSize") Integer pageSize);

    /**
     * 获取国家列表
     * @return
     */
    @GET("api/country/all")
    Observable<BaseResultBean<ArrayList<CountryInfo>>> getAllCountrys();

    /**
     * 根据国家码返回省级信息
     * @param code
     * @return
     */
    @GET("api/country/getProvinceArea")
    Observable<BaseResultBean<ArrayList<ProvinceInfo>>> getProvinceList(@Query("code") String code);

    /**
     * 发送验证码
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/getVerifyCode")
    Observable<BaseResultBean<String>> sendCode(@Field("phoneCode") String code, @Field("phoneNumber") String phone);

    /**
     * 平台登录
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/registerWithPlatform")
    Observable<BaseResultBean<String>> loginWithPlatform(@FieldMap Map<String, String> params);


    /**
     * 用户登录接口
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/registerOrLoginWithCode")
    Observable<BaseResultBean<LoginResult>> loginWithPhone(@FieldMap Map<String, String> params);


    /**
     * 获取用户token
     * @param userId
     * @return
     */
    @GET("api/user/getUser")
    Observable<BaseResultBean<String>> getUserToken(@Query("userId") String userId);


    /**
     * 分享成功上报
     * @return
     */
    @FormUrlEncoded
    @POST("api/game/shareSuccess")
    Observable<BaseResultBean<String>> shareSuccess(@Field("roomId") String id);


    /**
     * 登录后修改用户信息
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/setUserInfo")
    Observable<BaseResultBean<String>> setUserInfo(@FieldMap Map<String, Object> params);

    /**
     * 检测版本跟新
     * @param platform
     * @return
     */
    @GET("api/index/getUpgradeInfo")
    Observable<BaseResultBean<UpgradeBean>> getUpgradeInfo(@Query("platform") String platform);


    /**
     * 用户通讯录列表
     * @param status
     * @return
     */
    @GET("api/relation/userFollowRelation")
    Observable<BaseResultBean<List<UserDetailInfo>>> getUserContacts(@Query("status") Integer status, @Query("pageNum") Integer pageNum);


    /**
     * 查询用户信息
     * @param userId
     * @return
     */
    @GET("api/user/findUserInfo")
    Observable<BaseResultBean<UserDetailInfo>> findUserInfo(@Query("userId") String userId);

    /**
     * 关注用户
     * @param targetId  被关注用户的id
     * @param flag  ture 为关注 ， false未取关
     * @return
     */
    @FormUrlEncoded
    @POST("api/relation/follow")
    Observable<BaseResultBean<Integer>> followUser(@Field("targetId") String targetId, @Field("flag") boolean flag);


    /**
     * 投票
     * @param recordId  录音id
     * @return
     */
    @FormUrlEncoded
    @POST("api/recordPost/voteForRecord")
    Observable<BaseResultBean<Integer>> sendPick(@Field("recordId") Integer  recordId);


    /**
     * 查看投票是否开启
     * @return
     */
    @GET("api/recordPost/getSharePick")
    Observable<BaseResultBean<Integer>> getSharePick();

    /**
     * 歌词上传
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/lyric/uploadLyric")
    Observable<BaseResultBean<String>> uploadLyric(@FieldMap HashMap<String,String> params);

    @FormUrlEncoded
    @POST("api/report/reportUser")
    Observable<BaseResultBean<String>> reportUser(@Field("reportedUserId") String reportedUserId, @Field("reason") String reason, @Field("content") String description);
    /**
     * 获取消息列表
     * @return
     */
    @GET("api/message/getMessages")
    Observable<BaseResultBean<List<MessageBean>>> getUserMessageList(@Query("pageNum") Integer pageNum, @Query("pageSize") Integer pageSize);

}
