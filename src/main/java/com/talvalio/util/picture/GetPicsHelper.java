package com.talvalio.util.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.base.ICxyActivity;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.util.IOUtils;
import com.talvalio.util.MyAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选照片或拍照获取一张或一组照片：弹出系统选择器（相册，有相机权限时还可拍照），可选裁剪（只选一张时），
 * 再按 setZoomConfig 的最大宽高和大小压缩成 jpeg，存到图片缓存目录。结果通过 OnPicsGotCallback 回到主线程：
 * 成功给出文件 Uri 和路径，取消或失败给出错误码和提示。宿主页面须把 onActivityResult 转给本类。
 */
public class GetPicsHelper {
    private static final String TAG = "GetPicsHelper";

    public static final int ERROR_CANCELED = 1;
    public static final int ERROR_NO_PICKER = 2;
    public static final int ERROR_FAILED = 3;

    public static final int REQUEST_CODE_PICK = 140;
    public static final int REQUEST_CODE_CROP = 141;

    private final ICxyActivity mCxyActivity;
    private final OnPicsGotCallback mCallback;

    private int maxSelectable = 1;
    private boolean needCrop = false;
    private int maxWidth = 0;
    private int maxHeight = 0;
    /** 最大文件大小，单位 KB，0 为不限 */
    private int maxSizeKb = 0;

    private File cameraFile;
    private File cropFile;

    public GetPicsHelper(ICxyActivity activity, OnPicsGotCallback callback) {
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException("GetPicsHelper needs an Activity");
        }
        mCxyActivity = activity;
        mCallback = callback;
    }

    /**
     * 最多选几张，小于 1 按 1 处理
     */
    public GetPicsHelper setMaxSelectable(int maxSelectable) {
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    /**
     * 是否裁剪；只在选一张时生效
     */
    public GetPicsHelper setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
        return this;
    }

    /**
     * @param maxWidth  生成图片的最大宽度，0 为不限
     * @param maxHeight 生成图片的最大高度，0 为不限
     * @param maxSize   生成图片的最大大小，单位 KB，0 为不限
     */
    public GetPicsHelper setZoomConfig(int maxWidth, int maxHeight, int maxSize) {
        this.maxWidth = Math.max(0, maxWidth);
        this.maxHeight = Math.max(0, maxHeight);
        this.maxSizeKb = Math.max(0, maxSize);
        return this;
    }

    /**
     * 发起选图。先申请相机权限：同意时选择器里带拍照，拒绝时只能从相册选。
     *
     * @return 本对象，调用方保存它以便转交 onActivityResult
     */
    public GetPicsHelper request() {
        mCxyActivity.checkPermission(new OnPermissionCheckCallback() {
            @Override
            public void onFinish(boolean isGranted, String[] permissions, int[] grantResults) {
                startPick(isGranted);
            }
        }, Manifest.permission.CAMERA);
        return this;
    }

    private Activity getActivity() {
        return (Activity) mCxyActivity;
    }

    private void startPick(boolean withCamera) {
        Activity activity = getActivity();
        if (activity.isFinishing()) {
            return;
        }
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxSelectable > 1) {
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(pickIntent, "选择图片");
        cameraFile = null;
        if (withCamera) {
            cameraFile = newCacheFile("camera_");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyAppUtils.getFileUri(activity, cameraFile));
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        try {
            activity.startActivityForResult(chooser, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, e);
            onError(ERROR_NO_PICKER, "没有可以选择图片的应用");
        }
    }

    /**
     * 处理选图和裁剪的结果。
     *
     * @return 是本类发起的请求时返回 true（已处理），否则 false
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK && requestCode != REQUEST_CODE_CROP) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            onError(ERROR_CANCELED, "已取消");
            return true;
        }
        if (requestCode == REQUEST_CODE_PICK) {
            List<Uri> sources = getPickedUris(data);
            if (sources.isEmpty()) {
                onError(ERROR_FAILED, "图片获取失败");
                return true;
            }
            if (needCrop && sources.size() == 1 && startCrop(sources.get(0))) {
                return true;
            }
            process(sources);
        } else {
            if (cropFile != null && cropFile.isFile() && cropFile.length() > 0) {
                List<Uri> sources = new ArrayList<>();
                sources.add(Uri.fromFile(cropFile));
                process(sources);
            } else {
                onError(ERROR_FAILED, "图片裁剪失败");
            }
        }
        return true;
    }

    private List<Uri> getPickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxSelectable; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraFile != null && cameraFile.isFile() && cameraFile.length() > 0) {
            // 拍照时结果写在传给相机的文件里，data 为空
            uris.add(Uri.fromFile(cameraFile));
        }
        return uris;
    }

    /**
     * 调起系统裁剪；没有裁剪应用时返回 false，调用方直接使用原图。
     */
    private boolean startCrop(Uri source) {
        Activity activity = getActivity();
        Uri input = source;
        if (ContentResolver.SCHEME_FILE.equals(source.getScheme()) && source.getPath() != null) {
            input = MyAppUtils.getFileUri(activity, new File(source.getPath()));
        }
        cropFile = newCacheFile("crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        if (maxWidth > 0 && maxHeight > 0) {
            intent.putExtra("aspectX", maxWidth);
            intent.putExtra("aspectY", maxHeight);
            intent.putExtra("outputX", maxWidth);
            intent.putExtra("outputY", maxHeight);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MyAppUtils.getFileUri(activity, cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CROP);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return false;
        }
    }

    /**
     * 在后台把每张图片复制到缓存目录并按配置压缩，完成后回调。
     */
    private void process(final List<Uri> sources) {
        final ContentResolver resolver = getActivity().getContentResolver();
        new AsyncTask<Void, Void, List<File>>() {
            @Override
            protected List<File> doInBackground(Void... params) {
                List<File> files = new ArrayList<>();
                for (Uri uri : sources) {
                    File file = saveToCache(resolver, uri);
                    if (file != null) {
                        files.add(file);
                    }
                }
                return files;
            }

            @Override
            protected void onPostExecute(List<File> files) {
                if (files == null || files.isEmpty()) {
                    onError(ERROR_FAILED, "图片获取失败");
                    return;
                }
                List<Uri> uris = new ArrayList<>();
                List<String> paths = new ArrayList<>();
                for (File file : files) {
                    uris.add(Uri.fromFile(file));
                    paths.add(file.getAbsolutePath());
                }
                if (mCallback != null && !getActivity().isFinishing()) {
                    mCallback.onPicsGot(uris, paths);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private File saveToCache(ContentResolver resolver, Uri uri) {
        File raw = newCacheFile("pic_");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(raw);
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, e);
            raw.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        if (maxWidth <= 0 && maxHeight <= 0 && maxSizeKb <= 0) {
            return raw;
        }
        File compressed = compress(raw);
        if (compressed != null) {
            raw.delete();
            return compressed;
        }
        return raw;
    }

    /**
     * 按最大宽高缩放（保持比例）、按 EXIF 转正，再压到最大大小以内；解码失败返回 null。
     */
    private File compress(File source) {
        String path = source.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        bitmap = BitmapUtils.rotateBitmap(bitmap, BitmapUtils.readPictureDegree(path));
        bitmap = scaleToFit(bitmap);
        byte[] bytes = ImageCacheUtil.compressBitmapInSizeToArray(bitmap, maxSizeKb * 1024);
        if (bytes == null) {
            return null;
        }
        File target = newCacheFile("zoom_");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            out.write(bytes);
            out.flush();
            return target;
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            target.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private Bitmap scaleToFit(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        if (scale >= 1f) {
            return bitmap;
        }
        int toWidth = Math.max(1, Math.round(width * scale));
        int toHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private File newCacheFile(String prefix) {
        File dir = FileUtil.getImageCacheDir();
        return new File(dir, prefix + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg");
    }

    private void onError(int errorCode, String errorMsg) {
        if (mCallback != null) {
            mCallback.onError(errorCode, errorMsg);
        }
    }

    public interface OnPicsGotCallback {
        void onPicsGot(@NonNull List<Uri> uris, @NonNull List<String> paths);

        void onError(int errorCode, String errorMsg);
    }
}
