/*
 * Loads, caches, saves, rescales and recompresses Android bitmaps, and keeps the system media
 * index in step with image files. Shared state is one process-wide LruCache, created lazily by
 * getLruCache, and a memoized cache-directory path from getPath. Cache keys are strings of three
 * kinds: the full path under the cache directory, a caller-supplied path or URL, or a resource id
 * written as decimal. Writes go through saveBitmapInFile, which then asks the media scanner to
 * index the file. clear() only drops the cache reference, and the next cache call builds a fresh
 * empty one.
 */
package com.drarinor.applib.utils;

import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;

import com.drarinor.applib.global.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 图片处理类
 */
public class ImageCacheUtil {
    public static final  String TAG                         = "ImageCacheUtil";
    public static final String IMG_CACHE_KEY_HEAD_SET = "ImgCacheKey_HeadSet.jpg";
    /**
     * Set by the first getPath call and reused afterwards.
     */
    private static       String cachePath;
    /**
     * Volatile so that the double-checked creation in getLruCache publishes a fully built cache to
     * other threads.
     */
    private static volatile LruCache<String, Bitmap> mLruCache;
    /**
     * Size limit in kilobytes.
     */
    public static final int H5_PIC_MAX_SIZE_DEFAULT_KB = 200;

    /**
     * 启动cache,预先准备资源
     */
    public static void init(){
        // Optional: every cache method builds the cache on first use anyway.
        getLruCache();
    }

    /**
     * 释放cache
     */
    public static void clear(){
        // Cached bitmaps are not recycled here; they are only released from this class's
        // reference.
        if (mLruCache != null){
            mLruCache = null;
            System.gc();
        }
    }

    /**
     * Lazily creates the shared cache, using the LruCache class object as the lock.
     */
    public static LruCache<String, Bitmap> getLruCache() {
        if (mLruCache == null) {
            synchronized (LruCache.class) {
                if (mLruCache == null) {
                    // The budget is one sixteenth of the heap ceiling, counted in bytes because
                    // sizeOf returns byte counts. For example, a 256 MB ceiling gives 268435456 /
                    // 16 = 16777216 bytes.
                    int maxSize = (int) Runtime.getRuntime().maxMemory() / 16;
                    LogUtils.d(TAG, "MyImgLruCache maxSize: " + maxSize);

                    mLruCache = new LruCache<String, Bitmap>(maxSize) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            // Entries are weighed by pixel memory, e.g. 100x100 ARGB_8888 = 40000
                            // bytes, so eviction follows real memory use rather than entry count.
                            return value.getByteCount();
                        }
                    };
                }
            }
        }
        return mLruCache;
    }

    public static String getPath() {

        // On later calls the directory is recreated if it was deleted since the path was memoized.
        if (cachePath != null) {
            File dir = new File(cachePath);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            return cachePath;
        }
        cachePath = FileUtil.getImageCacheDir().getAbsolutePath();
        return cachePath;
    }

    /**
     * 在缓存目录增加.nomedia文件，用于屏蔽缓存目录中的图片被媒体扫描
     */
    public static boolean addNoMediaIfNeed(){
        // A ".nomedia" file tells media scanners to skip the folder. Returns true if the file
        // already exists or was just created.
        String noMediaFile = getPath() + File.separator+".nomedia";
        File temp = new File(noMediaFile);
        if(temp.exists()){
            return true;
        }
        try {
            return temp.createNewFile();
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            return false;
        }
    }

    /**
     * 保存图片到缓存目录下，无压缩，创建不成功时返回null
     */
    public static File savaBitmap(Bitmap bitmap, String fileName, CompressFormat format) {
        // Quality is fixed at 100. A null format falls back to PNG in saveBitmapInFile.
        return saveBitmapInFile(bitmap,new File(getPath(), fileName),format);
    }

    /**
     * 保存图片到指定的File文件，出错时返回null
     */
    public static File saveBitmapInFile(Bitmap bitmap,File file,CompressFormat format) {
        FileOutputStream out = null;
        try {
            // Any old file is removed first. If bitmap is null or recycled, nothing is rewritten,
            // so the returned File names a path that no longer exists.
            if (file.exists()) {
                file.delete();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                file.createNewFile();
                out = new FileOutputStream(file);
                bitmap.compress((format == null) ? CompressFormat.PNG : format, 100, out);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            // Nulling the result also makes notifyImgUpdated return without scanning.
            file = null;
        }finally {
            if(out != null){
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    LogUtils.e(TAG,e);
                }
            }
        }
        notifyImgUpdated(file);
        return file;
    }

    public static File savaBitmap(Bitmap bitmap, String fileName) {
        // Format comes from the file extension: .jpg or .jpeg give JPEG, anything else gives PNG.
        return savaBitmap(bitmap, fileName, findFromat(fileName));
    }

    /**
     * 更新LruCache中该文件对应的缓存，并保存图片到缓存目录下
     */
    public static File savaBitmapWithLru(Bitmap bitmap, String fileName, CompressFormat format){
        // Uses the same full-path key that getBitmapWithLru builds, so a save replaces what later
        // reads get from memory.
        String formatKeyWithPath = getPath() +File.separator+ fileName;
        Bitmap removeBmp = getLruCache().remove(formatKeyWithPath);
        LogUtils.d(TAG, "getLruCache().remove:" + formatKeyWithPath +", target:" + removeBmp);
        if(bitmap != null && !bitmap.isRecycled()){
            // The caller's bitmap object itself is cached. Recycling it later makes readers drop
            // the entry and decode from disk again.
            getLruCache().put(formatKeyWithPath, bitmap);
        }else{
            getLruCache().remove(formatKeyWithPath);
        }
        // The disk write happens after the cache update, and it runs whether or not the bitmap was
        // cached.
        return savaBitmap(bitmap, fileName,format);
    }

    /**
     * 同上，不过默认使用图片路径对应的CompressFormat类型
     * @param bitmap
     * @param fileName
     * @return
     */
    public static File savaBitmapWithLru(Bitmap bitmap, String fileName){
        return savaBitmapWithLru(bitmap, fileName, findFromat(fileName));
    }

    /**
     * Reads straight from disk with no cache. Returns null if the file is missing or cannot be
     * decoded.
     */
    public static Bitmap getBitmap(String fileName) {
        Bitmap bitmap = null;
        String path = getPath() +File.separator+ fileName;
        File file = new File(path);
        try {
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
        }
        return bitmap;
    }

    /**
     * Read-through cache: a live cached bitmap is returned as is. A recycled one is evicted, and
     * then the file is decoded and cached under the same key.
     */
    public static Bitmap getBitmapWithLru(String fileName) {
        String formatKeyWithPath = getPath() +File.separator+ fileName;
        Bitmap bitmap = getLruCache().get(formatKeyWithPath);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else if(bitmap != null && bitmap.isRecycled()){
            getLruCache().remove(formatKeyWithPath);
            bitmap = null;
        }

        String path = formatKeyWithPath;
        File file = new File(path);
        try {
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(getPath() +File.separator+ fileName);
                getLruCache().put(formatKeyWithPath, bitmap);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
        }
        return bitmap;
    }

    public static String getNavigationIconPath(String fileName){
        return getPath() +File.separator+ fileName;
    }
    /**
     * 获取R.drawable
     * @param resId 图片资源id
     * @return
     */

    public static Bitmap getBitmapByIdWithLru(int resId) {
        // The three resource loaders share the key resId written as a decimal string. Whichever
        // decodes first decides the config and size that later callers get.
        Bitmap bitmap = getLruCache().get(resId+"");
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else if(bitmap != null && bitmap.isRecycled()){
            getLruCache().remove(resId+"");
            bitmap = null;
        }
        // Ids of zero or below skip decoding and return null.
        if(resId > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();     //限制使用的内存。默认的色彩模式ARGB_8888
            // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of the alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            //获取资源图片
            InputStream ins = Config.getContext().getResources().openRawResource(resId);
            try {
                bitmap = BitmapFactory.decodeStream(ins,null, opts);
            } finally {
                try {
                    // The raw resource stream is closed even when decoding throws.
                    ins.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                }
            }
            if (bitmap != null) {
                getLruCache().put(resId+"", bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeResourceWithLru(int resId){
        Bitmap bitmap = getLruCache().get(resId + "");
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else if (bitmap != null && bitmap.isRecycled()) {
            getLruCache().remove(resId + "");
        }
        // Full-size default decode, with no scaling or config options.
        bitmap = BitmapFactory.decodeResource(Config.getContext().getResources(), resId);
        if (bitmap != null) {
            getLruCache().put(resId + "", bitmap);
        }
        return bitmap;
    }
    /**
     * 获取R.drawable，按请求的宽高缩小解码
     * @param resId 图片资源id
     * @return
     */
    public static Bitmap getBitmapByIdWithLru(int resId,int maxReqWidth,int maxReqHeight,boolean useMax) {
        // A cache hit ignores the requested bounds, since the key carries only the resource id.
        Bitmap bitmap = getLruCache().get(resId+"");
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else if(bitmap != null && bitmap.isRecycled()){
            getLruCache().remove(resId+"");
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final Resources res     = Config.getContext().getResources();
        //不生成实际位图,仅仅返回其高宽以求出合适的inSampleSize
        BitmapFactory.decodeResource(res,resId,options);
        //根据请求的宽高和options中的宽高进行对比计算出缩放比
        options.inSampleSize =  calculateInSampleSize(options, maxReqWidth, maxReqHeight, useMax);
        // Must be cleared before the second pass, or decodeResource would again return only
        // bounds.
        options.inJustDecodeBounds = false;
        Bitmap bmpRes = BitmapFactory.decodeResource(res,resId,options);
        if (bmpRes != null) {
            getLruCache().put(resId+"", bmpRes);
        }
        return bmpRes;
    }

    public static Bitmap getBitmapByIdWithLru(int resId,int maxReqWidth,int maxReqHeight) {
        return getBitmapByIdWithLru(resId, maxReqWidth, maxReqHeight,false);
    }

    /**
     * Same read-through pattern as getBitmapWithLru, but keyed by the caller's raw path string.
     */
    public static Bitmap getBitmapForPathWithLru(String path) {
        Bitmap bitmap = getLruCache().get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else if(bitmap != null && bitmap.isRecycled()){
            getLruCache().remove(path);
            bitmap = null;
        }
        File file = new File(path);
        try {
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
                getLruCache().put(path, bitmap);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "An Error occur when get bitmap for native", e);
        }
        return bitmap;
    }

    /**
     *
     * @param options
     * @param maxReqWidth 最大请求宽度
     * @param maxReqHeight 最大请求高度
     * @param useMax true，压缩分辨率更小的，false反之
     * @return
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int maxReqWidth, int maxReqHeight, boolean useMax) {
        // Raw height and width of image
        if(options == null || maxReqHeight <=0 || maxReqWidth <= 0){
            // A null options object or non-positive request sizes mean no subsampling.
            return 1;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > maxReqHeight || width > maxReqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) maxReqHeight);
            // Example: a 2000x1000 image with a 500x500 request gives heightRatio 2 and widthRatio
            // 4. useMax picks 4 (500x250), otherwise 2 (1000x500). BitmapFactory rounds
            // inSampleSize down to a power of two when decoding.
            final int widthRatio = Math.round((float) width / (float) maxReqWidth);
            // useMax为true时取较大的比例，否则取较小的比例
            inSampleSize = useMax?Math.max(heightRatio, widthRatio):Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    // 图片缩放
    public static   Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Both sides are multiplied by 2.15, so 100x100 becomes 215x215. The source bitmap is not
        // recycled.
        matrix.postScale(2.15f, 2.15f); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        LogUtils.e("dev resizeBmp", "width=" + resizeBmp.getWidth() + "height" + resizeBmp.getHeight());
        return resizeBmp;
    }

    /**
     * Looks in the cache under the URL string, but a downloaded bitmap is returned without being
     * stored. A hit happens only if other code cached that key. On any failure, null is returned.
     */
    public static Bitmap getHttpBitmapWithLru(String path) {
        Bitmap bitmap = getLruCache().get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else if(bitmap != null && bitmap.isRecycled()){
            getLruCache().remove(path);
        }
        URL myFileUrl = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            myFileUrl = new URL(path);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is,null,null);
        } catch (Exception e) {
            LogUtils.e("",e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    public static String cutUrl(String picURL) {
        // Keeps the text after the last '/', e.g. "a/b/c.png" gives "c.png". With no slash,
        // lastIndexOf gives -1 and the whole string is returned.
        return picURL.substring(picURL.lastIndexOf("/")+1,picURL.length());
    }

    public static   Bitmap drawableToBitamp(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects non-positive
        // sizes.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // Opaque drawables get RGB_565 to halve memory. Any other opacity keeps alpha with
        // ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * @see {@link #compressBitmapInDimen(android.graphics.Bitmap)}
     * 尺寸缩放，如果高宽中取最大的大于inSpecifyDimen，按比例缩放，保持比例不变形
     * @param bitmap
     * @param inSpecifyDimen
     * @return
     */
    @Deprecated
    public static Bitmap zoomBitmap(Bitmap bitmap,int inSpecifyDimen){
        return compressBitmapInDimen(bitmap, inSpecifyDimen);
    }

    /**
     * @see {@link #compressBitmapInDimen(android.graphics.Bitmap)}，最大1024像素
     * 尺寸缩放，如果高宽中取最大的大于1024，按比例缩放，保持比例不变形
     * @param bitmap
     * @return
     */
    @Deprecated
    public static Bitmap zoomBitmap(Bitmap bitmap) {
        return zoomBitmap(bitmap, 1024);
    }

    /**
     * 尺寸缩放，如果高宽中取最大的大于inSpecifyDimen，按比例缩放，保持比例不变形
     * <p>
     *     注意：该操作不会对bitmap做回收，外部如有需要自行操作
     * </p>
     * @param bitmap
     * @param inSpecifyDimen
     * @return
     */
    public static Bitmap compressBitmapInDimen(Bitmap bitmap,int inSpecifyDimen){
        int    width      = bitmap.getWidth();
        int    height     = bitmap.getHeight();
        int    maxDimen   = Math.max(width, height);
        if(maxDimen > inSpecifyDimen) {
            Matrix matrix   = new Matrix();
            // One factor for both axes keeps the aspect ratio. For example, 2048x1536 with a limit
            // of 1024 gives a factor of 0.5 and a 1024x768 result. When no scaling is needed, the
            // same object comes back.
            float  sizeRate = (float) inSpecifyDimen/maxDimen;
            matrix.postScale(sizeRate, sizeRate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    /**
     * 尺寸缩放，如果高宽中取最大的大于1024，按比例缩放，保持比例不变形
     * <p>
     *     注意：该操作不会对bitmap做回收
     * </p>
     * @param bitmap
     * @return
     */
    public static Bitmap compressBitmapInDimen(Bitmap bitmap){
        return compressBitmapInDimen(bitmap, 1024);
    }

    /**
     * 压缩图片，使最终占用内存调整到指定size以内，不修改尺寸
     * <p>
     * 注意：该操作会回收传入的bitmap
     * </p>
     *
     * @param bitmap 存储图片数据的位图对象
     * @param maxSizeB 期望的最大值，单位:B
     * @param inPreferredConfig
     * @return
     */
    @Nullable
    public static Bitmap compressBitmapInSize(Bitmap bitmap,int maxSizeB, Bitmap.Config inPreferredConfig){
        // The limit is checked against the encoded JPEG length. The decoded bitmap's memory still
        // depends on its pixel size and config.
        byte[] picByteArray = compressBitmapInSizeToArray(bitmap, maxSizeB);
        // Null means compression failed. The input bitmap has been recycled either way.
        if(picByteArray == null){
            return null;
        }
        if(inPreferredConfig != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = inPreferredConfig;
            return BitmapFactory.decodeByteArray(picByteArray, 0, picByteArray.length, opts);
        }else{
            return BitmapFactory.decodeByteArray(picByteArray, 0, picByteArray.length);
        }
    }

    /**
     * 压缩图片，使最终占用内存调整到150KB以内，不修改尺寸
     * <p>
     * 注意：该操作会回收传入的bitmap
     * </p>
     *
     * @param bitmap 存储图片数据的位图对象
     * @return
     */
    public static Bitmap compressBitmapInSize(Bitmap bitmap){
        return compressBitmapInSize(bitmap, 150*1024,null);
    }

    /**
     * 压缩图片，使最终占用内存调整到指定size以内，不修改尺寸
     * <p>
     * 注意：该操作会回收传入的bitmap
     * </p>
     *
     * @param bitmap 图片位图
     * @param maxSize 期望的最大值，单位:字节（B）
     * @return
     */
    public static byte[] compressBitmapInSizeToArray(Bitmap bitmap, int maxSize){
        byte[] result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // JPEG has no alpha, so transparent areas lose their transparency in the result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            // A maxSize of zero or below skips the loop and returns the quality-100 encoding.
            if(maxSize > 0) {
                int offset = 5;
                int tempRatio = 95;
                int compressTimes = 0;
                int curSize;
                // Quality goes 100, then 90, 85, 80 and so on, in steps of 5. For example, 300 KB
                // against a 150 KB limit triggers a re-encode at 90. Once quality falls below 0,
                // compress throws, the catch logs it, and null is returned.
                while ((curSize = baos.toByteArray().length) > maxSize) {
                    baos.reset();//重置baos即清空baos
                    tempRatio -= offset;
                    compressTimes ++;
                    LogUtils.d("--->","compressTimespressBitmapInSizeToArray curSize=" + curSize + ", tarSize=" + maxSize
                            + ", compress times=" + compressTimes);
                    // reset() just before this call means each pass starts from an empty buffer,
                    // so the length check sees only the latest encoding.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, tempRatio, baos);//这里压缩options%，把压缩后的数据放到baos中
                }
            }
            result = baos.toByteArray();
            LogUtils.d("--->","compressBitmapInSizeToArray rstSize=" + result.length + ", tarSize=" + maxSize);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            // The input is recycled on every path, so callers must not use it after this call.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * 切一张圆角图片
     * @param bitmap
     * @param roundPx
     *  圆角dp
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        Bitmap rstBitmap =  Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        boolean isSuccess = false;
        try {
            Canvas canvas = new Canvas(rstBitmap);
            final Paint     paint     = new Paint();
            final Rect      rect      = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF     rectF     = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            // roundPx is treated as dp and converted to pixels through DisplayUtils.
            final float     radiusDp  = DisplayUtils.dip2px(Config.getContext(), roundPx);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, radiusDp, radiusDp, paint);
            // SRC_IN keeps source pixels only where the black rounded rectangle was drawn, so the
            // corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e(TAG,"截成圆角图片时出错",e);
        }
        // On failure the untouched original comes back. The input is never recycled here.
        return isSuccess? rstBitmap:bitmap;
    }

    /**
     * 根据Url删除Lru中与之相应的Bitmap
     * @param url
     */
    public static void removeByCatchKey(String url){
        if(getLruCache() != null && !TextUtils.isEmpty(url)){
            Bitmap bitmap = getLruCache().get(url);
            if(bitmap != null){
                // The bitmap is recycled before removal, so any caller still holding it has a dead
                // bitmap. The cache getters evict recycled entries when they meet them.
                bitmap.recycle();
                getLruCache().remove(url);
            }
        }
    }

    /*将Bitmap图片转化为string字符串类型*/
    public static   String bitmap2String(Bitmap bitmap){
        StringBuffer  bitmapBytes = new StringBuffer();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // NO_WRAP yields a single line of Base64 encoding lossless PNG bytes.
            bitmapBytes.append(Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + bitmapBytes.length());
        return bitmapBytes.toString();
    }

    public static void clearOldFile(){
        String path = getPath();
        // Only the "picUtil" subfolder of the cache directory is swept, and files inside nested
        // folders are not visited.
        File picDir = new File(path, "picUtil");
        File[] picFiles = picDir.listFiles();
        if(picFiles != null && picFiles.length != 0){
            long now = System.currentTimeMillis();
            for(int i=0;i<picFiles.length;i++){
                File temp = picFiles[i];
                if(isOldDay(temp.lastModified(),now)){
                    temp.delete();
                }
            }
        }
    }

    /**
     * Age limit in days used by isOldDay.
     */
    private static final long DEFAULT_DISABLE_CACHE_DAY = 20;
    private static boolean isOldDay(long oldTime,long now){
        // The absolute difference means timestamps in the future also count as old.
        long diff = Math.abs(now - oldTime);
        long seconds = diff > 0 ? diff / 1000 : 0;
        long minutes = seconds > 0 ? seconds / 60 : 0;
        long hours = minutes > 0 ? minutes / 60 : 0;
        // Whole days by integer division: 504 hours gives 21 days, which is old, while 503 hours
        // gives 20, which is not.
        long days = hours > 24 ? hours / 24 : 0;
        return days>DEFAULT_DISABLE_CACHE_DAY;
    }

    /**
     * 通知媒体库扫描更新图片
     */
    public static void notifyImgUpdated(File file){
        if(file == null  ){
            return;
        }
        notifyImgUpdated(file.getPath());
    }

    public static void notifyImgUpdated(String path){
        notifyImgUpdated(new String[]{path});
    }

    public static void notifyImgUpdated(String[] paths){
        // From KitKat on, only the given paths are scanned, and the callback just logs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(paths == null || paths.length <=0){
                return;
            }
            MediaScannerConnection.scanFile(Config.getContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtils.i(TAG, "SCAN COMPLETED: " + path);
                }
            });
        }else{

            // Older versions broadcast a media-mounted event for all of external storage, ignoring
            // the paths, even when they are null or empty.
            Config.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

    }

    public static CompressFormat findFromat(String fileName){
        //目前只支持两种保存格式
        CompressFormat format = CompressFormat.PNG;
        if(TextUtils.isEmpty(fileName)){
            return format;
        }
        String lowFileName = fileName.toLowerCase(Locale.getDefault());
        // Case-insensitive, so "A.JPG" gives JPEG. Any other extension, such as ".webp", gives
        // PNG.
        if(lowFileName.endsWith(".jpg")  || lowFileName.endsWith(".jpeg")){
            format  = CompressFormat.JPEG;
        }
        return format;
    }

    /**
     * 删除图片，优先通过媒体库删除
     * @param path
     */
    public static boolean delImg(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }
        boolean isDelSuccess = false;
        File file = null;
        Cursor cursor = null;
        try {
            // Looks up the media-index row whose DATA column equals the path, and reads only its
            // _ID.
            cursor = MediaStore.Images.Media.query(Config.getContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] {
                    path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                long _id;
                Uri uri;
                _id = cursor.getLong(0);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
                int count = Config.getContext().getContentResolver().delete(uri, null, null);
                // Success requires exactly one deleted row.
                if(count == 1){
                    isDelSuccess = true;
                }
            }
            else {
                file = new File(path);
                // Direct file deletion is used only when the media index has no row for the path.
                isDelSuccess = file.delete();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(!isDelSuccess){
            return isDelSuccess;
        }
        try {
            // file is set only in the direct-deletion branch. After a media-index deletion it is
            // null, so no scan is requested.
            notifyImgUpdated(file);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return isDelSuccess;
    }

}
