/*
 * Payload of today's rank request; currentDayScore belongs to the viewer, not to an entry.
 */
package com.taldelor.musicroom.bean;

import java.util.List;

/**
 * 今日排行：排行列表和当前用户今日得分
 */
public class RankTodayResoult {

    public List<RankItemBean> recordRankList;
    public int currentDayScore;

}
