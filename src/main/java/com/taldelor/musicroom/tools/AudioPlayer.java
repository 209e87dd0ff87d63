/*
 * Plays one sound at a time, from either a URL or a raw resource, through a single shared
 * MediaPlayer. Every start first calls stop, which resets the player. It then sets the source,
 * prepares asynchronously and installs listeners that start playback when prepared and reset the
 * player on completion or error. URL playback is posted to the main thread and serialized on the
 * class lock.
 */
package com.taldelor.musicroom.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.taldelor.util.Logger;
import com.taldelor.util.ThreadUtils;

public class AudioPlayer {

    private static AudioPlayer instance;
    /**
     * The one MediaPlayer reused for every sound; starting a new sound always interrupts the
     * current one.
     */
    private MediaPlayer player;

    private AudioPlayer() {
        player = new MediaPlayer();
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }


    public void play(Context context, String url) {
        ThreadUtils.getMainHandler().post(() -> playUrlLocked(context, url));
    }

    private void playUrlLocked(Context context, String url) {
        synchronized (AudioPlayer.class) {
            startUrl(context, url);
        }
    }

    private void startUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // MediaPlayer accepts setDataSource only in its idle state, so the reset inside stop
            // must come first.
            stop();
            Logger.debug("MediaPlayer", "start()...url:" + url);
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(this::onUrlPrepared);
            player.setOnCompletionListener(this::onUrlCompleted);
            player.setOnErrorListener((mp, what, extra) -> onUrlError(url, mp, what, extra));
        } catch (Exception e) {
            // catch any possible exception
            Logger.error("MediaPlay", "something error", e);
            e.printStackTrace();
        }
    }

    private void onUrlPrepared(MediaPlayer mediaPlayer) {
        player.start();
    }

    private void onUrlCompleted(MediaPlayer mp) {
        stop();
    }

    private boolean onUrlError(String url, MediaPlayer mp, int what, int extra) {
        Logger.info("MediaPlay", "mediaplay try play " + url + " error:" + what + " msg:" + extra);
        stop();
        // Returning false makes MediaPlayer call its completion listener as well, but stop has
        // already cleared that listener.
        return false;
    }

    public void playRawResource(Context context, int resId) {
        startRawResource(context, resId);
    }

    private void startRawResource(Context context, int resId) {
        // Zero or negative ids are ignored. This path runs on the caller's thread, without the
        // main-thread post used for URLs.
        if (resId <= 0) {
            return;
        }
        try {
            Context self = context.getApplicationContext();
            AssetFileDescriptor afd = self.getResources().openRawResourceFd(resId);
            if (afd == null) return;
            stop();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has returned; the player keeps its
            // own reference to the data.
            afd.close();
            player.prepareAsync();
            player.setOnPreparedListener(this::onResourcePrepared);
            player.setOnCompletionListener(this::onResourceCompleted);
            player.setOnErrorListener((mp, what, extra) -> onResourceError(resId, mp, what, extra));
        } catch (Exception e) {
            // catch any possible exception
            Logger.error("MediaPlay", "something error", e);
            e.printStackTrace();
        }
    }

    private void onResourcePrepared(MediaPlayer mediaPlayer) {
        player.start();
    }

    private void onResourceCompleted(MediaPlayer mp) {
        stop();
    }

    private boolean onResourceError(int resId, MediaPlayer mp, int what, int extra) {
        Logger.info("MediaPlay", "mediaplay try play " + resId + " error:" + what + " msg:" + extra);
        stop();
        return false;
    }

    /**
     * 停止播放并重置播放器
     */
    public void stop() {
        if (player == null) {
            return;
        }
        // stop is called only while playing or looping, but reset always runs and returns the
        // player to idle, so prepared or paused states are cleared too.
        if (player.isPlaying() || player.isLooping()) {
            player.stop();
        }
        player.reset();
        player.setOnCompletionListener(null);
        player.setOnPreparedListener(null);
    }
}
