/*
 * User record extended for room settlement; its own index field hides the parent's transient
 * index.
 */
package com.taldelor.musicroom.bean;

/**
 * 房间结算的用户信息
 */
public class UserDetailInfo_Settlement extends UserDetailInfo {

    public int index;       //在房间里的位置

    public int currentSore; //当前积分

    public int grabMicCount = 0; //抢麦数
    public String selfMaxGrade_S ; //个人最高等级
}
