/*
 * Checks the server for an upgrade and, if the user confirms, downloads the APK with the system
 * DownloadManager and opens the package installer when it completes. checkUpgrade filters the
 * upgrade info and, on confirmation, calls startDownloadAndInstall, which starts this
 * IntentService with a command, a URL and a file name. onHandleIntent validates those extras.
 * startDownloadInner then enqueues the download into the app's external Downloads directory,
 * stores the request id in mReqId and registers mDownloadReceiver. The receiver matches the
 * completion broadcast against mReqId, unregisters itself and calls install with the downloaded
 * file's URI.
 */
package com.taldelor.musicroom.service;

import io.reactivex.disposables.Disposable;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taldelor.util.ConfirmDialog;
import com.taldelor.util.Logger;
import com.taldelor.component.net.RxNetLife;
import com.taldelor.musicroom.MainApplication;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.repository.MusicRepository;

import java.io.File;
import java.io.IOException;

public class UpgradeService extends IntentService {
    public static final String TAG = UpgradeService.class.getSimpleName();
    public static final String KEY_COMMAND = "_key_command";
    public static final String KEY_PATH = "_key_path";
    public static final String KEY_APK_NAME = "_key_name";
    public static final int COMMAND_START_DOWNLOAD = 1001;
    /**
     * Id of the download this service enqueued; it stays -1 until enqueue returns and is compared
     * with every completion broadcast.
     */
    private long mReqId = -1;

    public UpgradeService() {
        super(TAG);
    }

    public UpgradeService(String name) {
        super(name);
    }



    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return;
            }
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Logger.info(TAG, "下载成功");
            // A completion for any other download id, including the -1 default when the extra is
            // missing, leaves the receiver registered and still waiting.
            if (referenceId == mReqId) {
                // Registered on the application context until this download completes.
                context.getApplicationContext().unregisterReceiver(this);
                install(context, referenceId);
            }

        }

    };
    private DownloadManager mDownloadManager;

    private void install(Context context, long referenceId) {
        Intent install = new Intent();
        // NEW_TASK is needed because the context here is not an activity; the read grant lets the
        // installer open the DownloadManager content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(mDownloadManager.getUriForDownloadedFile(referenceId), "application/vnd.android.package-archive");

        context.startActivity(install);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (!(intent != null && intent.getIntExtra(KEY_COMMAND, -1) == COMMAND_START_DOWNLOAD)) {
            return;
        }
        String path = intent.getStringExtra(KEY_PATH);
        String apkName = intent.getStringExtra(KEY_APK_NAME);
        // Both extras must be non-empty and the URL must start with http. For example, an ftp URL
        // or a missing file name ends the command with nothing queued.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(apkName) || !path.startsWith("http") && !path.startsWith("https")) {
            //错误的地址
            return;
        }
        startDownloadInner(path, apkName);
    }

    private void startDownloadInner(String path, String apkName) {
        Context context = getApplicationContext();
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File destinationPath = new File(downloadDir, apkName);
        // The name is resolved against the download directory, and a name such as ../x.apk that
        // lands outside it is refused. The check runs only when getExternalFilesDir returned a
        // directory.
        if (downloadDir != null && !isInsideDir(downloadDir, destinationPath)) {
            Logger.info(TAG, "错误的文件名:" + apkName);
            return;
        }
        // Removes a file left by an earlier download of the same name before the new one is
        // queued.
        if (destinationPath.exists()) {
            Logger.info(TAG, "删除文件:" + destinationPath.getAbsolutePath());
            destinationPath.delete();
        }
        Logger.info(TAG, "開始下載:" + path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        request.setTitle(apkName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setMimeType("application/vnd.android.package-archive");
        mReqId = mDownloadManager.enqueue(request);
        // This IntentService stops as soon as the download is queued, so the receiver lives on the
        // application context until the completion arrives.
        context.registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator makes the test compare whole path components: with base
            // /d/Download/, the path /d/Downloads/x.apk does not match. A path that cannot be
            // canonicalized counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    //========================================================================
    //--------------------------------调用的静态方法--------------------------/

    public static void checkUpgrade(Context context) {
        Disposable disposable = new MusicRepository().getUpgradeInfo().subscribe(it -> {
            Logger.info(TAG, "receive msg");
            // Only an upgrade whose base name contains both googleplay and release and whose
            // versionCode is above 133 reaches the dialog; versionCode 133 itself is ignored.
            if (it == null || TextUtils.isEmpty(it.baseName) || !it.baseName.contains("googleplay") || !it.baseName.contains("release") || it.versionCode <= 133) {
                Logger.info(TAG, "not matched:release googleplay 133 1.1.7");
                return;
            }
            ConfirmDialog.getInstance().showConfirm(context, context.getResources().getString(R.string.find_new_update_str), new ConfirmDialog.ConfirmCallback() {
                @Override
                public void executeEvent() {
                    super.executeEvent();
                    startDownloadAndInstall(it.path, it.outputFile);
                }
            });

        }, e -> {
            Logger.error(TAG, "error:", e);

        });
        // The subscription is handed to RxNetLife under TAG rather than kept here.
        RxNetLife.getNetLife().add(TAG, disposable);
    }

    public static void startDownloadAndInstall(String url, String outputFile) {
        Intent intention = new Intent(MainApplication.getContext(), UpgradeService.class);
        intention.putExtra(KEY_COMMAND, COMMAND_START_DOWNLOAD);
        intention.putExtra(KEY_APK_NAME, outputFile);
        intention.putExtra(KEY_PATH, url);
        MainApplication.getContext().startService(intention);
    }
}
