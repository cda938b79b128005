/*
 * Shows short or long toasts made by CustomToast.makeCustomText and keeps the latest one in the
 * shared static field toast, so a new message cancels the one still on screen instead of queuing
 * behind it. The Context overloads run on the caller's thread; the InThread variants post creation
 * and showing to the activity's UI thread through runOnUiThread. The toastFree methods use
 * Config.getContext() and an optional gravity, and return their toast without storing it in the
 * shared field, so cancelToast does not reach them.
 */
package com.drarinor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarinor.applib.global.Config;

/**
 * Toast 工具类
 *
 */
public class ToastUtil {
    protected static final String TAG = "ToastUtil";
    /** 弹出窗提示 */
    public static final int NOTIFY_TYPE_DIALOG = 0;
    /** 通告栏提示 */
    public static final int NOTIFY_TYPE_NOTIFICATION = 1;

    /**
     * Holds the last toast shown through the Context or activity methods; cancelToast cancels and
     * clears it.
     */
    public static Toast toast;

    public static void toastShort(Context context, String msg) {
        if (context == null) {
            return;
        }
        // The current toast is cancelled before the message is checked, so an empty message still
        // removes it and shows nothing.
        cancelToast();
        if (!TextUtils.isEmpty(msg)) {
            toast = CustomToast.makeCustomText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void toastShort(Context context, int resId) {
        if (context == null) {
            return;
        }
        cancelToast();
        String msg = context.getString(resId);
        if (!TextUtils.isEmpty(msg)) {
            toast = CustomToast.makeCustomText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void toastLong(Context context, String msg) {
        if (context == null) {
            return;
        }
        cancelToast();
        if (!TextUtils.isEmpty(msg)) {
            toast = CustomToast.makeCustomText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public static void toastLong(Context context, int resId) {
        if (context == null) {
            return;
        }
        cancelToast();
        String msg = context.getString(resId);
        if (!TextUtils.isEmpty(msg)) {
            toast = CustomToast.makeCustomText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public static void toastShortInThread(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here both the cancel and the creation run inside the posted Runnable on the UI
                // thread, and msg is not checked for emptiness.
                cancelToast();
                toast = CustomToast.makeCustomText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Same as the Activity overload; a FragmentActivity argument resolves here because it is the
     * more specific type.
     */
    public static void toastShortInThread(final FragmentActivity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelToast();
                toast = CustomToast.makeCustomText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
    public static void toastShortInThread(final Activity activity, final int resId) {
        if (activity == null) {
            return;
        }
        // In this variant the cancel and the string lookup happen on the calling thread; only
        // creation and showing are posted to the UI thread.
        cancelToast();
        final String msg = activity.getString(resId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = CustomToast.makeCustomText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void toastLongInThread(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        // As above, the previous toast is cancelled on the calling thread before the new one is
        // posted.
        cancelToast();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = CustomToast.makeCustomText(activity, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void toastLongInThread(final Activity activity, final int resId) {
        if (activity == null) {
            return;
        }
        cancelToast();
        final String msg = activity.getString(resId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = CustomToast.makeCustomText(activity, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * 自由toast
     * @param msg
     * @param gravity 显示位置
     * @return
     */
    public static Toast toastFree(String msg, int gravity) {
        // A null or empty message shows nothing and returns null.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        return toast(msg, gravity);
    }

    /**
     * 自由toast
     * @param id
     * @param gravity 显示位置
     * @return
     */
    public static Toast toastFree(int id, int gravity) {
        String msg = Config.getContext().getString(id);
        return toastFree(msg, gravity);
    }
    /**
     * 自由toast
     * @param msg
     * @return
     */
    public static Toast toastFree(String msg) {
        // A gravity of -1 leaves the toast at its default position.
        return toastFree(msg, -1);
    }
    /**
     * 自由toast
     * @param id
     * @return
     */
    public static Toast toastFree(int id) {
        String msg = Config.getContext().getString(id);
        return toastFree(msg, -1);
    }

    private static Toast toast(String msg, int gravity) {
        // This local toast hides the static field, so toastFree never replaces or clears the
        // shared one.
        Toast toast = CustomToast.makeCustomText(Config.getContext(), msg, Toast.LENGTH_SHORT);
        // Only a non-negative gravity is applied, with zero x and y offsets.
        if (gravity >= 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
        return toast;
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();// 取消当前正在显示的toast
            // Clearing the field makes a later cancelToast call skip the already cancelled toast.
            toast = null;
        }
    }
}
