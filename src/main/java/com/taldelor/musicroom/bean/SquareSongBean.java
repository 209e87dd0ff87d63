/*
 * One recording as the square and rank lists receive it, with its singer, lyric and vote state.
 */
package com.taldelor.musicroom.bean;

/**
 * 点歌广场/歌曲排行中的一条录音
 */
public class SquareSongBean {

    public int id;
    public UserDetailInfo user; //录音的用户
    public SongBean lyricVo; //录音所唱的歌词
    public int count; //这首歌词的演唱人数
    /**
     * Boxed, so it may be null when absent.
     */
    public Integer votes; //投票数
    public boolean picked; //当前用户是否已投票
    public long time; //录音时间（毫秒）
    public int persitent; //录音时长（秒）
    public String recordUrl;
    public String shareUrl;
    /**
     * Fixed rank (0-based) used by the single-song rank list of type 1.
     */
    public int index;

}
