/*
 * Builds a small JPEG thumbnail on a background thread from the path returned by the caller's
 * performAsyncTask. compressImageWidthAndLength subsamples the decode so that the shorter side
 * lands near 200 px. imageCompressPicture then encodes the result at quality 90 and drops the
 * quality by 10 on each pass until the output is at most THUMB_SIZE whole kilobytes. The running
 * flag, cleared in onCancelled, stops asyncTaskFinishCallback from firing after cancellation.
 */
package com.talvalio.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talvalio.util.MyImageCatchUtil;

import java.io.ByteArrayOutputStream;

public class ImageCompressTask extends AsyncTask<Void, Void, byte[]> {

	private static final String LOG_TAG = "imageCompressTask";
	Context context;
	private volatile boolean running = true;
	private AsyncTaskInterface mAsyncTaskPerformInterface;
	/**
	 * Compared against whole kilobytes (bytes / 1024) in imageCompressPicture.
	 */
	private static final int THUMB_SIZE = 100; // 压缩后的大小(KB)
	public static final String IMAGE_COMPRESS_TEMP_NAME = "uncompress.jpg";
	/**
	 * Built once when the class loads, from whatever MyImageCatchUtil.getPath() returns at that
	 * time.
	 */
	public static final String IMAGE_COMPRESS_TEMP_PATH = MyImageCatchUtil.getPath() + "/" + IMAGE_COMPRESS_TEMP_NAME;
	public static final String IMAGE_COMPRESS_COMPLETE_NAME = MyImageCatchUtil.getPath() + "/compressed.jpg";

	String message = null;

	public ImageCompressTask(Context context, AsyncTaskInterface inface) {

		this.context = context;
		mAsyncTaskPerformInterface = inface;
	}

	public static interface AsyncTaskInterface {
		public abstract String performAsyncTask();

		public abstract void asyncTaskFinishCallback(byte[] datas);
	}

	@Override
	protected byte[] doInBackground(Void... arg0) {
		if (!running) {
			return null;
		}
		byte[] data = null;
		if (null != mAsyncTaskPerformInterface) {
			// A null or unreadable path makes both decodes return null; the compress call on that
			// null throws, the exception is caught, and null is delivered to the callback.
			String filePath = mAsyncTaskPerformInterface.performAsyncTask();
			data = imageCompress(filePath);
		}
		return data;
	}

	private byte[] imageCompress(String filePath) {
		try {

			// 200 is the target shorter side, in pixels, for the subsampling step.
			return imageCompressPicture(compressImageWidthAndLength(filePath, 200), THUMB_SIZE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Bitmap compressImageWidthAndLength(String filePath, int newLength) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only decode fills outHeight and outWidth and returns no bitmap; if decoding
		// fails both are -1, so s stays 1.
		BitmapFactory.decodeFile(filePath, opts);
		int h = opts.outHeight;
		int w = opts.outWidth;
		int min = Math.min(h, w);
		// No subsampling when the shorter side is 200 px or less. For 1080x1920, 1080 / 200
		// gives 5.
		int s = 1;
		if (min > newLength) {
			s = (int) (min / (newLength * 1.0f));

		}
		opts.inJustDecodeBounds = false;
		// The decoder rounds inSampleSize down to a power of two, so a value of 5 samples by 4.
		opts.inSampleSize = s;
		bitmap = BitmapFactory.decodeFile(filePath, opts);

		return bitmap;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		running = false;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		if (running && null != mAsyncTaskPerformInterface) {
			mAsyncTaskPerformInterface.asyncTaskFinishCallback(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		if (!running) {
			return;
		}
	}

	private byte[] imageCompressPicture(Bitmap bitmap, final int thumbSize) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 90;
		try {

			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中

			// Because of the integer division, a 103,423-byte result (100 KB plus 1023 bytes)
			// counts as 100 and ends the loop.
			while (baos.toByteArray().length / 1024 > thumbSize) { // 循环判断如果压缩后图片是否大于thumbSize KB,大于继续压缩

				baos.reset();// 重置baos即清空baos

				options -= 10;// 每次都减少10

				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

			}

			return baos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// The bitmap passed in is recycled here on every path, including the return from
			// inside the try block.
			if (null != bitmap && !bitmap.isRecycled()) {

				bitmap.recycle();

			}

		}
		return null;

	}

}
