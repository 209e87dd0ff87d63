// Stand-in for the Zego audio room SDK (not served): only the members this app calls.
package com.zego.zegoaudioroom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zego.zegoaudioroom.callback.ZegoLoginAudioRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An audio room without servers: rooms live in this process (a static registry), a room message
 * reaches the other ZegoAudioRoom instances logged into the same room, and while publishing with
 * the mic on, the microphone's PCM (Android AudioRecord, mono 16-bit) is handed to the record
 * delegate on a worker thread. Results and messages are delivered on the main thread. No stream
 * is sent or played.
 */
public class ZegoAudioRoom {
    private static final String TAG = "ZegoAudioRoom";
    private static final int RECORD_MIC = 0x01;
    private static final Map<String, List<ZegoAudioRoom>> ROOMS = new HashMap<>();
    private static final AtomicLong MESSAGE_IDS = new AtomicLong();
    private static String userId;
    private static String userName;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ZegoAudioRoomDelegate roomDelegate;
    private ZegoAudioLivePublisherDelegate publisherDelegate;
    private volatile ZegoAudioLiveRecordDelegate recordDelegate;
    private ZegoAudioRecordConfig recordConfig;
    private boolean manualPublish;
    private String roomId;
    private String myUserId;
    private String myUserName;
    private boolean micEnabled = true;
    private boolean publishing;
    private volatile Thread captureThread;

    /** Logging level of the real SDK; the stand-in logs little either way. */
    public static void setVerbose(boolean verbose) {
    }

    /** The stand-in does no audio pre-processing. */
    public static void enableAudioPrep2(boolean enable, ZegoExtPrepSet config) {
    }

    public static void setBusinessType(int type) {
    }

    /** The user of the rooms logged into from now on. */
    public static boolean setUser(String id, String name) {
        userId = id;
        userName = name;
        return true;
    }

    /** Off (the default): loginRoom starts publishing by itself. */
    public void setManualPublish(boolean manual) {
        manualPublish = manual;
    }

    public void setAudioPublisherDelegate(ZegoAudioLivePublisherDelegate delegate) {
        publisherDelegate = delegate;
    }

    public void setAudioRoomDelegate(ZegoAudioRoomDelegate delegate) {
        roomDelegate = delegate;
    }

    /** No account to check without servers. */
    public boolean initWithAppId(long appId, byte[] appSign, Context context) {
        return true;
    }

    /**
     * Ignored here, with no stream to encode; the SDK applies the mode to its published audio.
     */
    public void setLatencyMode(int mode) {
    }

    /**
     * Ignored, so onUserUpdate is never called here; in the SDK, true makes it report users
     * joining and leaving.
     */
    public void setUserStateUpdate(boolean update) {
    }

    /**
     * Ignored, so onAuxCallback is never asked for audio here; in the SDK, enabling aux makes it
     * pull audio from that callback to mix in.
     */
    public void enableAux(boolean enable) {
    }

    /** No remote stream is played in the stand-in. */
    public boolean enableSpeaker(boolean enable) {
        return true;
    }

    public synchronized boolean enableMic(boolean enable) {
        micEnabled = enable;
        updateCapture();
        return true;
    }

    public boolean loginRoom(String roomId, ZegoLoginAudioRoomCallback callback) {
        synchronized (ROOMS) {
            leaveRoom();
            this.roomId = roomId;
            myUserId = userId;
            myUserName = userName;
            List<ZegoAudioRoom> members = ROOMS.get(roomId);
            if (members == null) ROOMS.put(roomId, members = new ArrayList<>());
            members.add(this);
        }
        mainHandler.post(() -> {
            // Always 0 here; the SDK reports a nonzero code when login fails.
            if (callback != null) callback.onLoginCompletion(0);
            if (!manualPublish) startPublish();
        });
        return true;
    }

    public boolean logoutRoom() {
        stopPublish();
        synchronized (ROOMS) {
            leaveRoom();
        }
        return true;
    }

    public synchronized boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        recordConfig = config;
        updateCapture();
        return true;
    }

    public synchronized void setAudioRecordDelegate(ZegoAudioLiveRecordDelegate delegate) {
        recordDelegate = delegate;
        updateCapture();
    }

    public boolean startPublish() {
        final String streamId;
        synchronized (ROOMS) {
            if (roomId == null) return false;
            streamId = roomId + "-" + myUserId;
        }
        synchronized (this) {
            publishing = true;
            updateCapture();
        }
        mainHandler.post(() -> {
            ZegoAudioLivePublisherDelegate delegate = publisherDelegate;
            // Always state 0 with an empty info map; the SDK reports failures with nonzero states.
            if (delegate != null) delegate.onPublishStateUpdate(0, streamId, new HashMap<>());
        });
        return true;
    }

    public synchronized boolean stopPublish() {
        publishing = false;
        updateCapture();
        return true;
    }

    /** Answers the callback with 0 and a new message id once the others in the room have it. */
    public boolean sendRoomMessage(int type, int category, String content, IZegoRoomMessageCallback callback) {
        final String room;
        final List<ZegoAudioRoom> others = new ArrayList<>();
        final long messageId = MESSAGE_IDS.incrementAndGet();
        synchronized (ROOMS) {
            if (roomId == null) return false;
            room = roomId;
            for (ZegoAudioRoom member : ROOMS.get(room)) {
                if (member != this) others.add(member);
            }
        }
        for (ZegoAudioRoom other : others) {
            ZegoRoomMessage message = new ZegoRoomMessage();
            message.fromUserID = myUserId;
            message.fromUserName = myUserName;
            message.messageID = messageId;
            message.content = content;
            message.messageType = type;
            message.messageCategory = category;
            mainHandler.post(() -> {
                ZegoAudioRoomDelegate delegate = other.roomDelegate;
                if (delegate != null) delegate.onRecvRoomMessage(room, new ZegoRoomMessage[]{message});
            });
        }
        mainHandler.post(() -> {
            // Always 0; the SDK reports a nonzero code when sending fails.
            if (callback != null) callback.onSendRoomMessage(0, room, messageId);
        });
        return true;
    }

    // Called holding ROOMS.
    private void leaveRoom() {
        if (roomId == null) return;
        List<ZegoAudioRoom> members = ROOMS.get(roomId);
        if (members != null) {
            members.remove(this);
            if (members.isEmpty()) ROOMS.remove(roomId);
        }
        roomId = null;
    }

    // Called holding this: runs the capture thread exactly while it is wanted.
    private void updateCapture() {
        boolean wanted = publishing && micEnabled && recordDelegate != null && recordConfig != null
                && (recordConfig.mask & RECORD_MIC) != 0;
        Thread running = captureThread;
        if (wanted && running == null) {
            final int sampleRate = recordConfig.sampleRate;
            Thread thread = new Thread(() -> capture(sampleRate), "zego-audio-record");
            captureThread = thread;
            thread.start();
        } else if (!wanted && running != null) {
            captureThread = null;
            try {
                // Lets the recorder release the microphone before it may be opened again.
                running.join(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void capture(int sampleRate) {
        int frameBytes = sampleRate / 25 * 2; // 40 ms of mono 16-bit
        int bufferSize = Math.max(frameBytes * 4, AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot open the microphone", e);
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.w(TAG, "cannot open the microphone");
            recorder.release();
            return;
        }
        try {
            recorder.startRecording();
            long start = System.nanoTime();
            long delivered = 0;
            while (captureThread == Thread.currentThread()) {
                byte[] frame = new byte[frameBytes];
                int read = recorder.read(frame, 0, frameBytes);
                if (read < 0) {
                    Log.w(TAG, "microphone read failed: " + read);
                    break;
                }
                if (read > 0) {
                    ZegoAudioLiveRecordDelegate delegate = recordDelegate;
                    if (delegate != null) {
                        delegate.onAudioRecord(read == frameBytes ? frame : Arrays.copyOf(frame, read),
                                sampleRate, 1, 16, RECORD_MIC);
                    }
                    delivered += read;
                }
                // Audio comes no faster than it is spoken, even from a recorder that never blocks.
                long aheadMs = delivered * 1000L / (sampleRate * 2L) - (System.nanoTime() - start) / 1000000L;
                if (read == 0) aheadMs = Math.max(aheadMs, 40);
                if (aheadMs > 0) Thread.sleep(aheadMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            Log.w(TAG, "microphone failed", e);
        } finally {
            try {
                recorder.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            recorder.release();
        }
    }
}
