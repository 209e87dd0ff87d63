/*
 * Holds an image and a title for one item, either as two int ids or as two strings; each
 * constructor fills only its own pair.
 */
package com.taldelor.musicroom.bean;

public class ImageTitleBean {
    //图片
    public int imgId;
    //title
    public int titleId;
    public String title;
    public String img;

    public String extra;

    public ImageTitleBean(int imgId, int titleId) {
        this.imgId = imgId;
        this.titleId = titleId;
    }

    public ImageTitleBean(String img, String title) {
        this.img = img;
        this.title = title;
    }
}
