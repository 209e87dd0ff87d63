/*
 * Phone login payload; AuthCodeFragment saves the token and hands on the user.
 */
package com.taldelor.musicroom.bean;

/**
 * 登录结果：token 和登录的用户
 */
public class LoginResult {

    public String token;
    public UserDetailInfo user;

}
