/*
 * Starts the system image picker, document picker and crop screens through startActivityForResult,
 * tagging each with request code 1 or 2 so the calling activity's onActivityResult can tell
 * results apart. Also converts bitmaps and bytes to and from Base64 text, rotates bitmaps, builds
 * timestamped JPEG file names and reads a photo's EXIF orientation as degrees, a value rotatePhoto
 * can take. The picker launches turn a missing handler activity into a toast, while the other
 * helpers log failures and return empty or null results instead of throwing.
 */
package com.talvalio.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtil {
	// 拍照返回的数据
	public static final int REQUEST_CAMERA_WITH_DATA = 0;
	// 照片选择返回的数据
	public static final int REQUEST_PHOTO_PICKED_WITH_DATA = 1;
	// 从相册中选取照片
	public static final int REQUEST_PHOTO_PICKED_WITH_UNCROP_DATA = 2;

	// 打开系统照片库
	public static void doPickPhotoFromGallery(Activity activity) {
		try {
			// Launch picker to choose photo
			final Intent intent = IntentUtils.getPhotoPickIntent();
			// Results arrive under request code 1, the same code startPhotoZoom uses, so
			// onActivityResult receives both through one branch.
			activity.startActivityForResult(intent,
					REQUEST_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toastLong(activity, "photoPickerNotFoundText1");
		}
	}

	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names look like IMG_ followed by eight date digits,
		// an underscore, six time digits and .jpg; two calls within the same second return the
		// same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date)+".jpg";
	}

	public static Bitmap rotatePhoto(Bitmap bitmap, int angle) {

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		// A null bitmap gives null with no exception. createBitmap recomputes the rotated bounds,
		// so a 400x300 bitmap rotated by 90 comes back 300x400, and the final true turns on
		// filtering.
		return (bitmap == null) ? null : Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 将Bitmap转成base64编码的字符串
	 */
	@SuppressWarnings("unused")
	public static String encodeBmpByBase64(Bitmap bitmap) {
		String string = "";
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; a null bitmap throws here
			// and the method returns the empty string.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// Base64.DEFAULT breaks the output into lines, so the text contains newline
			// characters.
			string = Base64.encodeToString((baos.toByteArray()), Base64.DEFAULT);
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			IOUtils.closeQuietly(baos);
		}
		return string;
	}

	/**
	 * 将byte转成base64编码的字符串
	 */
	public static String encodeByteByBase64(byte[] bytes) {
		String string = "";
		try {
			// Any exception, such as one from null input, is logged and the empty string is
			// returned instead.
			string = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
		return string;
	}

	@SuppressWarnings("unused")
	public static Bitmap decodeBase64BmpString(String string) {
		// Stays null when the text is empty or is not a decodable image; BitmapFactory returns
		// null for undecodable data and other errors are logged.
		Bitmap bitmap = null;
		ByteArrayInputStream bais = null;
		if (!TextUtils.isEmpty(string)) {
			byte[] btyeData = Base64.decode(string.getBytes(), Base64.DEFAULT);
			bais = new ByteArrayInputStream(btyeData);
			bitmap = BitmapFactory.decodeStream(bais);
		}
		try {
			byte[] btyeData = Base64.decode(string.getBytes(), Base64.DEFAULT);
			bais = new ByteArrayInputStream(btyeData);
			bitmap = BitmapFactory.decodeStream(bais);
		} catch (Exception e) {
			LogUtils.e("decodeBase64BmpString", e);
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e) {
					LogUtils.e("decodeBase64BmpString", e);
				}
			}
		}
		return bitmap;
	}

	public static void doPickPhotoFromGalleryUncrop(Activity activity) {
		// Level 19 and above go to ACTION_OPEN_DOCUMENT; both branches report under request code
		// 2, so the caller can handle either result the same way.
		boolean kiatOrLater = Build.VERSION.SDK_INT >= 19;
		try {

			if (kiatOrLater)
				selectImageUriAfterKikat(activity);
			else {
				final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");

				intent.putExtra("return-data", true);
				activity.startActivityForResult(intent, REQUEST_PHOTO_PICKED_WITH_UNCROP_DATA);
			}
		} catch (ActivityNotFoundException e) {

			ToastUtil.toastShort(activity, "photoPickerNotFoundText1");
		}
	}

	public static void startPhotoZoom(Activity activity, Uri uri) {
		try {
			// When no activity handles this action the exception is only logged, with no message
			// shown, unlike the picker methods.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 15);
			intent.putExtra("aspectY", 22);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 240);
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", true);
			// The cropped image comes back under the same code as doPickPhotoFromGallery.
			activity.startActivityForResult(intent, PhotoUtil.REQUEST_PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	// 4.4以上的系统的图片选择器选择的图片Uri，和以下就不一样了。
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void selectImageUriAfterKikat(Activity activity) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// CATEGORY_OPENABLE limits the choices to documents that can be opened as streams.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		// 开启一个带有返回值的Activity，请求码为REQUEST_PHOTO_PICKED_WITH_UNCROP_DATA
		activity.startActivityForResult(intent, REQUEST_PHOTO_PICKED_WITH_UNCROP_DATA);

	}

	public static int getExifOrientation(String filepath) {
		// Returns 0 when the file cannot be read, has no orientation tag, or holds any other value
		// such as normal or a mirrored orientation.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			LogUtils.d("cannot read exif" + ex);
		}
		if (exif != null) {
			// -1 is the default for a missing tag, so files without orientation keep degree 0; a
			// tag of ORIENTATION_ROTATE_90 gives 90, which rotatePhoto applies as a quarter turn
			// clockwise.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}

			}
		}

		return degree;
	}
}
