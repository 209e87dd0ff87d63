/*
 * Public fields filled when a response is parsed; isSuccess only compares code with SUCCESS.
 */
package com.taldelor.component;

/**
 * 接口返回的统一外层：{"code": 200, "msg": "...", "data": ...}
 * Only code 200 is a success; any other code carries the reason in msg.
 */
public class BaseResultBean<T> {

    public static final int SUCCESS = 200;

    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
