/*
 * User profile record with contact details, social counts, game statistics, a mute time, identity
 * and avatar. It can travel as an Android Parcelable and through Java serialization. fastjson
 * annotations and transient mark list position and room-state flags to be left out. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.taldelor.musicroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 用户的基本信息
 */
public class UserDetailInfo implements Parcelable, Serializable {

    /**
     * Skipped by fastjson in both directions and by Java serialization, and never written to the
     * Parcel, so it resets to 0 on every copy.
     */
    @JSONField(deserialize = false, serialize = false)
    public transient int index; //在列表中的位置

    public String mmId;
    public String phoneCode;
    public String phoneNumber;
    public String birthday;
    public String address;

    public static final int MAN = 1;
    public static final int WOMAN = 0;

    /**
     * Boxed so it can be null; the Parcel code writes a presence byte before it to keep null apart
     * from 0.
     */
    public Integer votes;

    public int likeCount;
    public int fansCount;
    public int followCount;
    public int weekLeader;
    public int score;
    public int credit;
    public int age;
    public int isFollow;
    public int manOfTheMatch;
    public int totalGames;// 玩过歌的次数
    public int totalGrabSuccess;// 抢麦次数
    public int totalSongSuccess;

    public long prohibitionTime;//禁言时间
    public String id;
    public String nickName;
    /**
     * Defaults to WOMAN (0) when neither JSON nor the Parcel sets it.
     */
    public int sex = WOMAN; //性别 0为女 1位 男

    /**
     * Not transient, unlike the two flags below, so Java serialization keeps it while JSON and the
     * Parcel drop it; an unparcelled copy starts at true.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isAlive = true; //是否已退房
    @JSONField(deserialize = false, serialize = false)
    public transient boolean isReady; //是否准备
    @JSONField(deserialize = false, serialize = false)
    public transient boolean isSinging; //是否正在演唱

    public String headImgUrl;

    public UserDetailInfo() {
    }

    /**
     * The order here mirrors writeToParcel; index, isAlive, isReady and isSinging are not read, so
     * they keep their initial values.
     */
    protected UserDetailInfo(Parcel in) {
        mmId = in.readString();
        phoneCode = in.readString();
        phoneNumber = in.readString();
        birthday = in.readString();
        address = in.readString();
        // A 0 marker means votes was null when written; otherwise the int follows.
        if (in.readByte() == 0) {
            votes = null;
        } else {
            votes = in.readInt();
        }
        likeCount = in.readInt();
        fansCount = in.readInt();
        followCount = in.readInt();
        weekLeader = in.readInt();
        score = in.readInt();
        credit = in.readInt();
        age = in.readInt();
        isFollow = in.readInt();
        manOfTheMatch = in.readInt();
        totalGames = in.readInt();
        totalGrabSuccess = in.readInt();
        totalSongSuccess = in.readInt();
        prohibitionTime = in.readLong();
        id = in.readString();
        nickName = in.readString();
        sex = in.readInt();
        headImgUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mmId);
        dest.writeString(phoneCode);
        dest.writeString(phoneNumber);
        dest.writeString(birthday);
        dest.writeString(address);
        // Example: votes 5 is written as byte 1 followed by int 5; null is written as byte 0
        // alone, with no int.
        if (votes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(votes);
        }
        dest.writeInt(likeCount);
        dest.writeInt(fansCount);
        dest.writeInt(followCount);
        dest.writeInt(weekLeader);
        dest.writeInt(score);
        dest.writeInt(credit);
        dest.writeInt(age);
        dest.writeInt(isFollow);
        dest.writeInt(manOfTheMatch);
        dest.writeInt(totalGames);
        dest.writeInt(totalGrabSuccess);
        dest.writeInt(totalSongSuccess);
        dest.writeLong(prohibitionTime);
        dest.writeString(id);
        dest.writeString(nickName);
        dest.writeInt(sex);
        dest.writeString(headImgUrl);
    }

    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel in) {
            return new UserDetailInfo(in);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    //是否被关注
    public static final int FOLLOWED = 1;


}
