/*
 * Measures and deletes the app's stored data in background AsyncTasks. findCacheFiles builds the
 * list of targets, and both tasks walk that same list. It covers internal directories, including
 * the files and no-backup directories, plus external cache directories and their older folder
 * names. CacheCleanTask shows a progress dialog and deletes each existing entry, stopping at the
 * first failure. CalculateCacheSizeTask adds up the sizes of the existing entries. Each task
 * reports to its callback from onPostExecute, on the main thread.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 本类包含两个功能：

 1、计算大小
 2、删除文件
 */
public class DataCleanManager {

    private static final String TAG = DataCleanManager.class.getSimpleName();

    private static Collection<? extends File> findCacheFiles() {
        final Context context = MainApplication.getContext();

        List<File> files = new ArrayList<>();
        // internal
        files.add(context.getCacheDir());
        files.add(context.getFilesDir());
        // getCodeCacheDir and getNoBackupFilesDir exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            files.add(context.getCodeCacheDir());
            files.add(context.getNoBackupFilesDir());
        }
        // getDir creates the app_webview and app_sslcache directories if they are absent, so these
        // entries always exist when the tasks run.
        files.add(context.getDir("webview", Context.MODE_PRIVATE));
        files.add(context.getDir("sslcache", Context.MODE_PRIVATE));

        // external
        files.add(FileUtil.getHtmlCacheDir());
        files.add(FileUtil.getImageCacheDir());
        files.add(FileUtil.getTxtCacheDir());
        files.add(FileUtil.getCrashLogDir());
        // old version
        files.add(new File(FileUtil.getAppDir(), "html_catch"));
        files.add(new File(FileUtil.getAppDir(), "image_catch"));
        files.add(new File(FileUtil.getAppDir(), "txt_catch"));
        files.add(new File(FileUtil.getAppDir(), "crash_log"));

        return files;
    }

    public static class CacheCleanTask extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        private OnCleanFinishCallback callback;
        private CxyProgressDialog pd;
        /**
         * Set in doInBackground only when a deletion fails, and read in onPostExecute. It stays
         * null on success.
         */
        private String errMsg;

        public CacheCleanTask(Context context, OnCleanFinishCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts, so context must be able to
            // host a dialog.
            pd = ProgressDialogManager.show(context, R.string.clearing ,true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<File> files = new ArrayList<>();
            files.addAll(findCacheFiles());

            // Stays true when no entry exists. The first failed deletion stops the loop, so
            // entries after it are left untouched.
            boolean result = true;
            for (File f : files) {
                if (f != null && f.exists()) {
                    result = FileUtil.delFiles(f);
                    if (!result) {
                        errMsg = "\"" + f.getPath() + "\" 清除失败，请确认该文件未被占用";
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Runs whether or not the deletion succeeded.
            ImageCacheUtil.notifyImgUpdated(FileUtil.getAppDirPathFromSD());
            if (callback != null) {
                callback.onFinish(result, errMsg);
            }
        }
    }

    public static interface OnCleanFinishCallback {
        void onFinish(boolean success, String errMsg);
    }

    public static class CalculateCacheSizeTask extends AsyncTask<Void, Integer, Long> {
        private OnCalculatedCallback callback;

        public CalculateCacheSizeTask(OnCalculatedCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Long doInBackground(Void... params) {
            List<File> files = new ArrayList<>();
            files.addAll(findCacheFiles());

            long sum = 0;
            // Null or missing entries add nothing. Each existing entry's calFileSize result is
            // logged and added to the total.
            for (File f : files) {
                if (f != null && f.exists()) {
                    long size = FileUtil.calFileSize(f);

                    LogUtils.i(TAG, f.getPath()+" size="+size);

                    sum += size;
                }
            }
            return sum;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            if (callback != null) {
                // A null callback means the computed total is discarded.
                callback.onFinish(result);
            }
        }
    }

    public static interface OnCalculatedCallback {
        void onFinish(long calculatedSize);
    }
}
