/*
 * Compresses an image file into JPEG bytes on a background thread, using a quality, optional width
 * and height limits and a byte ceiling set by the caller. doInBackground asks the
 * AsyncTaskInterface for a full path, or else for a file name joined under
 * MyImageCatchUtil.getPath(), then decodes it and hands the Bitmap to imageCompressPicture. That
 * method encodes the image once, reads back its size, decodes it again with subsampling to fit the
 * limits, then lowers quality in steps of 5 until the bytes fit mMaxSize. onCancelled clears
 * isRunning, which keeps onPostExecute from delivering the result.
 */
package com.talvalio.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.util.MyImageCatchUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressByPramsTask extends AsyncTask<Void, Void, byte[]> {

	Context mContext;

	/**
	 * Set in onCancelled and also read from the worker thread in doInBackground, so it is
	 * volatile.
	 */
	private volatile boolean isRunning = true;
	private AsyncTaskInterface mAsyncInterface;
	String mMessage = null;
	
	/**
	 * Numeric text such as "80" or "80.5", parsed as a double and truncated; an empty string means
	 * quality 100, or no limit for the width and height fields.
	 */
	private String mQuality = new String();
	private String mMaxWidth = new String();
	private String mMaxHeight = new String();
	/**
	 * The constructor always overwrites this default with the maxSize it is given.
	 */
	private int mMaxSize = 150 * 1024; //默认最大字节数150KB
	
	public ImageCompressByPramsTask(Context context,String quality,String w,String h,AsyncTaskInterface inface,int maxSize) {
		super();
		mQuality = quality;
		mMaxHeight = h;
		mMaxWidth = w;
		mContext = context;
		mAsyncInterface = inface;
		mMaxSize = maxSize;
    }
	/**
	 * getImageFilePathName is tried first and returns null by default, so a subclass that only
	 * supplies getImageFileName has that name resolved under MyImageCatchUtil.getPath().
	 */
	public static abstract class AsyncTaskInterface {

		public abstract void asyncTaskFinishCallback(byte[] data);

		public abstract String getImageFileName();
		
		public String getImageFilePathName()
		{
			return null;
		}
	}

	@Override
	protected byte[] doInBackground(Void... arg0) {
		if (!isRunning) {
			return null;
		}
		byte[] data = null;
		if (null != mAsyncInterface) {
			String fileName = mAsyncInterface.getImageFilePathName();
			// A null or empty full path falls back to the relative name.
			if ( TextUtils.isEmpty(fileName) ) {
				data = imageCompress(mAsyncInterface.getImageFileName());
			}else{
				data = imageCompressByPath(fileName);
			}

			
		}
		return data;
	}

	private byte[] imageCompress(String filePath) {
		filePath = new String(MyImageCatchUtil.getPath() + "/" + filePath);
		return imageCompressByPath(filePath);
	}
	
	private byte[] imageCompressByPath(String filePath)
	{
		byte[] data = null;
		try {
			// decodeFile returns null for a missing or unreadable file; the null dereference that
			// follows in imageCompressPicture is caught there, and null comes back.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			
			//压缩要求：限制质量和宽度，尺寸为bitmap，这里就不再进行一次将bitmap转化为path了。
			data = imageCompressPicture(bitmap);

			if (null != bitmap) {
				/* 释放空间 */
				bitmap.recycle();
			}		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isRunning = false;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		// After cancellation the callback is skipped, so the caller gets no result at all.
		if (isRunning && null != mAsyncInterface) {
			mAsyncInterface.asyncTaskFinishCallback(result);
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

	private  byte [] imageCompressPicture(Bitmap bitmap ) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream isBm = null;
		byte[] bmpBytes = null;
		Bitmap bmp = null;

		try {
			int quality = 100;
			// "75.9" becomes 75; a null mQuality makes parseDouble throw, which the catch logs,
			// and the method returns null.
			if (!"".equals(mQuality)) {
				int qu = (int) Double.parseDouble(mQuality);
				if (0 <= qu && 100 >= qu) {
					quality = qu;
					baos.reset();//重置baos即清空baos
					//图片质量压缩
					bitmap.compress(Bitmap.CompressFormat.JPEG, qu, baos);//这里的quality是压缩的倍数
				}
			} else {
				baos.reset();//重置baos即清空baos
				//图片质量压缩
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩options%，把压缩后的数据存放到baos中
			}

			// The JPEG bytes are decoded with bounds only, so outWidth and outHeight give the size
			// without allocating pixels; bmp stays null here.
			isBm = new ByteArrayInputStream(baos.toByteArray());
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			//开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			bmp = BitmapFactory.decodeStream(isBm, null, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			//宽度限制，为空时视为不限制
			if ("".equals(mMaxWidth)) {
				// Overwrites the field, so later calls also see "0"; zero turns off the matching
				// check below.
				mMaxWidth = "0";
			}
			if ("".equals(mMaxHeight)) {
				mMaxHeight = "0";
			}
			int hh =(int) Double.parseDouble(mMaxHeight);
			int ww = (int) Double.parseDouble(mMaxWidth);
			//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;//be=1表示不缩放
			// Only the longer side sets the factor, truncated: width 3000 with limit 800 gives 3.
			// Square images use the width limit first, then the height limit. The decoder rounds inSampleSize down to a power
			// of two, so 3 acts as 2.
			if (w >= h && w > ww && 0!=ww) {//如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / (float) ww);
			} else if (w <= h && h > hh && 0!=hh) {//如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / (float) hh);
			}
			if (be <= 0) {
				be = 1;
			}
			newOpts.inSampleSize = be;//设置缩放比例
			//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			isBm = new ByteArrayInputStream(baos.toByteArray());
			bmp = BitmapFactory.decodeStream(isBm, null, newOpts);
			baos.reset();
			//压缩好比例大小后再进行质量压缩
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里的quality是压缩的倍数
			int options = quality;
			//循环判断如果压缩后图片是否大于最大值,大于继续压缩
			while (baos.toByteArray().length > mMaxSize && options > -5) {
				baos.reset();
				bmp.compress(Bitmap.CompressFormat.JPEG, Math.max(options, 0), baos);//这里压缩options%，把压缩后的数据存放到baos中
				options -= 5;
			}
			bmpBytes = baos.toByteArray();
		} catch (Exception e) {
			LogUtils.e("", e);
		}finally {
					//bitmap释放
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// 关闭内存流
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						LogUtils.e("", e);
					}
					if (null != bmp) {
						bmp.recycle();
					}
			}
		return bmpBytes;
	}
}
