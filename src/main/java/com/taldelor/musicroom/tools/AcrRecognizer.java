package com.taldelor.musicroom.tools;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.acrcloud.rec.b.a_2;
import com.acrcloud.rec.b.b_2;
import com.acrcloud.rec.b.c_2;
import com.acrcloud.rec.b.e_2;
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
     * SDK
     */
    protected a_2 recognizer;
    private String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Lasing" + File.separator + "voice" + File.separator;
    private Handler workHandler;
    private Context context;

    private AcrRecognizer(Context context) {
        this.context = context.getApplicationContext();
        this.setUp();
        HandlerThread handlerThread = new HandlerThread("ACR_regnizer");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    public static AcrRecognizer getInstance(Context context) {
        if (instance == null) {
            synchronized (com.taldelor.musicroom.tools.AudioPlayer.class) {
                if (instance == null) {
                    instance = new AcrRecognizer(context);
                }
            }
        }
        return instance;
    }

    private void setUp() {
        b_2.b_3 requestMode = b_2.b_3.PROTOCOL_HTTPS;

        b_2 config = new b_2();

        config.j = new e_2() {
            @Override
            public void a(double v) {
            }

            @Override
            public void a(c_2 result) {
                Logger.info(TAG, "regnize:" + result.a());
                if (resultCallback != null) {
                    resultCallback.onResult(result.a());
                }
            }
        };
        config.k = context;

        config.c = 5 * 1000;
        config.d = NumberFormatUtils.getMetaData(MainApplication.getContext(), "ACR_HOST");
        config.e = null;
        config.f = NumberFormatUtils.getMetaData(MainApplication.getContext(), "ACR_KEY");
        config.g = NumberFormatUtils.getMetaData(MainApplication.getContext(), "ACR_SECRET");
        config.h = requestMode;
        config.a = b_2.c_2.REC_MODE_REMOTE;

        recognizer = new a_2();
        recognizer.a(config);
    }

    /**
     * 执行识别
     *
     * @param bufferedData 音频数据
     * @param callback     结果回调
     */
    public void recognize(byte[] bufferedData, ResultCallback callback) {
        this.resultCallback = callback;
        workHandler.post(() -> doRecognize(bufferedData));

    }

    private void doRecognize(byte[] bufferedData) {
        Logger.debug(TAG, "beginRec()..." + bufferedData.length);

        String result = recognizer.a(bufferedData, bufferedData.length, 8000, 1, b_2.d_2.ACR_OPT_REC_HUMMING);

        Logger.debug(TAG, "endRec()..." + result);
        workHandler.removeCallbacksAndMessages(null);
        ResultCallback callback = resultCallback;
        resultCallback = null;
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
    public ResultCallback takeResultCallback() {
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
            File file = new File(dir, String.format("acr-%tF.pcm", now));
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            Logger.info(TAG, "file save in:" + file.getAbsolutePath());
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
