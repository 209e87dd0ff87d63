/*
 * Sends recorded audio buffers to a remote music recognition SDK and passes the result string to a
 * callback, keeping only the newest request's answer. recognize stores the callback, numbers the
 * request and posts doRecognize to a private worker thread, where the blocking SDK call runs. The
 * result is delivered only if no later recognize call has bumped the count. takeResultCallback
 * lets a caller cancel queued work and claim the callback itself. When a shared preference allows
 * it, each buffer is also written to a PCM file and a toast shows the file's path.
 */
package com.taldelor.musicroom.tools;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.acrcloud.rec.sdk.ACRCloudClient;
import com.acrcloud.rec.sdk.ACRCloudConfig;
import com.acrcloud.rec.sdk.ACRCloudResult;
import com.acrcloud.rec.sdk.IACRCloudListener;
import com.taldelor.util.Logger;
import com.taldelor.util.NumberFormatUtils;
import com.taldelor.util.SharedPrefs;
import com.taldelor.util.ToastUtils;
import com.taldelor.musicroom.MainApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 声音识别
 */
public class AcrRecognizer {

    public interface ResultCallback {
        void onResult(String result);
    }

    public static final String TAG = "ACR#" + AcrRecognizer.class.getSimpleName();

    /**
     * A single shared instance is created by getInstance on the first call; later calls ignore
     * their context argument.
     */
    private static AcrRecognizer instance;
    /**
     * 主线程
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 结果回调
     */
    private ResultCallback resultCallback;
    /**
     * 识别次数，只有最近一次识别的结果交给回调
     */
    private int recognizeCount;
    /**
     * SDK
     */
    protected ACRCloudClient recognizer;
    private String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Lasing" + File.separator + "voice" + File.separator;
    private Handler workHandler;
    private Context context;

    /**
     * Keeps only the application context so the singleton does not hold an activity. setUp runs
     * before the worker thread exists but only configures the client.
     */
    private AcrRecognizer(Context context) {
        this.context = context.getApplicationContext();
        this.setUp();
        HandlerThread handlerThread = new HandlerThread("ACR_regnizer");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    public static AcrRecognizer getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AcrRecognizer(context);
                }
            }
        }
        return instance;
    }

    private void setUp() {
        ACRCloudConfig.NetworkProtocol requestMode = ACRCloudConfig.NetworkProtocol.PROTOCOL_HTTPS;

        ACRCloudConfig config = new ACRCloudConfig();

        config.acrcloudListener = new IACRCloudListener() {
            @Override
            public void onVolumeChanged(double v) {
            }

            @Override
            public void onResult(ACRCloudResult result) {
                // The SDK listener forwards its result to whatever callback is set at that moment
                // and does not clear it, unlike doRecognize.
                Logger.info(TAG, "regnize:" + result.getResult());
                if (resultCallback != null) {
                    resultCallback.onResult(result.getResult());
                }
            }
        };
        config.context = context;

        config.requestTimeout = 5 * 1000;
        // Host, key and secret are read as metadata under ACR_HOST, ACR_KEY and ACR_SECRET. Remote
        // mode sends every recognition to that host over HTTPS with a 5 second timeout.
        config.host = NumberFormatUtils.getMetaData(MainApplication.getContext(), "ACR_HOST");
        config.dbPath = null;
        config.accessKey = NumberFormatUtils.getMetaData(MainApplication.getContext(), "ACR_KEY");
        config.accessSecret = NumberFormatUtils.getMetaData(MainApplication.getContext(), "ACR_SECRET");
        config.protocol = requestMode;
        config.reqMode = ACRCloudConfig.RecMode.REC_MODE_REMOTE;

        recognizer = new ACRCloudClient();
        recognizer.initWithConfig(config);
    }

    /**
     * 执行识别
     *
     * @param bufferedData 音频数据
     * @param callback     结果回调
     */
    public synchronized void recognize(byte[] bufferedData, ResultCallback callback) {
        this.resultCallback = callback;
        // Each call increments the counter and captures the new value, so a task can later tell
        // whether it is still the newest.
        int count = ++recognizeCount;
        workHandler.post(() -> doRecognize(bufferedData, count));

    }

    private void doRecognize(byte[] bufferedData, int count) {
        Logger.debug(TAG, "beginRec()..." + bufferedData.length);

        // Blocks the worker thread until the SDK returns; tasks run one at a time in the order
        // they were posted.
        String result = recognizer.recognize(bufferedData, bufferedData.length, 8000, 1, ACRCloudConfig.RecognizeType.ACR_OPT_REC_HUMMING);

        Logger.debug(TAG, "endRec()..." + result);
        // A later recognize replaced the callback: its own task, still queued, answers it.
        ResultCallback callback = null;
        // Example: calls 1 and 2 are posted. Task 1 finishes while recognizeCount is 2 and
        // delivers nothing. Task 2 matches, takes the callback and clears it, so the callback
        // fires once.
        synchronized (this) {
            if (count == recognizeCount) {
                callback = resultCallback;
                resultCallback = null;
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
        boolean shouldSaveFile = SharedPrefs.getInstance().getBoolean("_acr_save", false);
        if (shouldSaveFile) {
            saveAudio(bufferedData);
        }
    }

    /**
     * 获取回调，并且清空回调
     *
     * @return 当前的回调，可能为null
     */
    public synchronized ResultCallback takeResultCallback() {
        // Drops recognitions still queued on the worker. One already running finishes but finds
        // the callback cleared and delivers nothing.
        workHandler.removeCallbacksAndMessages(null);
        ResultCallback callback = resultCallback;
        resultCallback = null;
        return callback;
    }


    private void saveAudio(byte[] data) {
        FileOutputStream outputStream = null;
        try {
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Date now = new Date();
            // The name holds the date, then the hour, minute, second and millisecond of the same
            // Date through %<t; an existing file with that name is replaced.
            File file = new File(dir, String.format("acr-%tF-%<tH%<tM%<tS%<tL.pcm", now));
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            Logger.info(TAG, "file save in:" + file.getAbsolutePath());
            // The toast is posted to the main thread because saveAudio runs on the worker.
            mainHandler.post(() -> logSavedFile(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void logSavedFile(File file) {
        ToastUtils.show("file save in:" + file.getAbsolutePath());
    }
}
