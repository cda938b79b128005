// Stand-in for the Umeng share SDK's UMImage: an image to share, from a drawable resource, a local file path or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class UMImage {

    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    /** 压缩方式，分享时由 SDK 读取 */
    public CompressStyle compressStyle = CompressStyle.QUALITY;

    private final Context mContext;
    private final int mResId;
    private final String mLocation;
    private UMImage mThumb;

    public UMImage(Context context, int resId) {
        this.mContext = context == null ? null : context.getApplicationContext();
        this.mResId = resId;
        this.mLocation = null;
    }

    /**
     * @param location http(s) 地址或本地文件路径（也可以是 file:// 地址）
     */
    public UMImage(Context context, String location) {
        this.mContext = context == null ? null : context.getApplicationContext();
        this.mResId = 0;
        this.mLocation = location;
    }

    public void setThumb(UMImage thumb) {
        this.mThumb = thumb;
    }

    public UMImage getThumbImage() {
        return mThumb;
    }

    /**
     * 图片对应的本地文件。本地路径直接返回（不存在则 null）；资源图片解码后写到缓存目录；
     * 网络图片不下载，返回 null。
     */
    public File asFileImage() {
        if (!TextUtils.isEmpty(mLocation)) {
            if (isUrl(mLocation)) {
                return null;
            }
            String path = mLocation.startsWith("file://") ? Uri.parse(mLocation).getPath() : mLocation;
            File file = path == null ? null : new File(path);
            return file != null && file.isFile() ? file : null;
        }
        if (mResId != 0 && mContext != null) {
            File file = new File(mContext.getCacheDir(), "umeng_share_res_" + mResId + ".jpg");
            if (file.isFile()) {
                return file;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
            if (bitmap == null) {
                return null;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file;
            } catch (Exception e) {
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    private static boolean isUrl(String location) {
        return location != null && (location.startsWith("http://") || location.startsWith("https://"));
    }

    @Override
    public String toString() {
        return "UMImage{" + (mLocation != null ? mLocation : "res:" + mResId) + "}";
    }
}
