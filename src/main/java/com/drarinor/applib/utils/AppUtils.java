/*
 * Static helpers for an Android app, grouped around a few pieces of shared process-wide state. A
 * list of activities that callers register and unregister backs the name-based running check and
 * exit(), which finishes every entry and kills the process. The status bar, navigation bar and
 * fullscreen helpers all work by rewriting the decor view's system-UI visibility flags and the
 * window's layout attributes, branching on the running API level. Package, process and meta-data
 * lookups go through PackageManager and ActivityManager, several of them through the global
 * Config.getContext() rather than a passed context. The three click-debounce methods share one
 * timestamp, and the app version string is cached after its first successful read.
 */
package com.drarinor.applib.utils;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.drarinor.applib.R;
import com.drarinor.applib.global.Config;
import com.talvalio.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    protected static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Cache for getAppVersion; while it is empty, each call queries PackageManager again, so a
     * failed lookup is retried on the next call.
     */
    private static String APP_VERSION_STR = "";
    /**
     * Time of the last click that one of the isFastClick variants let through; all three variants
     * read and write this same field, so they throttle each other.
     */
    private static long lastClickTime;
    /**
     * Debounce window in milliseconds used by isFastClick and, doubled to 800, by
     * isFastClickWith800Ms.
     */
    private static long MIN_MULTTI_CLICK_TIME = 400;

    /**
     * Created lazily on the first addActivity and not synchronized, so it is meant to be touched
     * from the main thread; entries stay until removeActivity or exit clears them.
     */
    private static List<Activity> activities;

    /**
     * Duplicates are not checked, so adding the same activity twice leaves two entries and one
     * removeActivity call removes only one of them.
     */
    public static void addActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }

        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    /**
     * Returns false when nothing has been registered yet, and also when every matching entry is
     * null or already finishing.
     */
    public static boolean isActivityRunning(Class<? extends Activity> clazz) {
        if (activities == null) {
            return false;
        }

        for (Activity activity : activities) {
            if (activity == null || activity.isFinishing()) {
                continue;
            }

            // Classes are matched by simple name, so two activities with the same simple name in
            // different packages count as the same. Finishing entries are skipped because entries
            // are removed only when destroyed or by exit().
            if (activity.getClass().getSimpleName().equals(clazz.getSimpleName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finishes each registered activity, empties the list, then kills the current process, so code
     * after this call is not expected to run.
     */
    public static void exit() {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }

            activities.clear();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 颜色值
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColor(Activity activity, @ColorInt int color) {
        // Returns true when the content will be laid out under the status bar: on 5.0+ that is any
        // color with alpha below 122, on 4.4 only the exact transparent color.
        boolean isTransparent = false; // 是否是透明背景

        boolean isLight = !CommonUtils.isColorDark(color);

        int transparentColor = ContextCompat.getColor(activity, android.R.color.transparent);
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Alpha comes from the top byte of the ARGB int; for example 0x40FFFFFF has alpha 64,
            // so layout goes fullscreen behind the bar, while 0x80000000 has alpha 128 and keeps
            // the stable layout.
            if (Color.alpha(color) < 122) {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                isTransparent = true;
            }

            if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 6.0 状态栏字体变黑
            }

            window.getDecorView().setSystemUiVisibility(visibility);

            // Below 6.0 the dark-icon flag is not available, so a fully transparent bar over light
            // content would leave white icons unreadable; the transparent90 resource color is
            // shown instead.
            if (transparentColor == color && isLight && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.transparent90));
            } else {
                window.setStatusBarColor(color);
            }

            // 9.0以上开启刘海屏显示模式设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Lets the window extend into a display cutout on the short edges on 9.0+.
                winParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On 4.4 only the translucent-status flag exists; any color other than exact
            // transparent clears it, and the color value itself is never applied on this branch.
            if (color == transparentColor) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                isTransparent = true;
            } else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }

            window.setAttributes(winParams);
        }

        return isTransparent;
    }

    //让webview沉浸
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColor4WebView(final Activity activity, @ColorInt int color, View titleBar) {
        // Ignores color and titleBar: on 6.0+ it only switches the status bar to dark icons, and
        // it always returns true.
        setStatusBarMode(activity, true);
        return true;
    }


    /**
     * 设置web页面状态栏颜色
     *
     * @param color 颜色值
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColor4WebViewActivity(Activity activity, @ColorInt int color) {
        boolean isTransparent = false; // 是否是透明背景

        boolean isLight = !CommonUtils.isColorDark(color);

        int transparentColor = ContextCompat.getColor(activity, android.R.color.transparent);
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Color.alpha(color) < 122) {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                isTransparent = true;
            }
            //让webView沉浸
            if (color == 0) {
                isLight = true;
            }

            if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 6.0 状态栏字体变黑
            }

            window.getDecorView().setSystemUiVisibility(visibility);

            if (transparentColor == color && isLight && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.transparent90));
            } else {
                window.setStatusBarColor(color);
            }

            // 9.0以上开启刘海屏显示模式设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                winParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (color == transparentColor) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                isTransparent = true;
            } else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }

            window.setAttributes(winParams);
        }
        return isTransparent;
    }

    /**
     * 设置状态栏颜色，并为标题栏设置状态栏高度的padding
     *
     * @param color 颜色值
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColor(Activity activity, @ColorInt int color, View titleBar) {
        boolean isTransparent = false; // 是否是透明背景

        boolean isLight = !CommonUtils.isColorDark(color);

        int transparentColor = ContextCompat.getColor(activity, android.R.color.transparent);
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Color.alpha(color) < 122) {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                isTransparent = true;
            }
            //纯透明时，状态栏文字设置为黑色
            if (color == 0) {
                isLight = true;
            }

            if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 6.0 状态栏字体变黑
            }

            window.getDecorView().setSystemUiVisibility(visibility);

            if (transparentColor == color && isLight && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.transparent90));
            } else {
                window.setStatusBarColor(color);
            }

            // 9.0以上开启刘海屏显示模式设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                winParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (color == transparentColor) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                isTransparent = true;
            } else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }

            window.setAttributes(winParams);
        }

        // Runs after the flags are set so the title bar is pushed below the status bar in every
        // branch, including when the bar stays opaque.
        setStatusBarPadding(activity, titleBar);

        return isTransparent;
    }

    //  设置状态栏的padding值
    public static void setStatusBarPadding(Activity activity, View titleBar) {
        // A null titleBar is skipped. The padding call replaces all four paddings, so any left,
        // right or bottom padding the view had becomes 0; turning off fitsSystemWindows stops the
        // system adding its own inset on top of the manual top padding.
        if (titleBar != null) {
            titleBar.setFitsSystemWindows(false);
            titleBar.setPadding(0, DisplayUtils.getStatusBarHeight(activity), 0, 0);
        }
    }

    /**
     * 设置状态栏黑色字体图标，仅在6.0以上版本生效
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBarMode(Activity activity, boolean isBlack) {
        if (activity == null) {
            return;
        }

        //6.0以上 可以修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //修改状态栏
            Window window = activity.getWindow();
            // Reads the current flags and changes only the light-status-bar bit, so fullscreen or
            // layout flags set by setStatusBarColor are kept. Below 6.0 the method does nothing.
            int oldVisible = window.getDecorView().getSystemUiVisibility();
            int newVisible = oldVisible;
            if (isBlack) {
                newVisible |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 状态栏字体变黑
            } else {
                newVisible &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 状态栏字体变白
            }
            window.getDecorView().setSystemUiVisibility(newVisible);
        }

    }


    /**
     * 通过反射修改 MIUI 状态栏字体模式
     */
    public static void setOldMIUIStatusBarMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field value is read statically from the vendor LayoutParams class; when that
            // class or field does not exist, the exception is caught and logged and nothing
            // changes.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

            // setExtraFlags takes a value and a mask; passing darkModeFlag as the mask means only
            // that bit is set (dark mode) or cleared (0), leaving other extra flags untouched.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }


    /**
     * 隐藏底部虚拟按键
     *
     * @param activity 需要隐藏虚拟按键的页面
     * @param hide     true 隐藏   false 显示
     */
    public static void hideNavigationBar(final Activity activity, final boolean hide) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Window word = activity.getWindow();
        if (word == null) {
            return;
        }

        final View decorView = word.getDecorView();
        if (decorView == null) {
            return;
        }

        // Starts from the current flags so other system-UI settings survive; API 16 is the level
        // that added the layout-hide-navigation flag, and 4.4 added the immersive one.
        int newVis = decorView.getSystemUiVisibility();
        if (hide) {// 隐藏
            newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= 16) {
                newVis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // With the immersive flag the bar stays hidden while the user interacts, and comes
                // back only on an edge swipe instead of on any touch.
                newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        } else {// 显示
            newVis &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= 16) {
                newVis &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newVis &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        }
        decorView.setSystemUiVisibility(newVis);
    }

    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_CALL dials immediately instead of opening the dialer, so it needs CALL_PHONE;
        // without it the user gets a toast and no intent is sent.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.toastFree("未授权拨打电话");
            return;
        }

        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(phoneIntent);
    }

    public static String getAndroidSystemVersion() {
        // Concatenation with "" turns a null field into the text "null" rather than returning
        // null.
        return "" + Build.VERSION.RELEASE;
    }

    public static String getAndroidDeviceName() {
        return "" + Build.MODEL;
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    public static int getAppVersionCode(Context context) {
        // Stays -1 when the package lookup throws, so callers can tell a failure from a real
        // version code.
        int versionCode = -1;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        return versionCode;
    }

    public static String getAppVersion(Context context) {
        // Returns the cached string when present; on a NameNotFoundException it returns the
        // still-empty cache.
        if (TextUtils.isEmpty(APP_VERSION_STR)) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                String version = packInfo.versionName.trim();
                // Keeps only the part after the first underscore, for example "beta_2.3.1" becomes
                // "2.3.1"; a name without an underscore is kept as trimmed.
                if (version.contains("_")) {
                    version = version.substring(version.indexOf("_") + 1, version.length());
                }
                APP_VERSION_STR = version;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("", e);
            }
        }

        return APP_VERSION_STR;
    }

    /**
     * 程序在Home切出或者跳到其他Launcher
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is asked for; an empty result counts as not in the
        // background.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断app是否处于活跃状态
     */
    public static boolean isAppRunning(Context context, String appName) {
        // The lookup uses the context's own package name as the process name; appName only appears
        // in the log messages. Any running process with that name returns true, whatever its
        // importance.
        ActivityManager.RunningAppProcessInfo appProcessInfo = getRunningAppProcessInfo(context, context.getPackageName());
        if (appProcessInfo != null) {
            LogUtils.i(TAG, String.format("the %s is running, isAppAlive return true", appName));
            return true;
        }

        LogUtils.i(TAG, String.format("the %s is not running, isAppAlive return false", appName));
        return false;
    }

    /**
     * 判断是否主线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 判断当前进程是否为app主进程
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = getRunningAppProcessInfo(context, context.getPackageName());
        // The process named exactly like the package is the main one, so a process with a suffixed
        // name, or no match at all, gives false.
        if (appProcessInfo != null && appProcessInfo.pid == android.os.Process.myPid()) {
            return true;
        }

        return false;
    }

    /**
     * 判断指定进程名称的app是否处于活跃状态
     *
     * @param processName 进程名称
     */
    public static ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo(Context context, String processName) {
        if (context == null || TextUtils.isEmpty(processName)) {
            return null;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                // Names are compared ignoring case, and the first matching process is returned; a
                // null or empty processName or a null context returns null before any query.
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
                    if (processName.equalsIgnoreCase(appProcessInfo.processName)) {
                        LogUtils.i(TAG, String.format("the %s is running", processName));
                        return appProcessInfo;
                    }
                }
            }

        }

        LogUtils.i(TAG, String.format("the %s is not running", processName));
        return null;
    }

    /**
     * 判断app是否处于前台
     */
    public static boolean isAppForeground(Context context, String processName) {
        return isAppForeground(getRunningAppProcessInfo(context, processName));
    }

    /**
     * 判断app是否处于前台
     */
    public static boolean isAppForeground(ActivityManager.RunningAppProcessInfo appProcessInfo) {
        if (appProcessInfo == null) {
            return false;
        }

        // Only IMPORTANCE_FOREGROUND counts; visible or foreground-service importance levels
        // return false.
        return ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcessInfo.importance;
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isAppForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Unlike the process-based overloads, this one checks whether the top activity of the most
        // recent task belongs to this package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return topActivity.getPackageName().equals(context.getPackageName());
        }

        return false;
    }

    public static PackageInfo findPackageInfo(Context context, String packgeName) {
        PackageManager packageManager = context.getPackageManager();
        // Scans every installed package linearly and returns the first exact name match, or null;
        // a null name matches nothing.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                if (packageInfoList.get(i).packageName.equals(packgeName)) {
                    return packageInfoList.get(i);
                }
            }

        }
        return null;
    }

    public static String getSysKernel() {
        String line = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/version"), 8192);
            // The first line of /proc/version is split on runs of whitespace and the third token
            // kept, so "Linux version 4.14.1 (...)" gives "4.14.1". An IOException leaves the
            // empty string.
            line = reader.readLine().split("\\s+")[2];
        } catch (IOException e) {
            LogUtils.e("", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }

        return line;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static String getMetaDataValue(String name, String def) {
        // Falls back to def when the looked-up value is empty, which also covers a key missing
        // from the manifest.
        String value = getMetaDataValue(name);
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static String getMetaDataValue(String key) {
        Object value = null;
        // Reads meta-data from the application's manifest entry through the global Config context,
        // so Config must already hold a context before this is called.
        PackageManager packageManager = Config.getContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(Config.getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                // Bundle.get returns whatever type the manifest declared, for example an Integer
                // for a numeric value, and the result is converted to a string by
                // StringUtil.nullToEmpty below.
                value = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Could not read the name in the manifest file.", e);
        }

        if (value == null) {
            LogUtils.e("The name '" + key + "' is not defined in the manifest file's meta data.", TAG);
        }

        return StringUtil.nullToEmpty(value);
    }

    public static byte[] readRaw(Context context, int resId) {
        Resources res = context.getResources();
        // Reads the whole raw resource into memory through IOUtils.readInputStream; an unknown
        // resId makes openRawResource throw.
        return IOUtils.readInputStream(res.openRawResource(resId));
    }

    public static String getStringById(int resId) {
        // Uses the global Config context, so strings come from the application's resources and
        // configuration rather than an activity's.
        return Config.getContext().getResources().getString(resId);
    }

    public static String getStringById(int resId, Object... args) {
        // The args are applied as format arguments to the resource string, as with String.format.
        return Config.getContext().getResources().getString(resId, args);
    }

    public static ColorStateList getColorById(int resId) {
        return Config.getContext().getResources().getColorStateList(resId);
    }

    /**
     * 快速点击可以用此方法去实现
     */
    public static synchronized boolean isFastClick() {
        // Example: an accepted click at 1000 ms sets lastClickTime to 1000; a click at 1300 gives
        // a difference of 300, below 400, so it returns true and does not move the timestamp, and
        // a click at 1450 gives 450 and is accepted. The first call always passes because
        // lastClickTime starts at 0.
        long currentMillis = System.currentTimeMillis();
        long timeDiff = currentMillis - lastClickTime;

        if (timeDiff < MIN_MULTTI_CLICK_TIME) {
            return true;
        }

        lastClickTime = currentMillis;
        return false;
    }

    /**
     * 快速点击可以用此方法去实现
     */
    public static synchronized boolean isFastClickWith800Ms() {
        long currentMillis = System.currentTimeMillis();
        long timeDiff = currentMillis - lastClickTime;

        // Same logic as isFastClick with a window of 800 ms, twice MIN_MULTTI_CLICK_TIME.
        if (timeDiff < MIN_MULTTI_CLICK_TIME * 2) {
            return true;
        }

        lastClickTime = currentMillis;
        return false;
    }

    /**
     * 快速点击可以用此方法去实现
     */
    public static synchronized boolean isFastClickWith300Ms() {
        long currentMillis = System.currentTimeMillis();
        long timeDiff = currentMillis - lastClickTime;

        // Uses a literal 300 ms window that does not follow MIN_MULTTI_CLICK_TIME.
        if (timeDiff < 300) {
            return true;
        }

        lastClickTime = currentMillis;
        return false;
    }

    /**
     * 发送按键
     */
    public static void sendAKeyEvent(final Instrumentation inst, final int keyCode) {
        // The synchronous send blocks until the key is handled and Instrumentation refuses to run
        // it on the main thread, hence the new thread. With a null inst a fresh Instrumentation is
        // created, and failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (inst == null) {
                        new Instrumentation().sendKeyDownUpSync(keyCode);
                    } else {
                        inst.sendKeyDownUpSync(keyCode);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        }).start();
    }

    /**
     * 隐藏当前焦点对应的输入法
     *
     * @param activity
     */
    public static void switchSoftInputShowHide(Activity activity) {
        // Despite the name this only hides the keyboard, using the window token of the focused
        // view; with no focused view it just logs. HIDE_NOT_ALWAYS leaves a keyboard open that was
        // shown with the forced flag.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            LogUtils.e(TAG, "切换输入法状态失败，找不到焦点");
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法状态
        }
    }

    /**
     * 显示输入法
     *
     * @param view 虚拟键盘对应的当前View
     */
    public static void showSoftInput(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }

        // 放到任务队列最后执行
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The view is read again when the posted task runs, so this works once the
                    // view is attached and laid out; a context lacking the service just returns.
                    InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    if (inputManager == null) {
                        return;
                    }

                    // The input method shows only for a focused view, so focus is requested first.
                    view.requestFocus();
                    inputManager.showSoftInput(view, 0);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }

    /**
     * 隐藏输入法
     *
     * @param view 虚拟键盘对应的当前View
     */
    public static void hideSoftInput(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }

        // Posted like showSoftInput, so a hide issued right after a show runs after it in the same
        // queue.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    if (inputManager == null) {
                        return;
                    }

                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }

    /**
     * json 中避免出现1.0的情况，整数值的Double转为long类型
     */
    public static Gson genGson() {
        return new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                // Whole-valued doubles are written as longs: 3.0 serializes as 3, while 3.5 fails
                // the equality check and is written unchanged as 3.5.
                long longValue = src.longValue();
                if (src == longValue) {
                    return new JsonPrimitive(longValue);
                }

                return new JsonPrimitive(src);
            }
        }).create();
    }

    /**
     * 根据Activity className判断Activity是否在运行
     *
     * @param activityName Activity类名
     * @return true is running, is not running otherwise
     */
    public static boolean isActivityRunning(Context context, String activityName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name of the top activity of the most recent task, so
        // an activity that is alive but behind another one returns false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cName = list.get(0).topActivity;
            if (activityName.equals(cName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void shootSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Nothing is played when the notification stream is muted.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume != 0) {
            // MediaPlayer.create returns null when the file cannot be opened, which is why the
            // start is guarded.
            MediaPlayer shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (shootMP != null) {
                shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each call creates its own player and releases it when playback
                        // completes.
                        mp.release();
                    }
                });
                shootMP.start();
            }

        }
    }

    public enum FullScreenOption {
        /**
         * LEAN_BACK adds no immersive flag, so the hidden bars come back on any touch; IMMERSIVE
         * and IMMERSIVE_STICKY keep them hidden until an edge swipe.
         */
        LEAN_BACK, IMMERSIVE, IMMERSIVE_STICKY
    }

    public static void setFullScreen(boolean fullscreen, Activity activity, FullScreenOption fullScreenOption) {
        // Returns without change for a null activity, window or decor view, and below 4.1, where
        // these layout flags are not available.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();

        // Leaving fullscreen shows the bars again but keeps the layout flags, so content stays
        // laid out behind them and does not jump.
        if (!fullscreen) {
            // 退出全屏
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            return;
        }

        int immersiveFlag = 0;

        // Below 4.4 the immersive flags do not exist, so every option behaves like LEAN_BACK
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            switch (fullScreenOption) {
                case IMMERSIVE:
                    immersiveFlag = View.SYSTEM_UI_FLAG_IMMERSIVE;
                    break;
                case IMMERSIVE_STICKY:
                    immersiveFlag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
            }
        }

        // Hides both bars and keeps the stable layout flags so the content size does not change
        // while bars appear or disappear.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | immersiveFlag;

        decorView.setSystemUiVisibility(uiOptions);
    }

    public static Bitmap getScreenShotcut(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        // The bitmap is sized to the default display and the decor view is drawn into it directly,
        // so the capture covers this window's view tree only.
        Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * 获取用于显示的车牌号
     *
     * @return 去掉空格后在前两位之后加一个空格
     */
    public static String getCarNumberForDisp(String carNumber) {
        // Null, empty and inputs of up to 2 characters are returned unchanged. Otherwise all
        // spaces are removed and one space is put after the first two characters, for example "AB
        // 123 45" becomes "AB 12345".
        if (TextUtils.isEmpty(carNumber) || carNumber.length() <= 2) {
            return carNumber;
        }

        carNumber = carNumber.replaceAll(" ", "");
        carNumber = carNumber.substring(0, 2) + " " + carNumber.substring(2, carNumber.length());

        return carNumber;
    }

    public static boolean isSupportCXYJSApiV3(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty url counts as supported.
            return true;
        }

        boolean isV3Support = true;
        try {
            Uri uri = Uri.parse(url);
            String apiVersion = uri.getQueryParameter("api_version");

            // 3.0 is passed to CastUtil.cast as the fallback for the api_version query value; only
            // a resulting number below 3.0 turns the result false, and any exception while parsing
            // keeps it true.
            double apiVersionDouble = CastUtil.cast(apiVersion, 3.0);
            if (apiVersionDouble < 3.0) {
                isV3Support = false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return isV3Support;
    }

    public static void setHeightOnWidthRate(final View targetView, final float rate) {
        if (targetView == null) {
            return;
        }

        targetView.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for layout so the real width is known; a view still 0 wide is left
                // alone. Example: width 1080 and rate 0.5 set the height to 540, with the fraction
                // truncated by the int cast.
                int width = targetView.getWidth();
                if (width > 0) {
                    ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                    if (layoutParams != null) {
                        int height = (int) (width * rate);
                        layoutParams.height = height;
                        targetView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    public static void runIfGranted(@NonNull Runnable runnable, String... permissions) {
        // With no permissions listed the runnable runs at once.
        if (permissions == null || permissions.length <= 0) {
            runnable.run();
            return;
        }

        // On 6.0+ a single ungranted permission drops the runnable silently, without asking the
        // user; below 6.0 it always runs, because install-time permissions were already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(Config.getContext(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            runnable.run();
        } else {
            runnable.run();
        }
    }

    public interface OnDoubleClickListener {
        void onClick(View v);
        void onDoubleClick(View v);
    }

    /**
     * 设置双击监听
     */
    public static void setOnDoubleClickListener(@NonNull final View targetView, @NonNull final OnDoubleClickListener listener) {
        targetView.setOnClickListener(new View.OnClickListener() {

            // These fields belong to the one listener object per view, so each view keeps its own
            // click count and timing.
            private static final int CLICK_TIME_OFFSET = 500;
            private long preClickTime;
            private int clickCount;

            @Override
            public void onClick(final View v) {
                // Trace: a first click at 0 ms sets the count to 1 and posts a check for 500 ms
                // later. A second click at 300 ms fires onDoubleClick, resets the count and
                // returns without posting. When the first check runs at 500 ms it sees count 0 and
                // calls nothing.
                if (clickCount == 0) {
                    preClickTime = System.currentTimeMillis();
                    clickCount += 1;
                } else if (clickCount == 1) {
                    if ((System.currentTimeMillis() - preClickTime) < CLICK_TIME_OFFSET) {
                        listener.onDoubleClick(v);
                        clickCount = 0;
                        preClickTime = 0;
                        return;
                    }
                }
                // A single click is reported only when no second click reset the count within 500
                // ms; if several checks are pending, the first to run resets the count so onClick
                // fires once.
                targetView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickCount != 0) {
                            listener.onClick(v);
                            clickCount = 0;
                            preClickTime = 0;
                        }
                    }
                }, CLICK_TIME_OFFSET);
            }
        });
    }


    /**
     * 普通文字按钮 按下与回复动画
     *
     * @param scale 按下的缩放比例
     */
    public static View.OnTouchListener getTouchBackListener(final float scale) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Example with scale 0.9: the view shrinks to 90% and fades to alpha 0.6
                        // (0.9 × 2 / 3) over 100 ms.
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, scale);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, scale);
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "alpha", 1.0f, scale * 2 / 3);
                        set.play(animator1).with(animator2).with(animator3);
                        set.setDuration(100);
                        set.start();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL: {
                        AnimatorSet set = new AnimatorSet();
                        // Animates from the current values, not from scale, so a release that
                        // comes in the middle of the press animation still returns smoothly to
                        // full size and opacity in 200 ms.
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1.0f);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1.0f);
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1.0f);
                        set.play(animator1).with(animator2).with(animator3);
                        set.setDuration(200);
                        set.start();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // including its click listener, still runs.
                return false;
            }
        };
    }


}
