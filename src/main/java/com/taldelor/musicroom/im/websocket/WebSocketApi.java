/*
 * Builds game requests for the socket and sends them as fire-and-forget messages. Each method
 * fills a fresh WebSocketApiRequestBean with a path constant, an "x-access-token" header and, when
 * needed, a body map. It then serializes the bean to JSON and hands the text to the shared
 * WebSocketManager. Nothing is returned; replies come back later through WebSocketManager.call,
 * keyed by their "code". If the socket is not connected at send time, sendMessage drops the
 * request and shows an error toast, so the caller is never told.
 */
package com.taldelor.musicroom.im.websocket;

import com.taldelor.musicroom.repository.UserModule;

import java.util.HashMap;

/**
 * Holds no state: every method reads the current token and the WebSocketManager singleton at the
 * moment it is called.
 */
public class WebSocketApi {
    /**
     * WebSocketManager.call also reads the "path" of an error reply, to tell a rejected
     * PATH_JOIN_GAME or PATH_ROOM_LIKE from the rest.
     */
    public static final String PATH_USER_READY = "/api/game/ready";
    public static final String PATH_GRAB_MIC = "/api/game/grabMicrophone";
    public static final String PATH_BEGIN_RECOGNIZE = "/api/game/beginRecognize";
    public static final String PATH_ROUND_OVER = "/api/game/roundOver";
    public static final String PATH_GET_SETTLEMENT = "/api/game/clientOverGame";
    public static final String PATH_SONG_SCORE = "/api/game/songResult";
    public static final String PATH_ROOM_LIKE = "/api/gift/like";
    public static final String PATH_JOIN_GAME = "/api/game/joinGame";
    public static final String PATH_GAME_BEGIN = "/api/game/beginGame";
    public static final String PATH_CANCEL_GAME = "/api/game/cancelGame";

    /**
     * A server rejection carries path PATH_JOIN_GAME, which WebSocketManager.call turns into an
     * AlreadyInGameEvent. The classifyId passed here is sent as an integer in the body.
     */
    public void joinGame(int classifyId) {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_JOIN_GAME;
        bean.header = new HashMap<>();
        // The token is read on each call rather than cached, so a token that WebSocketServer saves
        // later is used by the next request.
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        bean.body = new HashMap<>();
        bean.body.put("classifyId", classifyId);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

    /**
     * Sends the same body shape as joinGame, with only the path differing.
     */
    public void cancelGame(int classifyId) {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_CANCEL_GAME;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        bean.body = new HashMap<>();
        bean.body.put("classifyId", classifyId);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

    /**
     * The round number and the grab flag are both sent as body fields; the caller decides whether
     * isGrab is true or false.
     */
    public void grabMic(Integer round, boolean isGrab) {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_GRAB_MIC;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        bean.body = new HashMap<>();
        bean.body.put("round", round);
        bean.body.put("isGrab", isGrab);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

    /**
     * No body map is set, so fastjson's default of omitting null fields leaves the "body" key out
     * of the JSON.
     */
    public void userReady() {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_USER_READY;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

    /**
     * Sends the round number in the body.
     */
    public void roundOver(Integer round) {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_ROUND_OVER;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        bean.body = new HashMap<>();
        bean.body.put("round", round);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

    /**
     * The request has no body. If the server rejects it with path PATH_ROOM_LIKE,
     * WebSocketManager.call posts a LikeFailedEvent carrying the server's "msg".
     */
    public void roomLike() {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_ROOM_LIKE;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }


    /**
     * Sends three body fields: the lyric id, whether the attempt succeeded, and the float score,
     * all in one message.
     */
    public void sendScore(int lyricId, boolean success, float score) {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_SONG_SCORE;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        bean.body = new HashMap<>();
        bean.body.put("lyricId", lyricId);
        bean.body.put("success", success);
        bean.body.put("score", score);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

    /**
     * The room is identified by a string roomId here, whereas other requests send integer ids or
     * round numbers.
     */
    public void sendGameBegin(String roomId) {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_GAME_BEGIN;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        bean.body = new HashMap<>();
        bean.body.put("roomId", roomId);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }
    /**
     * The request carries only the path and the token; no body is sent.
     */
    public void getSettlement() {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_GET_SETTLEMENT;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }
    /**
     * Like getSettlement, this sends only the path and the token.
     */
    public void beginRecognizer() {
        WebSocketApiRequestBean bean = new WebSocketApiRequestBean();
        bean.path = PATH_BEGIN_RECOGNIZE;
        bean.header = new HashMap<>();
        String token = UserModule.INSTANCE.getToken();
        bean.header.put("x-access-token", token);
        WebSocketManager.getInstance().sendMessage(bean.toJsonString());
    }

}
