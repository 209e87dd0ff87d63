// Stand-in for ExoPlayer 2.x (not served): only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays through Android's MediaPlayer: prepare → STATE_BUFFERING, prepared → STATE_READY
 * (playing when playWhenReady), completion → STATE_ENDED, any failure → onPlayerError and
 * STATE_IDLE. Listeners are called on the thread that created the player.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AudioListener> audioListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Heard on volume changes; this app never changes the player's volume. */
    public void addAudioListener(AudioListener listener) {
        audioListeners.add(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared && state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    /**
     * Takes only an ExtractorMediaSource, unlike ExoPlayer, whose prepare accepts any MediaSource.
     */
    public void prepare(ExtractorMediaSource source) {
        releasePlayer();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) return;
            prepared = true;
            if (playWhenReady) p.start();
            setState(STATE_READY);
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (p != mediaPlayer) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
            return false;
        });
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer) setState(STATE_ENDED);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            return true;
        });
        Uri uri = source.getUri();
        Map<String, String> headers = new HashMap<>();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            headers.put("User-Agent", source.getDataSourceFactory().getUserAgent());
        }
        setState(STATE_BUFFERING);
        try {
            mp.setDataSource(context, uri, headers);
            mp.prepareAsync();
        } catch (Exception e) {
            // Reported after prepare returns, as the real player reports source errors.
            handler.post(() -> {
                if (mp == mediaPlayer) fail(new ExoPlaybackException("Cannot open " + uri, e));
            });
        }
    }

    /** Stops and drops the current media (reset or not, the next prepare starts from scratch). */
    public void stop(boolean reset) {
        releasePlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        state = STATE_IDLE;
        listeners.clear();
        audioListeners.clear();
    }

    private void fail(ExoPlaybackException error) {
        releasePlayer();
        setState(STATE_IDLE);
        for (Player.EventListener l : listeners) l.onPlayerError(error);
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.release();
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, newState);
    }
}
