/*
 * Serializable so it fits in an Intent extra; InsLoginPresenterImpl fills it from the token reply.
 */
package com.taldelor.musicroom.bean;

import java.io.Serializable;

/**
 * Instagram 授权后拿到的用户信息，放在 Intent 的 "info" 中返回登录页
 */
public class InsUserInfo implements Serializable {

    public String id;
    public String username;
    public String fullName;
    public String profilePicture;

}
