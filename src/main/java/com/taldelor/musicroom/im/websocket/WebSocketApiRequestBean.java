/*
 * Serializes the request shape (header map, path, body map) into JSON using fastjson.
 */
package com.taldelor.musicroom.im.websocket;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class WebSocketApiRequestBean {
    public Map<String, String> header;
    public String path;
    public Map<String, Object> body;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
