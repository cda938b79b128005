/*
 * Static helpers that load Bitmaps from app files, resources, absolute paths and HTTP URLs, all
 * sharing the LRU cache returned by the inherited getLruCache(). Each loader follows the same
 * steps: check the cache, evict a recycled entry, decode, then store the result. The cache key is
 * the full file path for file loads, the decimal resource id for resource loads and the raw URL
 * for HTTP loads. getBitmapByUrl and deleteBitmapByUrl build the same getPath()/cutUrl(url) path,
 * so both refer to one file for a given URL.
 */
package com.talvalio.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyImageCatchUtil extends ImageCacheUtil {
	/**
	 * Returns true only when savaBitmap hands back a file that exists; the file name is the last
	 * URL segment from cutUrl.
	 */
	public static boolean saveImageByUrl(Bitmap bt, String url) {
		File file = savaBitmap(bt, cutUrl(url));
		if (file != null && file.exists())
			return true;
		return false;
	}

	/**
	 * 根据网络地址取图
	 *
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapByUrl(String url) {
		// The key is the full path, so getBirmap(cutUrl(url)) hits the same cache entry.
		String filePath = getPath() + "/" + cutUrl(url);
		Bitmap bm = getLruCache().get(filePath);
		if (bm != null) {
			// A recycled bitmap can no longer be drawn, so it is evicted and decoded again from
			// disk.
			if (bm.isRecycled()) {
				getLruCache().remove(filePath);
			} else {
				return bm;
			}
		}
		LogUtils.d(TAG, "getBitmapByUrl():" + filePath);
		File file = new File(filePath);
		if (file.exists()) {
			bm = BitmapFactory.decodeFile(filePath);
			getLruCache().put(filePath, bm);
			return bm;
		}
		return null;
	}

	/**
	 * 根据id 去缓存里找；如果缓存里找不到，在下放入缓存
	 *
	 * @return
	 */
	public static Bitmap getBitmapById(int resId) {
		// The key is the id as a decimal string. It is shared with decodeResource and the sampled
		// getBitmapById, so whichever of them cached the id first is what the others return.
		Bitmap bm = getLruCache().get(resId + "");
		if (bm != null) {
			if (bm.isRecycled()) {// 是否
				// 回收 ,否则讲去出
				getLruCache().remove(resId + "");
			} else {
				return bm;
			}
		}
		// Ids of zero or below return null without touching resources, though a cached entry under
		// that key is still returned above.
		if (resId > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// 这两句就是BitmapFactory.Options的PurgeableBitmap对象的。
			options.inPurgeable = true;
			options.inInputShareable = true;
			// The raw stream carries no density information, so decodeStream applies no density
			// scaling, unlike decodeResource.
			InputStream is = MainApplication.getContext().getResources()
					.openRawResource(resId);
			try {
				bm = BitmapFactory.decodeStream(is, null, options);
			} finally {
				// The stream is closed even when decoding throws.
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.e(TAG, e);
				}
			}
			if (bm != null) {
				getLruCache().put(resId + "", bm);
			}
			return bm;
		}
		return null;
	}

	/**
	 * Uses default decode options (ARGB_8888 with density scaling), yet caches under the same key
	 * as the RGB_565 and sampled loaders.
	 */
	public static Bitmap decodeResource(int resId) {
		Bitmap bm = getLruCache().get(resId + "");
		if (bm != null) {
			if (bm.isRecycled()) {
				getLruCache().remove(resId + "");
			} else {
				return bm;
			}
		}
		bm = BitmapFactory.decodeResource(MainApplication.getContext()
				.getResources(), resId);
		if (bm != null) {
			getLruCache().put(resId + "", bm);
		}

		return bm;
	}

	/**
	 * 按照目标宽高计算采样率
	 *
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @param fixScale
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, boolean fixScale) {
		// A missing options object or a non-positive target means no subsampling.
		if (options == null || reqHeight <= 0 || reqWidth <= 0)
			return 1;
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);
			// With fixScale choose the largest ratio, otherwise the smallest
			// ratio, which keeps both dimensions larger than or equal to the
			// requested height and width.
			if (fixScale) {
				inSampleSize = Math.max(heightRatio, widthRatio);
			} else {
				inSampleSize = Math.min(heightRatio, widthRatio);
			}
		}
		// The value is not rounded to a power of two; the decoder itself rounds sample sizes down
		// to one.
		return inSampleSize;
	}

	public static Bitmap getBitmapById(int resId, int resWidth, int resHeight,
			boolean fixScale) {
		// A cache hit ignores resWidth and resHeight, because the key holds only the id.
		Bitmap bm = getLruCache().get(resId + "");
		if (bm != null) {
			if (bm.isRecycled()) {// 是否
				// 回收 ,否则讲去出
				getLruCache().remove(resId + "");
			} else {
				return bm;
			}
		}
		// 第一解析，获取图片尺寸
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		Resources res = MainApplication.getContext().getResources();
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, resWidth,
				resHeight, fixScale);
		// 第二次解析，
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeResource(res, resId, options);
		if (bm != null) {
			getLruCache().put(resId + "", bm);
		}
		return bm;
	}

	/**
	 * Defaults to the smaller ratio, so the result stays at or near the target size or larger.
	 */
	public static Bitmap getBitmapById(int resId, int resWidth, int resHeight) {
		return getBitmapById(resId, resWidth, resHeight, false);
	}

	/**
	 * Deletes only the file; a bitmap cached under the same path stays in the LRU cache.
	 */
	public static boolean deleteBitmapByUrl(String url) {
		String filePath = getPath() + "/" + cutUrl(url);
		LogUtils.d(TAG, "deleteBitmapBuUrl():" + filePath);
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * 根据名称取图片文件，路径为<code>getPath()</code>
	 *
	 * @param imgName
	 * @return
	 */
	public static Bitmap getBirmap(String imgName) {
		// imgName is relative to getPath(); the full path is the cache key.
		String filePath = getPath() + "/" + imgName;
		Bitmap bm = getLruCache().get(filePath);
		if (bm != null) {
			if (bm.isRecycled()) {
				getLruCache().remove(filePath);
			} else {
				return bm;
			}
		}
		File file = new File(filePath);
		try {
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(getPath() + "/" + imgName);
				getLruCache().put(filePath, bm);
				return bm;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
		}
		return null;
	}

	/**
	 * 通过文件路径取得bitmap
	 *
	 * @param imgName
	 * @return
	 */
	public static Bitmap getBitmapForPath(String imgName) {
		// The given path serves directly as both the cache key and the file to decode.
		String filePath = imgName;
		Bitmap bm = getLruCache().get(filePath);
		if (bm != null) {
			if (bm.isRecycled()) {
				getLruCache().remove(filePath);
			} else {
				return bm;
			}
		}
		File file = new File(filePath);
		try {
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(imgName);
				getLruCache().put(filePath, bm);
				return bm;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
		}
		return null;
	}

	/**
	 * Returns null when the file is missing or reading fails.
	 */
	public static String getImageString(String iconName) {
		File file = new File(getPath() + "/" + iconName);
		BufferedReader reader = null;
		FileInputStream inputStream = null;
		try {
			if (!file.exists()) {
				return null;
			}
			reader = new BufferedReader(new FileReader(file));
			inputStream = new FileInputStream(file);
			StringBuffer osBuffer = new StringBuffer();
			String str = null;
			// readLine strips line terminators, so multi-line content is joined into a single
			// string.
			while ((str = reader.readLine()) != null) {
				osBuffer.append(str);
			}
			String imageString = osBuffer.toString();
			return imageString;
		} catch (Exception e) {
			LogUtils.e(TAG,
					"An error occur when get image string from SDCard", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static boolean isExisting(String name) {
		// For example, name "1" checks getPath()/advertise1.png.
		String filePath = getPath() + "/advertise" + name + ".png";
		return new File(filePath).exists();
	}

	public static Bitmap big(Bitmap bmp) {
		Matrix matrix = new Matrix();
		// A fixed factor on both axes, so a 100x100 bitmap becomes 215x215, with filtering
		// enabled.
		float scale = 2.15f;
		matrix.postScale(scale, scale);
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		LogUtils.e("jinke resizeBmp", "width=" + resizeBmp.getWidth()
				+ "height" + resizeBmp.getHeight());
		return resizeBmp;
	}

	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		// Keyed by the raw URL, so these entries never collide with the file-path entries.
		Bitmap bitmap = getLruCache().get(url);
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				getLruCache().remove(url);
			} else {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			is = conn.getInputStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, leaving a quarter of the pixels.
			opt.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			// On any exception, bitmap stays null (or the stale recycled reference) and is
			// returned as is.
			getLruCache().put(url, bitmap);
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.e(TAG, e);
				}
			}
			if (conn != null) {
				// Disconnect runs after the stream is closed, releasing the connection.
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 剪切网络url，取最后一个"/"之后的部分作为文件名
	 *
	 * @return
	 */
	public static String cutUrl(String url) {
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	public static MyImageCatchUtil getinstance() {
		// Each call creates a new instance; nothing is kept.
		return new MyImageCatchUtil();
	}

	public static Bitmap drawableToBitamp(Drawable drawable) {
		// Needs a positive intrinsic width and height; createBitmap throws for -1, which drawables
		// without an intrinsic size report.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		System.out.println("Drawable转Bitmap");
		// Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds makes the drawable fill the whole canvas.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
