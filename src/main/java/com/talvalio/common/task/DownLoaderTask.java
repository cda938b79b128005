/*
 * Downloads one URL into a directory on the AsyncTask worker thread and reports the copied byte
 * count to a callback on the UI thread. The constructor resolves the URL and the target file.
 * doInBackground calls download, which opens the connection, streams the body through copy into a
 * ProgressReportingOutputStream, and checks the result against the Content-Length. Every write
 * through that stream adds to mProgress and publishes it, while download itself first publishes
 * the pair (0, length). A result of 0 stands for a malformed URL, an I/O failure or an incomplete
 * body.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {

    /**
     * Kept as a field so the IOException path in download can still close it.
     */
    private ProgressReportingOutputStream mOutputStream;
    private URL mUrl;
    private File mFile;
    /**
     * Running total of bytes written to the file; only ProgressReportingOutputStream.write changes
     * it.
     */
    private int mProgress;
    private AsyncCallback mCallback;
    private String mResourceName;
    private static final String TAG = "DownLoaderTask";

    public interface AsyncCallback {
        void callback(long result, String resourceName);
    }

    public DownLoaderTask(String resourceUrl, String saveDirPath, String resourceName, AsyncCallback callback) {
        mProgress = 0;
        mCallback = callback;
        mResourceName = resourceName;
        try {
            mUrl = new URL(resourceUrl);
            String fileName = new File(mUrl.getFile()).getName();
            mFile = new File(saveDirPath, fileName);
            LogUtils.d(TAG, "out=" + saveDirPath + ", name=" + fileName + ",mUrl.getFile()=" + mUrl.getFile());
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected Long doInBackground(Void... unsued) {
        return download();
    }

    @Override
    protected void onPostExecute(Long result) {
        // A cancelled task never reaches the callback.
        if (isCancelled()) {
            return;
        }

        String name = new String("");
        if (mFile != null) {
            name = mFile.getName();
        }
        // result is the copied byte count, or 0 on any failure. mCallback is used without a null
        // check, so the constructor must receive a callback.
        mCallback.callback(result, mResourceName);

    }

    private long download() {
        URLConnection connection = null;

        int bytesCopied = 0;
        if (mUrl == null) {
            return bytesCopied;
        }
        try {
            connection = mUrl.openConnection();
            // getContentLength gives -1 when the server sends no length.
            int length = connection.getContentLength();
            // An existing file of exactly the expected size is removed first. A file of any other
            // size is truncated when the FileOutputStream opens it.
            if (mFile.exists() && length == mFile.length()) {
                LogUtils.d(TAG, "file " + mFile.getName() + " already exits!!");
                LogUtils.d(TAG, "delete the file:" + mFile.getName());
                mFile.delete();
            }
            mOutputStream = new ProgressReportingOutputStream(mFile);
            // This first update carries two values, the start count and the total, whereas the
            // stream's updates carry one.
            publishProgress(0, length);
            bytesCopied = copy(connection.getInputStream(), mOutputStream);
            // An unknown length (-1) skips the check. Example: length 1000 with 640 bytes copied
            // deletes the file and returns 0. A copy error also returns 0 from copy, which lands
            // here for any nonzero length.
            if (bytesCopied != length && length != -1) {
                LogUtils.e(TAG, "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                mFile.delete();
                bytesCopied = 0;
            }
            // copy has already closed this stream through its buffered wrapper, and a second close
            // on a FileOutputStream has no effect.
            mOutputStream.close();
        } catch (IOException e) {
            // openConnection, FileNotFoundException from the stream constructor and getInputStream
            // all end here, and bytesCopied stays 0.
            LogUtils.e(TAG, e);
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bytesCopied;
    }

    /**
     * 复制流并返回已复制的字节数；读写出错时记录日志并返回 0，两个流最后都会关闭
     */
    private int copy(InputStream is, OutputStream os) {

        // The data is copied in 8192-byte chunks, matching both buffer sizes.
        byte[] buffer = new byte[8192];
        int count = 0;
        BufferedInputStream inputStream = new BufferedInputStream(is, 8192);
        BufferedOutputStream outputStream = new BufferedOutputStream(os, 8192);
        try {
            while (true) {
                int n = inputStream.read(buffer, 0, buffer.length);
                if (n == -1) {
                    // Reads shorter than 8192 bytes sit in the output buffer. Flushing pushes them
                    // through ProgressReportingOutputStream.write so the file and mProgress are
                    // complete.
                    outputStream.flush();
                    break;
                }
                outputStream.write(buffer, 0, n);
                count += n;
            }
        } catch (IOException e) {
            LogUtils.e("", e);
            count = 0;
        } finally {
            try {
                // Closing the wrappers also closes the streams passed in, which are the connection
                // input and the file output.
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                LogUtils.e("", e);
            }


        }
        return count;
    }


    /**
     * Inner, non-static class, so write can update the enclosing task's mProgress and call its
     * publishProgress.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            // Runs on the worker thread. AsyncTask hands the value to onProgressUpdate on the UI
            // thread.
            publishProgress(mProgress);
        }
    }
}
