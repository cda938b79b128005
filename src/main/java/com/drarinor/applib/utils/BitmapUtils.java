package com.drarinor.applib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片处理
 *
 */
public class BitmapUtils
{
	private static final String TAG = "BitmapUtils";

	/**
	 * 
	 * 创建多次重复的图片。
	 * @param width
	 * @param src
	 * @return
	 */
	public static Bitmap createRepeater(int width, Bitmap src)
	{
		// Ceiling division so the last tile covers any remainder, e.g. width 250 with a 100 px
		// source gives (250+99)/100 = 3 tiles, and the third is clipped at the edge. The source
		// must have a nonzero width.
		int count = (width + src.getWidth() - 1) / src.getWidth();

		// The output takes its height from the source and uses ARGB_8888, so transparent source
		// pixels stay transparent in the tiles.
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < count; ++idx)
		{
			canvas.drawBitmap(src, idx * src.getWidth(), 0, null);
		}
		return bitmap;
	}
	/**
	 * 
	 * 获取byte 数组
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapJPEGToBytes(Bitmap bitmap) 
	{
		if (bitmap == null) 
		{
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so transparency is
		// not kept in the bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}
	/**
	 * 加载图片
	 * 
	 * @param context
	 *            当前的应用程序上下文
	 * @param resId
	 *            要加载的图片资源Id
	 * @param reqWidth
	 *            required width
	 * @param reqHeight
	 *            required height
	 * @return 返回指定大小的位图
	 */
	public static Bitmap loadBitmap(Context context, int resId, int reqWidth, int reqHeight)
	{
		return decodeSampledBitmapFromResource(context.getResources(), resId, reqWidth, reqHeight);
	}

	/**
	 * 根据需要的尺寸加载图片，加载图片之前，先进行解码，获得图片的原始尺寸，在加载的时候进行裁剪，对图片进行缩放操作，避免消耗太多的加载内存（对图片从大到小加载）
	 * 
	 * @param res
	 *            resources
	 * @param resId
	 *            要加载的图片资源的id
	 * @param reqWidth
	 *            the requirement width of the decoded image
	 * @param reqHeight
	 *            the requirement height of the decoded image
	 * @return Bitmap 返回指定尺寸的图片
	 */
	private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置只解码图片的原始宽高，不加载图片到内存
		options.inJustDecodeBounds = true;
		// While inJustDecodeBounds is true, this call returns null and only fills
		// outWidth/outHeight. Those fields must be read before the real decode below.
		BitmapFactory.decodeResource(res, resId, options);

		// 计算取样大小，就是计算inSampleSize的值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight,false);

		// 将可以修改恢复成false，真正的加载图片
		options.inJustDecodeBounds = false;

		// This reuses the same options, so inJustDecodeBounds has to be reset first or this decode
		// would also return null.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * calculate the sample size of the image. If it needs to be compressed, return the compressed size; If not, return 1;
	 * 
	 * @param origOption
	 *            original options
	 * @param reqWidth
	 *            the requirement width of the decoded bitmap
	 * @param reqHeight
	 *            the requirement height of the decoded bitmap
	 * @param isMax
	 *            true to use the larger ratio, false to use the smaller one
	 * @return int
	 */
	public static int calculateInSampleSize(BitmapFactory.Options origOption, int reqWidth, int reqHeight, boolean isMax)
	{
		// 1 means full size. It is returned unchanged when no target is set or the image already
		// fits the targets.
		int inSampleSize = 1;
		// 原图的宽高
		int srcOriginHeight = origOption.outHeight;
		int srcOriginWidth = origOption.outWidth;
		// 如果设置了目标高宽
		if ((reqHeight > 0 && srcOriginHeight > reqHeight) || (reqWidth > 0 && srcOriginWidth > reqWidth))
		{
			int heightRatio = 0;
			int widthRatio = 0;
			// 设置了目标高度时，计算高度比例
			if (reqHeight > 0)
			{
				// Rounding goes to the nearest integer, e.g. 3000 / 800 = 3.75 gives 4.
				// BitmapFactory then rounds any value down to a power of two, so 3 decodes as 2.
				heightRatio = Math.round((float) srcOriginHeight / (float) reqHeight);
			}
			// 设置了目标宽度时，计算宽度比例
			if (reqWidth > 0)
			{
				widthRatio = Math.round((float) srcOriginWidth / (float) reqWidth);
			}
			// isMax为true时取较大的比例，否则取较小的比例
			if (isMax)
			{
				inSampleSize = Math.max(heightRatio, widthRatio);
			}
			else
			{
				// With only one target set, the ratio of that target is used on its own.
				// BitmapFactory treats values below 1 the same as 1, which means no subsampling.
				inSampleSize = reqHeight <= 0 ? widthRatio : (reqWidth <= 0 ? heightRatio : Math.min(heightRatio, widthRatio));
			}
		}
		LogUtils.d("--->", "calculateInSampleSize: reqWidth=" + reqWidth + ", srcHeight=" + srcOriginHeight + ", reqHeight=" + reqHeight + ", srcWidth=" + srcOriginWidth + ", SampleSize="
				+ inSampleSize);
		return inSampleSize;
	}

	/**
	 * 加载图片
	 * 
	 * @param bytes
	 *            要加载的图片资源的bytes
	 * @param reqWidth
	 *            required width
	 * @param reqHeight
	 *            required height
	 * @return 返回指定大小的位图
	 */
	public static Bitmap loadBitmap(byte[] bytes, int reqWidth, int reqHeight)
	{
		return decodeSampledBitmapFromBytes(bytes, reqWidth, reqHeight);
	}

	/**
	 * 根据需要的尺寸加载图片，加载图片之前，先进行解码，获得图片的原始尺寸，在加载的时候进行裁剪，对图片进行缩放操作，避免消耗太多的加载内存（对图片从大到小加载）
	 * 
	 * @param bytes
	 *            要加载的图片资源的bytes
	 * @param reqWidth
	 *            the requirement width of the decoded image
	 * @param reqHeight
	 *            the requirement height of the decoded image
	 * @return Bitmap 返回指定尺寸的图片
	 */
	private static Bitmap decodeSampledBitmapFromBytes(byte[] bytes, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置只解码图片的原始宽高，不加载图片到内存
		options.inJustDecodeBounds = true;
		// bytes must not be null, because bytes.length is read before decoding.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		// 计算取样大小，就是计算inSampleSize的值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight,false);

		// 将可以修改恢复成false，真正的加载图片
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * 从文件中加载图片，加载图片之前，先进行解码，获得图片的原始尺寸，在加载的时候进行裁剪，对图片进行缩放操作，避免消耗太多的加载内存（对图片从大到小加载）
	 * 
	 * @param path
	 *            要加载的图片地址
	 * @param reqWidth
	 *            the requirement width of the decoded image
	 * @param reqHeight
	 *            the requirement height of the decoded image
	 * @return Bitmap 返回指定尺寸的图片
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置只解码图片的原始宽高，不加载图片到内存
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 计算取样大小，就是计算inSampleSize的值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight,true);

		// 将可以修改恢复成false，真正的加载图片
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 对位图进行缩放
	 * 
	 * @param origBitmap
	 *            原始 bitmap.
	 * @param toWidth
	 *            要缩放到的宽度
	 * @param toheight
	 *            要缩放到的高度
	 * @return Bitmap 返回缩放后的位图
	 */
	public static Bitmap zoomBitmap(Bitmap origBitmap, int toWidth, int toheight)
	{
		// 获得图片的宽高
		int origWidth = origBitmap.getWidth();
		int origHeight = origBitmap.getHeight();

		// 计算缩放比例
		float scaleWidth = (float) toWidth / origWidth;
		// Each axis is scaled on its own, so the aspect ratio is not kept, e.g. 200x100 to 100x100
		// scales by 0.5 and 1.0.
		float scaleHeight = (float) toheight / origHeight;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		return Bitmap.createBitmap(origBitmap, 0, 0, origWidth, origHeight, matrix, true);
	}

	/**
	 * scale the origBitmap down to fit the size of the ImageView.
	 * The original bitmap is recycled when a scaled copy is created.
	 * 
	 * @param imgView
	 *            the ImageView that to be set
	 * @param origBitmap
	 *            the original bitmap
	 * @return Bitmap
	 */
	public static Bitmap zoomBitmap(ImageView imgView, Bitmap origBitmap)
	{
		if (origBitmap == null)
		{
			return null;
		}

		// The measured size is 0 before layout. The fallbacks below then use the bitmap's own
		// size, so that axis is not shrunk.
		int viewWidth = imgView.getMeasuredWidth();
		int viewHeight = imgView.getMeasuredHeight();
		if (viewWidth <= 0)
		{
			viewWidth = origBitmap.getWidth();
		}
		if (viewHeight <= 0)
		{
			viewHeight = origBitmap.getHeight();
		}
		int origWidth = origBitmap.getWidth();
		int origHeight = origBitmap.getHeight();
		int newWidth = origWidth;
		int newHeight = origHeight;
		// This only ever scales down. Example: 1000x500 into a 400x400 view gives height
		// 500*400/1000 = 200, so 400x200. Integer division truncates.
		if (origWidth > viewWidth)
		{
			newHeight = newHeight * viewWidth / newWidth;
			newWidth = viewWidth;
		}
		if (newHeight > viewHeight)
		{
			newWidth = newWidth * viewHeight / newHeight;
			newHeight = viewHeight;
		}

		// When no scaling is needed, the same instance is returned and it is not recycled.
		if (newWidth == origWidth && newHeight == origHeight)
		{
			return origBitmap;
		}

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(origBitmap, newWidth, newHeight, false);
		// The input is recycled after the copy is made, so callers must use only the returned
		// bitmap from here on.
		origBitmap.recycle();
		return resizedBitmap;
	}

	/**
	 * 转换图片成圆角
	 * 
	 * @param bitmap
	 *            传入Bitmap对象
	 * @param roundPixels
	 *            the number of pixels
	 * @return 返回圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int roundPixels)
	{
		// ARGB_8888 is required so the cut-off corners can be transparent.
		Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);

		int color = 0xff424242; // the color of fill area
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		canvas.drawARGB(0, 0, 0, 0);
		// This draws the opaque rounded mask. Only its alpha matters, because SRC_IN keeps the
		// colours of the bitmap drawn next.
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

		// The mode must be set after the mask is drawn. SRC_IN keeps bitmap pixels only where the
		// mask is opaque, so the corners stay clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return roundCornerBitmap;
	}

	/**
	 * bitmap--->String
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmap2String(Bitmap bitmap)
	{
		StringBuffer string = new StringBuffer();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try
		{
			// PNG is lossless, so the quality argument has no effect. If an IOException occurs,
			// the method returns an empty string.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			byte[] bytes = outputStream.toByteArray();
			// NO_WRAP leaves out line breaks, so the result is one single line.
			String code = Base64.encodeToString(bytes, Base64.NO_WRAP);

			string.append(code);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.out.println("string.." + string.length());

		return string.toString();
	}
	/**
	 * array--->String
	 * 
	 * @param array
	 * @return
	 */
	public static String array2String(byte[] array)
	{
		if (array == null)
		{
			// A null array yields an empty string rather than null.
			return "";
		}
		String code = Base64.encodeToString(array, Base64.NO_WRAP);

		return code;
	}

	/**
	 * 获取bitmap占用内存大小
	 * @param bitmap
	 * @return
	 */
	public static int getBitmapSize(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return 0;
		}
		// The allocation size can exceed getByteCount when a bitmap reuses a larger buffer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// 4.4及以上使用实际分配的内存大小
			return bitmap.getAllocationByteCount();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
            return bitmap.getByteCount();
        } 
		else
		{
            // Row bytes include any row padding, so this is the size of the whole buffer.
            return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * 获取bitmap对象的相关信息
	 * @param bitmap
	 * @return
	 */
	public static String getBitmapInfo(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			// A null bitmap is reported as 0x0 with a size of 0 B instead of failing.
			return String.format(Locale.getDefault(), "w x h = %1$dx%2$d, size = %3$.2f %4$s", 0, 0, (float)0, "B");
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = getBitmapSize(bitmap);
		String resultMsg = "";
		// Bytes below 1024 show as B, below 1 MiB as KB, and above that as MB, e.g. 1536 gives
		// "1.50 KB". The default locale sets the decimal separator.
		if (size < 1024L)
		{
			resultMsg = String.format(Locale.getDefault(), "w x h = %1$dx%2$d, size = %3$.2f %4$s", width, height, (float)size, "B");
		}
		else if (size < 1024 * 1024)
		{
			resultMsg = String.format(Locale.getDefault(), "w x h = %1$dx%2$d, size = %3$.2f %4$s", width, height, ((float)size) / 1024f, "KB");
		}
		else
		{
			resultMsg = String.format(Locale.getDefault(), "w x h = %1$dx%2$d, size = %3$.2f %4$s", width, height,((float)size) / 1024f / 1024f, "MB");
		}
		return resultMsg;
	}

	/**
	 * 读取照片方向
	 * 
	 * @param filePath
	 *            照片地址
	 * @return 旋转角度，读取失败时返回-1
	 */
	public static int readPictureDegree(String filePath)
	{
		// -1 is kept only when the file cannot be read. A missing tag reads as NORMAL and gives 0,
		// and flip orientations also give 0.
		int degree = -1;
		try 
		{
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) 
			{
			case ExifInterface.ORIENTATION_ROTATE_90:degree = 90;break;
			case ExifInterface.ORIENTATION_ROTATE_180:degree = 180;break;
			case ExifInterface.ORIENTATION_ROTATE_270:degree = 270;break;
			default:degree = 0;break;
			}
		} 
		catch (IOException e) 
		{
			LogUtils.e(TAG, e);
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            原始bitmap
	 * @param rotate
	 *            需要旋转的角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate)
	{
		// A negative, zero, null or already recycled input is returned as it is.
		if (rotate == 0 || bitmap == null || bitmap.isRecycled()||rotate < 0)
		{
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Rotating about the centre lets createBitmap size the output to the rotated bounds, so 90
		// and 270 swap width and height.
		matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

		Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input is recycled, so callers must keep only the returned bitmap.
		bitmap.recycle();
		return rotateBitmap;
	}
}
