/*
 * Home page payload as parsed from the server, holding the list of banners.
 */
package com.taldelor.musicroom.bean;

import java.util.List;

/**
 * 首页推荐数据
 */
public class HomeResult {

    public List<BannerBean> bannerList;

}
