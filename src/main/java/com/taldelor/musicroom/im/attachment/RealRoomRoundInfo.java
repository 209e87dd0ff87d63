/*
 * Body for one round: round number, allowed grab time, the user, song info and the users grabbing
 * the mic. When a field is not set, round defaults to 0 and allowGrabTime to 3.
 */
package com.taldelor.musicroom.im.attachment;

import com.taldelor.musicroom.bean.UserDetailInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 真实房间回合信息
 *
 */
public class RealRoomRoundInfo extends BaseAttachmentBody {
    /**
     * 当前轮数
     */
    public int round = 0;
    /**
     * 允许抢麦时间
     */
    public int allowGrabTime = 3;
    /**
     * 用户信息
     */
    public UserDetailInfo userInfo;
    /**
     * 歌曲信息
     */
    public MusicInfo musicInfo;
    /**
     * 正在抢麦的用户列表
     */
    public List<UserDetailInfo> grabMicUsers;

    /**
     * MusicInfo is reused by the grab-mic and settlement bodies; it doesn't extend
     * BaseAttachmentBody, so it has no envelope of its own.
     */
    public static class MusicInfo implements Serializable {
        public int id;
        public String title;
        public String artist; //演唱者
        public String audioUrl;//歌曲的音频地址
        public String lyric0;//歌词1的url
        public String lyric1;//歌词2的url
        public String leaderSinger;//领唱者
        public int persitent;
        public String artistHead;
    }
}
