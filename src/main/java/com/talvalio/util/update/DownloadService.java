/*
 * Downloads an update package into the app cache directory, using the URL from the intent extra
 * "appUpdate" and showing progress through NotificationHelper, then opens the system installer on
 * it. IntentService runs onHandleIntent on a worker thread, so the blocking HTTP read happens off
 * the main thread. A file with the same name modified within the last 24 hours is installed
 * directly with no download. Both branches of onHandleIntent set AlertDialogManager.isDownloading
 * back to false.
 */
package com.talvalio.util.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.AlertDialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    /** 缓冲区大小 */
    private static final int BUFFER_SIZE = 1024 * 10;

    public DownloadService() {
        super("DownloadService");
    }

    /** 获取缓存目录地址 */
    public File getCacheDirectory(Context context) {
        File appCacheDir = context.getCacheDir();
        if (appCacheDir == null) {
            Log.w("StorageUtils",
                    "Can't define system cache directory! The app should be re-installed.");
        } else {
            try {

                if (!appCacheDir.exists()) {
                    appCacheDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appCacheDir;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d("-->", "start download");
        NotificationHelper nHelper = new NotificationHelper(this);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        int percent = 0;
        boolean completed = false;
        String url = intent.getStringExtra("appUpdate");
        // 完成路径
        File parentDir = getCacheDirectory(this);
        // url must not be null; the file name is everything after the last '/', e.g. "a/b/app.apk"
        // gives "app.apk".
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        File file = new File(parentDir, fileName);
        Log.d("-->", "load file:" + "file is " + file.getAbsoluteFile());

        // 1000L * 60 * 60 * 24 = 86,400,000 ms, one day; the long literal keeps the product in
        // long.
        if (file.exists() && file.lastModified() > System.currentTimeMillis() - 1000L * 60 * 60 * 24) {
            // 安装apk
            AlertDialogManager.isDownloading = false;
            installAPk(this, file);
        } else {
            try {
                URL reUrl = new URL(url);
                conn = (HttpURLConnection) reUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                // Asks for an unencoded body so that getContentLength matches the bytes actually
                // read.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                // getContentLength returns -1 when the length is unknown.
                long len = conn.getContentLength();
                long dowLen = 0;
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buf = new byte[BUFFER_SIZE];
                int length = 0;
                while ((length = is.read(buf)) != -1) {
                    dowLen += length;
                    fos.write(buf, 0, length);
                    // 长度未知时不更新进度
                    if (len > 0) {
                        // Computed in long: for example, 512,000 of 2,048,000 bytes gives 25. Only
                        // a changed percentage updates the notification, so there are at most
                        // about 100 updates.
                        int newPercent = (int) (dowLen * 100 / len);
                        if (newPercent != percent) {
                            percent = newPercent;
                            nHelper.updateProgress(percent);
                        }
                    }
                }
                // With an unknown length, any stream that ends without an exception counts as
                // complete; otherwise the byte count must equal the reported length.
                completed = len <= 0 || dowLen == len;
            } catch (Exception e) {
                Log.e(TAG, "download apk file error:" + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e1) {
                        // 忽略关闭异常
                    }

                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                }
                // Runs on success and on failure, so the notification and the flag are reset
                // before any install.
                nHelper.cancel();
                AlertDialogManager.isDownloading = false;
            }

            if (completed) {
                // 安装apk
                installAPk(this, file);
            } else {
                Log.e(TAG, "download apk file incomplete:" + file.getAbsolutePath());
                // Removes the partial file so that a later run's one-day freshness check cannot
                // install it.
                if (file.exists() && !file.delete()) {
                    Log.w(TAG, "fail to delete incomplete apk file");
                }
            }
        }
    }

    /**
     * Failures from startActivity, such as no matching activity, are only logged.
     */
    public static void installAPk(Context context, File file) {
        try {
            context.startActivity(getApkInStallIntent(context, file));
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    public static Intent getApkInStallIntent(Context context, File file) {
        // 安装apk
        Intent intent = new Intent("android.intent.action.VIEW");
        // Needed because startActivity is called from a Service context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// 安卓7.0及以上采用新api
            Uri contentUri = FileProvider.getUriForFile(
                    context,
                    "com.drarinor.violation.ycd.fileprovider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            intent.setDataAndType(getApkUri(file), "application/vnd.android.package-archive");
        }
        return intent;
    }

    private static Uri getApkUri(File file) {
        Log.d("-->", file.toString());
        try {
            String[] command = { "chmod", "777", file.toString() };
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri uri = Uri.fromFile(file);
        Log.d("-->", uri.toString());
        return uri;
    }

}
