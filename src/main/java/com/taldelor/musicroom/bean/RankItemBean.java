/*
 * One rank entry; the rank adapters show count and tolerate a null user.
 */
package com.taldelor.musicroom.bean;

/**
 * 排行榜中的一项：用户和他的得分
 */
public class RankItemBean {

    public int count;
    public UserDetailInfo user;

}
