package com.taldelor.musicroom.net;

import a.a.ab;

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
    ab<BaseResultBean<HomeResult>> getHomeResult();

    /**
     * 排行获取
     * @return
     */
    @GET("api/recordPost/getRecordRankList")
    ab<BaseResultBean<List<RankItemBean>>> getLeadRankList();

    /**
     * 今日排行
     * @return
     */
    @GET("api/recordPost/getScoreRankList")
    ab<BaseResultBean<RankTodayResoult>> getTodayRankList();

    /**
     * 专辑接口
     * @param gameTypeId
     * @return
     */
    @GET("api/user/getSongClassifyList")
    ab<BaseResultBean<SpecialMusicBean>> getSpecialMusic(@Query("gameTypeId") int gameTypeId);


    /**
     * 搜索歌曲
     * @param songName
     * @return
     */
    @GET("api/recordPost/searchSong")
    ab<BaseResultBean<List<SongBean>>> searchSong(@Query("name") String songName);

    /**
     * 搜索歌歌词
     * @param lyric
     * @return
     */
    @GET("api/recordPost/searchLyric")
    ab<BaseResultBean<List<SongBean>>> findLyricsByName(@Query("songName") String lyric, @Query("artist") String artist);

    /**
     * 点歌广场歌词列表
     * @return
     */
    @GET("api/recordPost/getLyricList")
    ab<BaseResultBean<List<SquareSongBean>>> getSquareList(@Query("pageNum") Integer pageNum, @Query("pageSize") Integer pageSize);

    /**
     * 获取推荐歌词列表
     * @return
     */
    @GET("api/recordPost/getHotLyric")
    ab<BaseResultBean<List<SongBean>>> getRecommendSong();

    /**
     * 获取某首歌词下录音列表
     * @param pageNum
     * @param lyricId
     * @return
     */
    @GET("api/recordPost/getRecordList")
    ab<BaseResultBean<List<SquareSongBean>>> getSingleSongRankList(@Query("pageNum") Integer pageNum, @Query("lyricId") Integer lyricId, @Query("type") Integer type);

    /**
     * 上传录音
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/recordPost/uploadRecord")
    ab<BaseResultBean<Integer>> uploadSong(@FieldMap Map<String, Object> params);

    /**
     * 用户上传录音列表
     * @param pageNum
     * @param pageSize
     * @return
     */
    @GET("api/recordPost/getUserInfoRecordList")
    ab<BaseResultBean<List<SquareSongBean>>> getUserLeadList(@Query("pageNum") Integer pageNum, @Query("userId") String userId, @Query("pageSize") Integer pageSize);

    /**
     * 获取国家列表
     * @return
     */
    @GET("api/country/all")
    ab<BaseResultBean<ArrayList<CountryInfo>>> getAllCountrys();

    /**
     * 根据国家码返回省级信息
     * @param code
     * @return
     */
    @GET("api/country/getProvinceArea")
    ab<BaseResultBean<ArrayList<ProvinceInfo>>> getProvinceList(@Query("code") String code);

    /**
     * 发送验证码
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/getVerifyCode")
    ab<BaseResultBean<String>> sendCode(@Field("phoneCode") String code, @Field("phoneNumber") String phone);

    /**
     * 平台登录
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/registerWithPlatform")
    ab<BaseResultBean<String>> loginWithPlatform(@FieldMap Map<String, String> params);


    /**
     * 用户登录接口
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/registerOrLoginWithCode")
    ab<BaseResultBean<LoginResult>> loginWithPhone(@FieldMap Map<String, String> params);


    /**
     * 获取用户token
     * @param userId
     * @return
     */
    @GET("api/user/getUser")
    ab<BaseResultBean<String>> getUserToken(@Query("userId") String userId);


    /**
     * 分享成功上报
     * @return
     */
    @FormUrlEncoded
    @POST("api/game/shareSuccess")
    ab<BaseResultBean<String>> shareSuccess(@Field("roomId") String id);


    /**
     * 登录后修改用户信息
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/setUserInfo")
    ab<BaseResultBean<String>> setUserInfo(@FieldMap Map<String, Object> params);

    /**
     * 检测版本跟新
     * @param platform
     * @return
     */
    @GET("api/index/getUpgradeInfo")
    ab<BaseResultBean<UpgradeBean>> getUpgradeInfo(@Query("platform") String platform);


    /**
     * 用户通讯录列表
     * @param status
     * @return
     */
    @GET("api/relation/userFollowRelation")
    ab<BaseResultBean<List<UserDetailInfo>>> getUserContacts(@Query("status") Integer status, @Query("pageNum") Integer pageNum);


    /**
     * 查询用户信息
     * @param userId
     * @return
     */
    @GET("api/user/findUserInfo")
    ab<BaseResultBean<UserDetailInfo>> findUserInfo(@Query("userId") String userId);

    /**
     * 关注用户
     * @param targetId  被关注用户的id
     * @param flag  ture 为关注 ， false未取关
     * @return
     */
    @FormUrlEncoded
    @POST("api/relation/follow")
    ab<BaseResultBean<Integer>> followUser(@Field("targetId") String targetId, @Field("flag") boolean flag);


    /**
     * 投票
     * @param recordId  录音id
     * @return
     */
    @FormUrlEncoded
    @POST("api/recordPost/voteForRecord")
    ab<BaseResultBean<Integer>> sendPick(@Field("recordId") Integer  recordId);


    /**
     * 查看投票是否开启
     * @return
     */
    @GET("api/recordPost/getSharePick")
    ab<BaseResultBean<Integer>> getSharePick();

    /**
     * 歌词上传
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/lyric/uploadLyric")
    ab<BaseResultBean<String>> uploadLyric(@FieldMap HashMap<String,String> params);

    @FormUrlEncoded
    @POST("api/report/reportUser")
    ab<BaseResultBean<String>> reportUser(@Field("reportedUserId") String reportedUserId, @Field("reason") String reson, @Field("content") String description);
    /**
     * 获取消息列表
     * @return
     */
    @GET("api/message/getMessages")
    ab<BaseResultBean<List<MessageBean>>> getUserMessageList(@Query("pageNum") Integer pageNum, @Query("pageSize") Integer pageSize);

}
