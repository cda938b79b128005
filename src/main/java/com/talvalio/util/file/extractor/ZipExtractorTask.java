package com.talvalio.util.file.extractor;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在后台把离线 H5 资源包解压到指定目录, 完成后回调 (主线程).
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "ZipExtractorTask";

    private final File zipFile;
    private final File destDir;
    /** 是否覆盖已存在的文件 */
    private final boolean replaceAll;
    private final String fileId;
    private final AsyncCallback callback;

    public interface AsyncCallback {
        /**
         * @param hasUpdate 是否解压成功
         * @param fileId    资源包标识 (资源名)
         */
        void callback(boolean hasUpdate, String fileId);
    }

    /**
     * @param zip  资源包路径, 可带 file:// 前缀
     * @param dest 解压目录
     */
    public ZipExtractorTask(String zip, String dest, Context context, boolean replaceAll, String fileId, AsyncCallback callback) {
        this.zipFile = new File(zip.startsWith("file://") ? zip.substring("file://".length()) : zip);
        this.destDir = new File(dest);
        this.replaceAll = replaceAll;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.callback(result != null && result, fileId);
        }
    }

    private boolean unzip() {
        if (!zipFile.isFile()) {
            LogUtils.e(TAG, "zip file not found: " + zipFile);
            return false;
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            LogUtils.e(TAG, "can not create dir: " + destDir);
            return false;
        }
        ZipFile zip = null;
        try {
            String destRoot = destDir.getCanonicalPath() + File.separator;
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                // 不允许解压到目标目录之外
                if (!out.getCanonicalPath().startsWith(destRoot)) {
                    LogUtils.e(TAG, "skip entry outside dest dir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !replaceAll) {
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                copy(zip.getInputStream(entry), out);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "unzip failed: " + zipFile, e);
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        }
    }

    private static void copy(InputStream in, File out) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(fos);
        }
    }
}
