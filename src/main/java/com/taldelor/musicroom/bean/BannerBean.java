/*
 * Plain field holder for one home-page banner, filled from the home result.
 */
package com.taldelor.musicroom.bean;

/**
 * 首页广告：img 为图片地址，scheme 为点击打开的链接
 */
public class BannerBean {

    public String scheme;
    public String title;
    public String img;

}
