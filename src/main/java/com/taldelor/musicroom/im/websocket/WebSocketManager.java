/*
 * Keeps one socket.io client for the whole app and turns its incoming "message" events into app
 * actions. WebSocketServer calls setUrl before it calls initSocket. initSocket then connects with
 * the user token as a query parameter and registers this object as the "message" listener.
 * sendMessage emits outgoing requests on the same "message" event. call parses each reply's
 * numeric "code" and does one of three things: it opens a screen through TRouter, it posts a typed
 * bean or marker event on the default EventBus, or it shows a toast for an error. url and mClient
 * are the only shared state; close() clears mClient, which turns isOpen false and makes
 * sendMessage drop messages.
 */
package com.taldelor.musicroom.im.websocket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldelor.util.ActivityStack;
import com.taldelor.util.AppStateUtil;
import com.taldelor.util.Logger;
import com.taldelor.util.ToastUtils;
import com.taldelor.musicroom.MainApplication;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.activity.UserMatchingActivity;
import com.taldelor.musicroom.activity.UserPrepareActivity;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.im.attachment.BaseAttachment;
import com.taldelor.musicroom.im.attachment.RealRoomCreatedFailed;
import com.taldelor.musicroom.im.attachment.RealRoomCreditInfo;
import com.taldelor.musicroom.im.attachment.RealRoomGrabMicSuccess;
import com.taldelor.musicroom.im.attachment.RealRoomInfoCreatedInfo;
import com.taldelor.musicroom.im.attachment.RealRoomLifeCountInfo;
import com.taldelor.musicroom.im.attachment.RealRoomLikeInfo;
import com.taldelor.musicroom.im.attachment.RealRoomRoundInfo;
import com.taldelor.musicroom.im.attachment.RealRoomRoundScoreResult;
import com.taldelor.musicroom.im.attachment.RealRoomSettlementResult;
import com.taldelor.musicroom.im.attachment.VirtualRoomCreatedInfo;
import com.taldelor.musicroom.im.attachment.VirtualRoomUserReadyBean;
import com.taldelor.musicroom.router.TRouter;
import com.taldelor.musicroom.tools.RoomItems.AlreadyInGameEvent;
import com.taldelor.musicroom.tools.RoomItems.BeginRecognizeEvent;
import com.taldelor.musicroom.tools.RoomItems.GameOverEvent;
import com.taldelor.musicroom.tools.RoomItems.LikeFailedEvent;
import com.taldelor.musicroom.tools.RoomItems.NextSongEvent;
import com.taldelor.musicroom.tools.RoomItems.NoOneGrabEvent;
import com.taldelor.musicroom.tools.RoomItems.ReadyTimeoutEvent;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;

public class WebSocketManager implements Emitter.Listener {

    /**
     * The "WS#" prefix matches the one used by WebSocketServer, so log lines from both classes
     * share a common prefix.
     */
    public static final String TAG = "WS#" + WebSocketManager.class.getSimpleName();
    private static final String KEY_MESSAGE = "message";
    private static WebSocketManager sInstance;
    /**
     * Defaults to empty, so initSocket returns without connecting until setUrl has been called.
     */
    String url = "";
    private Socket mClient;

    private WebSocketManager() {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Creates the instance lazily with a check-lock-check, so concurrent first callers still get a
     * single instance.
     */
    public static WebSocketManager getInstance() {
        if (sInstance == null) {
            synchronized (WebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new WebSocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does nothing when a client is already connected, or when the url or token is empty. Any
     * exception, for example from URI.create on a malformed url, is logged and swallowed, leaving
     * mClient as close() left it.
     */
    public void initSocket() {
        if (isOpen()) {
            Logger.info(TAG, "initSocket()...err:already opened");
            return;
        }
        try {
            String token = UserModule.INSTANCE.getToken();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
                Logger.info(TAG, "initSocket()...err:empty");
                return;
            }
            // For a url U and a token T, the result is "U?token=T"; the server receives the token
            // as the query parameter "token".
            URI uri = URI.create(url + "?token=" + token);

            // An earlier client still connecting or reconnecting is dropped, so messages are
            // handled once. Listeners are attached before connect() so the first connect and
            // message events are not missed.
            close();
            mClient = IO.socket(uri);
            Logger.info(TAG, "initSocket()..." + url);
            mClient.on("connect", mOnConnectListener);
            mClient.on(Socket.EVENT_DISCONNECT, mOnDisConnectListener);
            mClient.on(Socket.EVENT_CONNECT_ERROR, mOnErrorListener);
            mClient.on(Socket.EVENT_CONNECT_TIMEOUT, mOnTimeOutListener);
            mClient.on(KEY_MESSAGE, this);
            mClient.connect();
        } catch (Exception e) {
            Logger.error(TAG, "initSocket()...err", e);
            e.printStackTrace();
        }
    }

    /**
     * This listener and the three below it only log. Reconnecting is left to WebSocketServer's
     * heartbeat, which checks isOpen.
     */
    private Emitter.Listener mOnConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.info(TAG, "mOnConnectListener()...connect success!");
        }
    };

    private Emitter.Listener mOnDisConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.info(TAG, "mOnDisConnectListener()...");
        }
    };

    private Emitter.Listener mOnErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.info(TAG, "mOnErrorListener()...");
        }
    };

    private Emitter.Listener mOnTimeOutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.info(TAG, "mOnTimeOutListener()...");
        }
    };

    /**
     * Returns false both when no client exists and when the client exists but is still connecting.
     * That is why initSocket goes on to close() such a client.
     */
    public boolean isOpen() {
        if (mClient != null) {
            return mClient.connected();
        }
        return false;
    }

    /**
     * The same listener instances registered in initSocket are passed to off(). Setting mClient to
     * null afterwards makes every later sendMessage take the error branch until initSocket
     * succeeds again.
     */
    public void close() {
        if (mClient != null) {
            mClient.disconnect();
            mClient.off("connect", mOnConnectListener);
            mClient.off(Socket.EVENT_DISCONNECT, mOnDisConnectListener);
            mClient.off(Socket.EVENT_CONNECT_ERROR, mOnErrorListener);
            mClient.off(Socket.EVENT_CONNECT_TIMEOUT, mOnTimeOutListener);
            mClient.off(KEY_MESSAGE, this);
            mClient = null;
        }
    }

    /**
     * Nothing is queued: a message sent while disconnected is lost, and the user only sees the
     * server_error toast.
     */
    public void sendMessage(String text) {
        if (mClient != null && mClient.connected() && !TextUtils.isEmpty(text)) {
            // the message carries the access token, so only its length is logged
            Logger.debug(TAG, "sendMessage()..,." + text.length());
            mClient.emit(KEY_MESSAGE, text);
        } else {
            ToastUtils.showResource(R.string.server_error);
            Logger.info(TAG, "sendMessage()...connected:" + (mClient != null ? mClient.connected() : false) + " text empty:" + TextUtils.isEmpty(text));
        }
    }

    /**
     * Every reply must be a JSON string with a numeric "code". Replies without one are ignored.
     * Most codes carry their payload as a JSON string under "data", which is parsed into the
     * matching bean.
     */
    @Override
    public void call(Object... args) {
        if (args != null && args.length > 0) {
            String message = (String) args[0];
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Logger.debug(TAG, "call()..." + message);
            try {
                JSONObject jsonObject = JSONObject.parseObject(message);
                // Messages that lack "code" are dropped without any log beyond the debug line
                // above.
                if (!jsonObject.containsKey("code")) {
                    return;
                }
                int code = jsonObject.getInteger("code");
                // A virtual room was created. Stale app state and the matching and prepare screens
                // are cleared before the room prepare page opens with the parsed room info.
                // FLAG_ACTIVITY_NEW_TASK is needed because the page is started from the
                // application context, not from an Activity.
                if (code == BaseAttachment.CODE_VIRTUAL_ROOM_CREATED) {
                    VirtualRoomCreatedInfo roomInfo = JSONObject.parseObject(jsonObject.getString("data"), VirtualRoomCreatedInfo.class);
                    if (roomInfo != null) {
                        AppStateUtil.reset();
                        ActivityStack.getInstance().finishActivity(UserMatchingActivity.class);
                        ActivityStack.getInstance().finishActivity(UserPrepareActivity.class);
                        TRouter.Companion
                                .create("meetmusic://com.taldelor.meetmusic/page/room_prepare")
                                .put("_key_virtual_room_info", roomInfo)
                                .addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .open(MainApplication.getContext());
                    }
                } else if (code == BaseAttachment.CODE_REAL_REJOIN_QUEUE) {
                    // Follows the same reset and screen cleanup as room creation, but opens the
                    // match page and reads no "data".
                    AppStateUtil.reset();
                    ActivityStack.getInstance().finishActivity(UserMatchingActivity.class);
                    ActivityStack.getInstance().finishActivity(UserPrepareActivity.class);
                    TRouter.Companion
                            .create("meetmusic://com.taldelor.meetmusic/page/room_match")
                            .addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .open(MainApplication.getContext());
                } else if (code == BaseAttachment.CODE_VIRTUAL_ROOM_USER_READY) {
                    // From here on, each payload code parses "data" into its bean and posts it
                    // only when the parse yields non-null. The codes without a payload post a
                    // fresh marker event instead.
                    VirtualRoomUserReadyBean roomInfo = JSONObject.parseObject(jsonObject.getString("data"), VirtualRoomUserReadyBean.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                } else if (code == BaseAttachment.CODE_VIRTUAL_ROOM_READY_TIMEOUT) {
                    EventBus.getDefault().post(new ReadyTimeoutEvent());
                } else if (code == BaseAttachment.CODE_REAL_ROOM_CREATED_SUCCESS) {
                    RealRoomInfoCreatedInfo roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomInfoCreatedInfo.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                } else if (code == BaseAttachment.CODE_REAL_ROOM_CREATED_FAILED) {
                    RealRoomCreatedFailed failedInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomCreatedFailed.class);
                    if (failedInfo != null) {
                        EventBus.getDefault().post(failedInfo);
                    }
                } else if (code == BaseAttachment.CODE_REAL_ROOM_LIFE_COUNT) {
                    RealRoomLifeCountInfo roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomLifeCountInfo.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                }else if (code == BaseAttachment.CODE_REAL_ROOM_ROUND_INFO) {
                    RealRoomRoundInfo roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomRoundInfo.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                }else if (code == BaseAttachment.CODE_REAL_ROOM_GRAB_MIC_SUCCESS) {
                    RealRoomGrabMicSuccess roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomGrabMicSuccess.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                }else if (code == BaseAttachment.CODE_REAL_NO_ONE_GRAB) {
                    // getIntValue yields 0 when "data" is missing, so a NoOneGrabEvent with 0 is
                    // still posted.
                    int data = jsonObject.getIntValue("data");
                    EventBus.getDefault().post(new NoOneGrabEvent(data));
                }else if (code == BaseAttachment.CODE_CREDIT) {
                    RealRoomCreditInfo roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomCreditInfo.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                }else if (code == BaseAttachment.CODE_REAL_ROOM_LIKE_INFO) {
                    // room like result
                    RealRoomLikeInfo likeInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomLikeInfo.class);
                    if (likeInfo != null) {
                        EventBus.getDefault().post(likeInfo);
                    }
                }else if (code == BaseAttachment.CODE_REAL_ROOM_ROUND_SCORE) {
                    RealRoomRoundScoreResult roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomRoundScoreResult.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                }else if (code == BaseAttachment.CODE_REAL_ROOM_BEGIN_RECOGNIZER) {
                    EventBus.getDefault().post(new BeginRecognizeEvent());
                }
                else if (code == BaseAttachment.CODE_REAL_NEXT_SONG) {
                    EventBus.getDefault().post(new NextSongEvent());
                }
                else if (code == BaseAttachment.CODE_REAL_ROOM_GAME_OVER) {
                    EventBus.getDefault().post(new GameOverEvent());
                }
                else if (code == BaseAttachment.CODE_REAL_ROOM_SETTLEMENT) {
                    RealRoomSettlementResult roomInfo = JSONObject.parseObject(jsonObject.getString("data"), RealRoomSettlementResult.class);
                    if (roomInfo != null) {
                        EventBus.getDefault().post(roomInfo);
                    }
                } else if (code == BaseAttachment.CODE_ERROR) {
                    // An error reply shows its "msg" as a toast when that message is non-empty.
                    // Its "path" is the request path of the rejected call, and that path selects a
                    // follow-up event.
                    String data = jsonObject.getString("msg");
                    String path = jsonObject.getString("path");
                    if (!TextUtils.isEmpty(data)) {
                        ToastUtils.show(data);
                    }
                    if (TextUtils.equals(path, WebSocketApi.PATH_JOIN_GAME)) {
                        // For a rejected join, a second toast is shown with the numeric code
                        // prepended, after the server's own msg toast.
                        ToastUtils.show(code + " you are already in game!");
                        EventBus.getDefault().post(new AlreadyInGameEvent());
                    }else if (TextUtils.equals(path, WebSocketApi.PATH_ROOM_LIKE)) {
                        // The failure text handed to LikeFailedEvent may be null or empty when the
                        // server sent no "msg".
                        EventBus.getDefault().post(new LikeFailedEvent(data));
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, or data that does not fit the bean type, is printed and the
                // message is discarded; no event is posted.
                e.printStackTrace();
            }
        }
    }
}
