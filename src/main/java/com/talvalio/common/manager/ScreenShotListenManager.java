package com.talvalio.common.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;

import java.util.Locale;

/**
 * 截屏监听：观察系统图库（内部和外部存储）的新增图片，新图片的路径像截屏文件、且是刚刚生成的，就回调 onShot。
 * 读取图库需要存储读权限，没有权限时查询失败只记日志。
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";

    /** 截屏文件路径中常见的关键字（小写比较） */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    /** 图片加入图库的时间与当前时间相差超过这个值（毫秒）就不算刚截的屏 */
    private static final long MAX_AGE_MS = 10 * 1000;

    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private MediaObserver mInternalObserver;
    private MediaObserver mExternalObserver;
    private long mStartListenTime;
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    /**
     * 开始监听；重复调用会先停止上一次的监听。
     */
    public void startListen() {
        stopListen();
        mStartListenTime = System.currentTimeMillis();
        mLastPath = null;
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentResolver resolver = mContext.getContentResolver();
        try {
            resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    public void stopListen() {
        ContentResolver resolver = mContext.getContentResolver();
        if (mInternalObserver != null) {
            try {
                resolver.unregisterContentObserver(mInternalObserver);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            try {
                resolver.unregisterContentObserver(mExternalObserver);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
            mExternalObserver = null;
        }
    }

    /**
     * 图库变化时取最新加入的一张图片来判断。
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // DATE_ADDED 以秒为单位
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            handleMediaRowData(path, dateAdded);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateAdded) {
        if (!isScreenShot(path, dateAdded)) {
            return;
        }
        // 同一张图片会触发多次变化通知，只回调一次
        if (path.equals(mLastPath)) {
            return;
        }
        mLastPath = path;
        if (mListener != null) {
            mListener.onShot(path);
        }
    }

    private boolean isScreenShot(String path, long dateAdded) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (dateAdded < mStartListenTime - 1000 || Math.abs(now - dateAdded) > MAX_AGE_MS) {
            return false;
        }
        String lowerPath = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaObserver(Uri contentUri) {
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
