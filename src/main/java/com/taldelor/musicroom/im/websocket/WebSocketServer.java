/*
 * Runs as an Android service that keeps the WebSocketManager connection alive from a background
 * HandlerThread. onCreate starts the thread and sets the server url. A start command whose
 * KEY_COMMAND is COMMAND_START posts a heartbeat; a missing or COMMAND_STOP extra cancels the
 * heartbeat and closes the socket. Every 30 seconds the heartbeat checks for a user id and a
 * token. When the token is missing it fetches one; when the socket is down it reconnects.
 */
package com.taldelor.musicroom.im.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taldelor.util.AppBootstrap;
import com.taldelor.util.Logger;
import com.taldelor.musicroom.repository.MusicRepository;
import com.taldelor.musicroom.repository.UserModule;

public class WebSocketServer extends Service {
    /**
     * The interval in milliseconds: 30 * 1000 = 30000, meaning 30 seconds.
     */
    private static final long HEART_BEAT_RATE = 30 * 1000;
    public static final String TAG = "WS#" + WebSocketServer.class.getSimpleName();
    public static final String KEY_COMMAND = "_key_command";
    public static final int COMMAND_STOP = 0;
    public static final int COMMAND_START = 1;

    private Handler workHandler;
    private MusicRepository repository = new MusicRepository();
    /**
     * Records when the heartbeat last did its checks. Starting at 0 makes the first run do its
     * work at once.
     */
    private long sendTime = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("websocket_work");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        WebSocketManager.getInstance().setUrl(AppBootstrap.serverUrl);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent without the extra defaults to COMMAND_STOP, so it shuts the connection
            // down rather than starting it.
            int command = intent.getIntExtra(KEY_COMMAND, COMMAND_STOP);
            if (command == COMMAND_STOP) {
                workHandler.removeCallbacksAndMessages(null);
                WebSocketManager.getInstance().close();
            } else if (command == COMMAND_START) {
                WebSocketManager.getInstance().setUrl(AppBootstrap.serverUrl);
                // Each START posts another heartbeat, but the first run removes the extra pending
                // copy, so only one stays scheduled.
                workHandler.post(heartBeatRunnable);
            }
        }
        // With START_NOT_STICKY, the system does not restart the service after killing it; a new
        // start command is needed.
        return START_NOT_STICKY;
    }

    /**
     * Runs asynchronously. A fetched token is saved, and the next heartbeat then finds it and
     * calls initSocket. On failure the heartbeat simply tries again 30 seconds later.
     */
    private void getToken() {
        repository.getUserToken(UserModule.INSTANCE.getId())
                .subscribe(token -> {
                    UserModule.INSTANCE.saveToken(token);
                    WebSocketManager.getInstance().setUrl(AppBootstrap.serverUrl);
                }, throwable -> {
                    Logger.info(TAG, "can't get token");
                });
    }

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The 30000 ms gap guard keeps an early extra run from redoing the checks. For
            // example, START at t=0 runs the checks and sets sendTime=0+; a run at t=5000 skips
            // them and only reschedules.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                workHandler.removeCallbacks(heartBeatRunnable);
                if (TextUtils.isEmpty(UserModule.INSTANCE.getId())) {
                    Logger.info(TAG, " not have a id need login");
                } else if (TextUtils.isEmpty(UserModule.INSTANCE.getToken())) {
                    Logger.info(TAG, " not have a token");
                    getToken();
                } else {
                    if (!WebSocketManager.getInstance().isOpen()) {
                        Logger.info(TAG, "reconnect");
                        // close() is called first so that a client stuck connecting is dropped
                        // before a new one is built.
                        WebSocketManager.getInstance().close();
                        WebSocketManager.getInstance().initSocket();
                    } else {
                        Logger.debug(TAG, "isconnected...");
                    }
                }
                sendTime = System.currentTimeMillis();
            }
            // The heartbeat reschedules itself on every run, including skipped ones, until a STOP
            // command or onDestroy removes it.
            workHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    @Override
    public void onDestroy() {
        // The next start creates its own thread and heartbeat.
        workHandler.removeCallbacksAndMessages(null);
        // Quitting the looper lets the "websocket_work" thread end.
        workHandler.getLooper().quit();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start commands.
        return null;
    }
}
