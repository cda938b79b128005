/*
 * Turns an image file into JPEG bytes that fit a byte budget, working on a background thread and
 * handing the result to a callback. doInBackground asks the interface for a file name,
 * imageCompress decodes that file from the image cache folder, and imageCompressPicture re-encodes
 * it, downsamples the longer side to its limit and lowers quality until the size fits. Cancelling
 * clears isRunning, which skips the work if it has not started and suppresses the callback. A
 * failure at any step gives a null result.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressByPramsUtil extends AsyncTask<Void, Void, byte[]> {
    Context mContext;
    private AsyncTaskInterface mAsyncInterface;
    /**
     * Volatile because onCancelled writes it on the main thread while doInBackground reads it on
     * the worker thread.
     */
    private volatile boolean isRunning = true;
    String mMessage = null;
    private String mQuality = new String();
    private String mMaxWidth = new String();
    private String mMaxHeight = new String();
    private int mMaxSize = 150 * 1024;

    /**
     * performAsyncTask runs on the worker thread and returns a file name relative to
     * ImageCacheUtil.getPath(); asyncTaskFinishCallback gets the bytes, or null, on the main
     * thread.
     */
    public interface AsyncTaskInterface {
        String performAsyncTask();   //执行操作逻辑

        void asyncTaskFinishCallback(byte[] b);   //获取返回值
    }

    /**
     * Quality and limits are strings that are parsed as doubles later; an empty string means
     * quality 100 or no limit. maxSize is a byte count.
     */
    public ImageCompressByPramsUtil(Context context, String quality, String maxWidth, String maxHeight, AsyncTaskInterface asyncInterface, int maxSize) {
        this.mQuality = quality;
        this.mMaxHeight = maxHeight;
        this.mMaxWidth = maxWidth;
        this.mContext = context;
        this.mAsyncInterface = asyncInterface;
        this.mMaxSize = maxSize;
    }

    @Override
    protected byte[] doInBackground(Void... arg0) {
        if (!isRunning) {
            return null;
        }

        byte[] b = null;
        if (mAsyncInterface != null) {
            String filePath = mAsyncInterface.performAsyncTask();
            b = imageCompress(filePath);
        }

        return b;
    }

    private byte[] imageCompress(String filePath) {
        String path = new String(ImageCacheUtil.getPath() + "/" + filePath);
        byte[] bb = null;
        try {
            // decodeFile gives null for a missing or undecodable file, and imageCompressPicture
            // then returns null.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            bb = imageCompressPicture(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bb;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isRunning = false;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        if (isRunning) {
            if (mAsyncInterface != null) {
                mAsyncInterface.asyncTaskFinishCallback(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (!isRunning) {
            return;
        }
    }

    /**
     * Works in three passes: encode at the requested quality, decode that JPEG again with an
     * inSampleSize taken from the limits, then re-encode at falling quality until the bytes fit
     * mMaxSize. Both bitmaps are recycled in finally, so bitmapOld cannot be used afterwards.
     */
    private byte[] imageCompressPicture(Bitmap bitmapOld) {
        int options = 100;
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bb = null;
        try {
            if ("".equals(mQuality)) {
                baos.reset();
                bitmapOld.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                // The parsed value is truncated, so "85.9" gives 85. A value outside 0 to 100
                // writes nothing to baos, which leaves nothing to decode, and the result is null.
                // Unparsable or null text also gives null.
                int mqValue = (int) java.lang.Double.parseDouble(mQuality);
                if (0 <= mqValue && 100 >= mqValue) {
                    options = mqValue;
                    baos.reset();
                    bitmapOld.compress(Bitmap.CompressFormat.JPEG, mqValue, baos);
                }
            }

            // This is a bounds-only decode: it reads width and height without allocating pixels,
            // so the sample size can be chosen before the real decode.
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(isBm, null, opts);
            opts.inJustDecodeBounds = false;
            int w = opts.outWidth;
            int h = opts.outHeight;

            int contentScale = 1;
            // An empty limit is stored back into the field as "0", which means no limit.
            if ("".equals(mMaxWidth)) {
                mMaxWidth = "0";
            }
            if ("".equals(mMaxHeight)) {
                mMaxHeight = "0";
            }
            int mh = (int) java.lang.Double.parseDouble(mMaxHeight);
            int mw = (int) java.lang.Double.parseDouble(mMaxWidth);
            // Only the longer side is limited, and a limit of 0 turns the limit off; a square
            // image takes the width limit, then the height limit. For example, a 4000x3000 image with max width 1000
            // gives inSampleSize 4, while one 1500 wide gives 1. The decoder rounds other values
            // down to a power of two.
            if ((w >= h) && (w > mw) && (0 != mw)) {
                contentScale = opts.outWidth / mw;
            } else if ((w <= h) && h > mh && 0 != mh) {
                contentScale = opts.outHeight / mh;
            }

            // A negative limit, e.g. -100 with a 400x300 image, gives a quotient of -4, which is
            // reset to 1 here.
            if (contentScale <= 0) {
                contentScale = 1;
            }
            opts.inSampleSize = contentScale;
            //重新读入图片,读取缩放后的bitmap,注意这次要把options.inJustDecodeBounds 设为 false
            isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, opts);
            baos.reset();
            //压缩好比例大小后再进行质量压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Steps the quality down by 5 from the requested one (100 if none) until the output fits within
            // mMaxSize or the next step would be below 0.
            while (baos.toByteArray().length > mMaxSize && options >= 0) {
                baos.reset();

                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 5;
            }

            bb = baos.toByteArray();

        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (bitmapOld != null && !bitmapOld.isRecycled()) {
                bitmapOld.recycle();
            }

            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                LogUtils.e("", e);
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return bb;
    }
}
