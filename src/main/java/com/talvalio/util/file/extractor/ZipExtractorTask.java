package com.talvalio.util.file.extractor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.util.IOUtils;
import com.talvalio.util.file.FileHander;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 在后台把一个 zip 包（下载的 H5 资源）解压到目标目录，完成后在主线程回调
 * callback(是否有文件被解压更新, fileId)。条目路径跳出目标目录的会被跳过。
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {
    private static final String TAG = "ZipExtractorTask";
    private static final int BUFFER_SIZE = 8 * 1024;

    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    private final boolean mReplaceAll;
    private final String mFileId;
    private final AsyncCallback mCallback;

    /**
     * @param in         zip 文件路径，可带 file:// 前缀
     * @param out        解压目标目录，不存在时创建
     * @param context    上下文
     * @param replaceAll 目标文件已存在时是否覆盖；false 时保留已有文件
     * @param fileId     资源标识，原样回调
     * @param callback   结果回调，可为 null
     */
    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, String fileId, AsyncCallback callback) {
        String inPath = in == null ? "" : in;
        if (inPath.startsWith(FileHander.FILE_SCHEME)) {
            inPath = inPath.substring(FileHander.FILE_SCHEME.length());
        }
        mInput = new File(inPath);
        mOutput = new File(out == null ? "" : out);
        mContext = context;
        mReplaceAll = replaceAll;
        mFileId = fileId;
        mCallback = callback;
    }

    public interface AsyncCallback {
        void callback(boolean hasUpdate, String fileId);
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Long result) {
        if (mCallback != null) {
            mCallback.callback(result != null && result > 0, mFileId);
        }
    }

    /**
     * 解压全部条目，返回写出的字节数；出错或没有写出文件时返回 0。
     */
    private long unzip() {
        if (!mInput.isFile() || TextUtils.isEmpty(mOutput.getPath())) {
            LogUtils.e(TAG, "zip file not found: " + mInput.getPath());
            return 0;
        }
        if (!mOutput.exists() && !mOutput.mkdirs()) {
            LogUtils.e(TAG, "can not create dir: " + mOutput.getPath());
            return 0;
        }
        long extractedSize = 0;
        int fileCount = 0;
        ZipInputStream zis = null;
        try {
            String outRoot = mOutput.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mInput)));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null && !isCancelled()) {
                File target = new File(mOutput, entry.getName());
                if (!target.getCanonicalPath().startsWith(outRoot)) {
                    LogUtils.e(TAG, "skip entry outside target dir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (target.exists() && !mReplaceAll) {
                    continue;
                }
                extractedSize += copy(zis, target);
                fileCount++;
                publishProgress(fileCount);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            return 0;
        } finally {
            IOUtils.closeQuietly(zis);
        }
        LogUtils.d(TAG, "unzip " + mInput.getName() + " -> " + mOutput.getPath() + ", files: " + fileCount + ", bytes: " + extractedSize);
        // 空文件也算一次更新
        return fileCount > 0 ? Math.max(extractedSize, 1) : 0;
    }

    private long copy(InputStream in, File target) throws IOException {
        OutputStream out = null;
        long size = 0;
        try {
            out = new BufferedOutputStream(new FileOutputStream(target), BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                size += n;
            }
            out.flush();
        } finally {
            IOUtils.closeQuietly(out);
        }
        return size;
    }
}
