package com.talvalio.util.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.base.ICxyActivity;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.util.IOUtils;
import com.talvalio.util.IntentUtils;
import com.talvalio.util.MyAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选取图片: 申请存储权限, 打开系统相册 (可多选), 单张时可裁剪, 再按 setZoomConfig 缩放压缩后
 * 保存到图片缓存目录. 宿主页面须在 onActivityResult 中调用 {@link #onActivityResult}.
 */
public class GetPicsHelper {

    private static final String TAG = "GetPicsHelper";

    public static final int ERR_PERMISSION_DENIED = 1;
    public static final int ERR_CANCELED = 2;
    public static final int ERR_NO_PICKER = 3;
    public static final int ERR_READ_FAILED = 4;

    private static final int REQ_PICK = 0x6A1;
    private static final int REQ_CROP = 0x6A2;

    private final Activity activity;
    private final ICxyActivity cxyActivity;
    private final OnPicsGotCallback callback;

    private int maxSelectable = 1;
    private boolean needCrop = false;
    /** 缩放后的最大宽高 (px), 0 为不限 */
    private int maxWidth = 0;
    private int maxHeight = 0;
    /** 压缩后的最大大小 (KB), 0 为不限 */
    private int maxSizeKb = 0;

    /** 裁剪前选中的原图和裁剪输出文件 */
    private Uri pickedUri;
    private File cropFile;

    /**
     * 选取结果回调, 在主线程中调用
     */
    public interface OnPicsGotCallback {
        /**
         * @param uris  选中的图片
         * @param paths 处理后保存的文件, 与 uris 一一对应
         */
        void onPicsGot(@NonNull List<Uri> uris, @NonNull List<String> paths);

        /**
         * 失败或取消 (取消时 errorMsg 为空串)
         */
        void onError(int errorCode, String errorMsg);
    }

    public GetPicsHelper(ICxyActivity activity, OnPicsGotCallback callback) {
        this.cxyActivity = activity;
        this.activity = (Activity) activity;
        this.callback = callback;
    }

    public GetPicsHelper setMaxSelectable(int maxSelectable) {
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    /**
     * 只在单选时生效
     */
    public GetPicsHelper setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
        return this;
    }

    /**
     * @param maxWidth  最大宽度 px
     * @param maxHeight 最大高度 px
     * @param maxSizeKb 最大大小 KB
     */
    public GetPicsHelper setZoomConfig(int maxWidth, int maxHeight, int maxSizeKb) {
        this.maxWidth = Math.max(0, maxWidth);
        this.maxHeight = Math.max(0, maxHeight);
        this.maxSizeKb = Math.max(0, maxSizeKb);
        return this;
    }

    /**
     * 申请存储权限后打开相册
     */
    public GetPicsHelper request() {
        cxyActivity.checkPermission(new OnPermissionCheckCallback() {
            @Override
            public void onFinish(boolean isGranted, String[] permissions, int[] grantResults) {
                if (isGranted) {
                    startPick();
                } else {
                    callback.onError(ERR_PERMISSION_DENIED, "请打开存储权限");
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return this;
    }

    /**
     * @return 是否为本类发起的请求 (已处理)
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onError(ERR_CANCELED, "");
                return true;
            }
            List<Uri> uris = getResultUris(data);
            if (uris.isEmpty()) {
                callback.onError(ERR_READ_FAILED, "未能获取图片");
            } else if (needCrop && maxSelectable == 1 && startCrop(uris.get(0))) {
                pickedUri = uris.get(0);
            } else {
                process(uris, null);
            }
            return true;
        } else if (requestCode == REQ_CROP) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onError(ERR_CANCELED, "");
            } else if (cropFile != null && cropFile.isFile() && cropFile.length() > 0) {
                List<Uri> uris = new ArrayList<>();
                uris.add(pickedUri);
                process(uris, Uri.fromFile(cropFile));
            } else {
                // 裁剪程序没有写出文件时使用原图
                List<Uri> uris = new ArrayList<>();
                uris.add(pickedUri);
                process(uris, null);
            }
            return true;
        }
        return false;
    }

    private void startPick() {
        Intent intent;
        if (maxSelectable > 1) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent = IntentUtils.getPhotoPickIntent();
        }
        if (!IntentUtils.isActivityIntentAvailable(activity, intent)) {
            callback.onError(ERR_NO_PICKER, "没有可用的相册");
            return;
        }
        activity.startActivityForResult(intent, REQ_PICK);
    }

    private boolean startCrop(Uri source) {
        cropFile = new File(FileUtil.getImageCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        int outX = maxWidth > 0 ? maxWidth : 400;
        int outY = maxHeight > 0 ? maxHeight : 400;
        intent.putExtra("aspectX", outX);
        intent.putExtra("aspectY", outY);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, MyAppUtils.getFileUri(activity, cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (!IntentUtils.isActivityIntentAvailable(activity, intent)) {
            return false;
        }
        activity.startActivityForResult(intent, REQ_CROP);
        return true;
    }

    private List<Uri> getResultUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = Build.VERSION.SDK_INT >= 16 ? data.getClipData() : null;
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxSelectable; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * 在后台缩放压缩并保存, 完成后回调; source 不为空时替代 uris 中的第一张读取 (裁剪结果)
     */
    private void process(final List<Uri> uris, final Uri source) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < uris.size(); i++) {
                    Uri from = (i == 0 && source != null) ? source : uris.get(i);
                    String path = saveCompressed(from, i);
                    if (path == null) {
                        return null;
                    }
                    paths.add(path);
                }
                return paths;
            }

            @Override
            protected void onPostExecute(List<String> paths) {
                if (paths == null || paths.isEmpty()) {
                    callback.onError(ERR_READ_FAILED, "未能读取图片");
                } else {
                    callback.onPicsGot(new ArrayList<>(uris), paths);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String saveCompressed(Uri uri, int index) {
        ContentResolver resolver = activity.getContentResolver();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            IOUtils.closeQuietly(in);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight);
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            if (bitmap == null) {
                return null;
            }
            bitmap = scaleToFit(bitmap);

            int quality = 90;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            while (maxSizeKb > 0 && bos.size() > maxSizeKb * 1024 && quality > 10) {
                quality -= 10;
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            bitmap.recycle();

            File file = new File(FileUtil.getImageCacheDir(), "pic_" + System.currentTimeMillis() + "_" + index + ".jpg");
            out = new FileOutputStream(file);
            bos.writeTo(out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private int calculateInSampleSize(int width, int height) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private Bitmap scaleToFit(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = 1f;
        if (maxWidth > 0 && w > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / w);
        }
        if (maxHeight > 0 && h > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / h);
        }
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
