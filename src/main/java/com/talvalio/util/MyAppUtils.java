/*
 * Static Android helpers extending AppUtils, covering process exit, running-service and task
 * lookup, last-known location, update checks, network type, launcher-icon toggling, file URIs and
 * APK install intents, install channel, app name, phone calls, file copying and runtime-permission
 * checks. Several methods chain together. checkForUpdate fetches a version map off the main
 * thread, compares versions with needUpgrade, and then shows a dialog or a notification.
 * installApk builds its intent through getInstallIntent, which gets its URI from getFileUri.
 * saveFile reads its source through FileToByte, and lacksPermissions loops over lacksPermission.
 * The only persisted state is the cached channel in SPManager and the Activity preferences reset
 * by checkForUpdate.
 */
package com.talvalio.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.ICxyActivity;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.manager.MyNotificationManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.OnPermissionCheckCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * All members are static. TAG is not declared here, so it is inherited through AppUtils.
 */
public class MyAppUtils extends AppUtils {

    /**
     * notifyType values for checkForUpdate; any value other than NOTIFY_TYPE_NOTIFICATION is
     * handled as dialog mode.
     */
    public static final int NOTIFY_TYPE_DIALOG = 0;
    public static final int NOTIFY_TYPE_NOTIFICATION = 1;

    /**
     * Key looked up in assets/config.properties by getAppName.
     */
    private final static String PROP_KEY_APP_NAME = "APP_NAME";

    /**
     * Sends the user to the home screen, then ends this process. MobclickAgent.onKillProcess must
     * run before killProcess, because nothing executes after the process dies.
     */
    public static void exit(Activity context) {

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startMain);
        MobclickAgent.onKillProcess(context);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Matches the fully qualified service class name exactly. Only the first 30 entries returned
     * by getSystemServices are examined, so a service beyond them reports false.
     */
    public static boolean isServiceStart(Context mContext, String className) {
        boolean isStart = false;
        List<ActivityManager.RunningServiceInfo> serviceList = getSystemServices(mContext, 30);
        for (int i = 0; i < serviceList.size(); i++) {
            if (className.equals((serviceList.get(i)).service.getClassName())) {
                isStart = true;
                break;
            }
        }
        return isStart;
    }

    /**
     * maxNum caps how many RunningServiceInfo entries the ActivityManager returns.
     */
    public static List<ActivityManager.RunningServiceInfo> getSystemServices(Context mContext, int maxNum) {
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(maxNum);
        return runningService;
    }

    /**
     * Returns the cached last fix as "longitude,latitude", longitude first. For example, longitude
     * 116.4 and latitude 39.9 give "116.4,39.9". Returns null when no provider fits or the
     * provider has no cached fix; no new location request is made.
     */
    public static String getlocationmsg(Activity mContext) {
        Location lc = null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_LOW);

        // Passing true limits the choice to enabled providers, so with all providers off the name
        // is empty and the method returns null.
        String pname = locationManager.getBestProvider(c, true);
        if (!TextUtils.isEmpty(pname)) {
            lc = locationManager.getLastKnownLocation(pname);
        }
        if (lc == null) {
            return null;
        }
        double latitude = lc.getLatitude();
        double longitude = lc.getLongitude();
        String str = longitude + "," + latitude;
        return str;
    }

    /**
     * Runs the network check on a new thread so the caller is not blocked. In dialog mode with
     * restHadNoticePref set, the preference flag keyed by the download URL is reset before the
     * dialog is shown. Notification mode shows no toasts, neither for "already latest" nor for
     * failure.
     */
    public static void checkForUpdate(final Activity targetActivity, final int notifyType, final boolean restHadNoticePref) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every returned key/value pair is logged before use.
                    Map<String, String> updateMap = AppNetManager.checkUpgrade();
                    for (String key : updateMap.keySet()) {
                        LogUtils.d(key + " = " + updateMap.get(key));
                    }
                    String forceFlag = updateMap.get("forceFlag");
                    String descript = updateMap.get("release");


                    String versionNew = updateMap.get("fileVersion");
                    String versionNow = getAppVersion(targetActivity);
                    // fileVersion missing from the map gives null, which needUpgrade treats as no
                    // upgrade.
                    boolean needUpgrade = needUpgrade(versionNew, versionNow);
                    if (needUpgrade) {

                        // 判断是否已提示的key
                        String downloadUrl = updateMap.get("downloadUrl");

                        if (notifyType != NOTIFY_TYPE_NOTIFICATION) {
                            if (restHadNoticePref) {
                                // getPreferences is private to the calling Activity, so the reset
                                // flag is visible only to that Activity's preferences. commit
                                // writes synchronously, which is acceptable on this worker thread.
                                SharedPreferences preferences = targetActivity.getPreferences(Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean(downloadUrl, false);
                                editor.commit();
                            }
                            AlertDialogManager.showNewVersionDialog(targetActivity, downloadUrl, descript, forceFlag);
                        } else {
                            MyNotificationManager.notifyNewVersion(targetActivity, downloadUrl);
                        }

                    } else if (notifyType != NOTIFY_TYPE_NOTIFICATION && restHadNoticePref) {
                        // The "already latest" toast appears only in dialog mode with
                        // restHadNoticePref true; otherwise a current version produces no
                        // feedback.
                        ToastUtil.toastLongInThread(targetActivity, targetActivity.getString(R.string.had_install_the_last_version));
                    }
                } catch (Exception e) {
                    // Any exception, including a network failure or a null map, lands here.
                    LogUtils.e("", e);
                    if (notifyType != NOTIFY_TYPE_NOTIFICATION) {
                        ToastUtil.toastShortInThread(targetActivity, targetActivity.getString(R.string.fail_to_check_update));
                    }
                }
            }
        }).start();
    }

    /**
     * Returns a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE.
     */
    public static int getNetType(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        if (netWorkInfo != null) {
            return netWorkInfo.getType();
        }
        // Returns -1 when there is no active network.
        return -1;
    }

    /**
     * 隐藏图标
     */
    public static void hideCompentLanuchIcon(Context mContext, Class componentName) {
        // Disables the component without killing the app. The setting persists across restarts
        // until showCompentLanuchIcon enables it again.
        mContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(mContext, componentName),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 显示图标
     */
    public static void showCompentLanuchIcon(Context mContext, Class componentName) {
        // Reverses hideCompentLanuchIcon; DONT_KILL_APP keeps the running process alive.
        mContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(mContext, componentName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * 检测app是否安装
     */
    public static boolean isAppInstalled(Context mContext, String packageName) {
        // NameNotFoundException is the normal "not installed" path; it leaves packageInfo null and
        // only prints a stack trace.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;

    }

    /**
     * Uses the application context. First it looks for a running task, among at most 30, whose top
     * activity belongs to the package and brings that task forward. Otherwise it starts the
     * package's launch intent. Returns false only when no launch intent exists.
     */
    @TargetApi(11)
    public static boolean startAPPFromPackageName(String packagename) {
        Context mContext = MainApplication.getContext();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rList = mActivityManager.getRunningTasks(30);
            int i = 0;
            while (i < rList.size()) {
                ActivityManager.RunningTaskInfo info = rList.get(i);
                // The package of the task's top activity is compared, not its base activity.
                ComponentName component = info.topActivity;
                String currentPackage = component.getPackageName();
                if (currentPackage.equals(packagename)) {
                    mActivityManager.moveTaskToFront(info.id, 0);
                    return true;
                }
                i++;
            }
        }
        Intent resolveIntent = mContext.getPackageManager().getLaunchIntentForPackage(packagename);
        if (resolveIntent != null) {
            mContext.startActivity(resolveIntent);
            return true;
        } else {
            LogUtils.e(TAG, "packagename not found");
            return false;
        }
    }

    /**
     * 判断是否需要升级
     */
    public static boolean needUpgrade(String versionNew, String versionNow) {
        boolean needUpgrade = false;
        if (versionNew == null) {
            return false;
        }
        // split takes a regex, so the dot is escaped; a bare "." would match every character and
        // leave no segments.
        String[] versionNews = versionNew.split("\\.");
        String[] versionNows = versionNow.split("\\.");

        // When the new version has fewer segments, only the shared prefix is compared. "1.3" vs
        // "1.2.5" gives true, while "1.2" vs "1.2.5" ties and gives false.
        if (versionNows.length > versionNews.length) {
            for (int i = 0; i < versionNews.length; ++i) {
                if (Utils.CastUtils.cast(versionNews[i], 0) > Utils.CastUtils.cast(versionNows[i], 0)) {
                    return true;
                } else if (Utils.CastUtils.cast(versionNews[i], 0) < Utils.CastUtils.cast(versionNows[i], 0)) {
                    return false;
                }
            }
            return false;
        } else if (versionNows.length == versionNews.length) {
            for (int i = 0; i < versionNows.length; ++i) {
                if (Utils.CastUtils.cast(versionNews[i], 0) > Utils.CastUtils.cast(versionNows[i], 0)) {
                    return true;
                } else if (Utils.CastUtils.cast(versionNews[i], 0) < Utils.CastUtils.cast(versionNows[i], 0)) {
                    return false;
                }
            }
            return false;
        } else {
            //下面的情况是versionNews > versionNows
            for (int i = 0; i < versionNows.length; ++i) {
                if (Utils.CastUtils.cast(versionNews[i], 0) > Utils.CastUtils.cast(versionNows[i], 0)) {
                    return true;
                }
                if (Utils.CastUtils.cast(versionNews[i], 0) < Utils.CastUtils.cast(versionNows[i], 0)) {
                    return false;
                }
                if (i == versionNows.length - 1) {
                    for (int j = versionNows.length; j < versionNews.length; ++j) {
                        if (Utils.CastUtils.cast(versionNews[j], 0) > 0) {
                            return true;
                        }
                    }
                    needUpgrade = false;
                }
            }
            return needUpgrade;
        }
    }

    /**
     * 验证点击的是否为“返回”键
     */
    public static boolean isClickBack(int keyCode, KeyEvent event) {
        // A repeat count of 0 accepts only the first key-down, ignoring auto-repeats while Back is
        // held.
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the framework has no such dimen, so the height then stays
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isLaunchAppByScheme(Intent intent) {
        return intent != null && intent.getData() != null && !TextUtils.isEmpty(intent.getData().getScheme());
    }

    public static String getSchemeFromIntent(Intent intent) {
        return StringUtil.nullToEmpty(intent != null && intent.getData() != null ? intent.getData().getScheme() : "");
    }

    /**
     * Reads the channel from SPManager and, on a cache miss, from the APK through Walle, with
     * "channel_def" as the default. The result is stored so later calls skip the APK read.
     */
    public static String getChannel() {
        String channel = SPManager.get("channel", "");
        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(MainApplication.getContext(), "channel_def");
            SPManager.set("channel", channel);
            Log.i(TAG, "cxyChannel = " + channel);
        }
        return channel;
    }

    public static Uri getFileUri(File file) {
        return getFileUri(MainApplication.getContext(), file);
    }

    public static Uri getFileUri(Context context, File file) {
        if (file == null) {
            return Uri.EMPTY;
        }
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(context, "com.drarinor.violation.ycd.fileprovider", file);
            // Grants read and write on the URI to this app's own package.
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        } else {
            return Uri.fromFile(file);
        }
    }

    public static void installApk(File apkPath, Activity activity) {
        activity.startActivity(getInstallIntent(apkPath));
    }

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type for the system installer. NEW_TASK is
     * added so the intent can also be started from a non-Activity context.
     */
    public static Intent getInstallIntent(File apkPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(getFileUri(apkPath), "application/vnd.android.package-archive");
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            // On API 24+ the installer receives a content URI, so it needs these grant flags to
            // read the file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Reads APP_NAME from assets/config.properties. A missing file, a failed load or a missing key
     * keeps the built-in default. The stream is closed in finally whether or not loading
     * succeeded.
     */
    public static String getAppName() {
        InputStream inputStream = null;
        String name = "cxycwz";
        try {
            inputStream = MainApplication.getContext().getAssets().open("config.properties");
            Properties p = new Properties();
            p.load(inputStream);
            if (p.containsKey(PROP_KEY_APP_NAME)) {
                name = p.getProperty(PROP_KEY_APP_NAME);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    LogUtils.e(TAG, e2);
                }
            }
        }
        return name;
    }

    /**
     * Does nothing unless the context implements ICxyActivity. ACTION_CALL starts the call
     * immediately instead of opening the dialer, which is why CALL_PHONE is checked first. The
     * call is placed only when the callback reports success.
     */
    public static void callPhone(final Context context, final String number) {
        if (context instanceof ICxyActivity) {
            ((ICxyActivity) context).checkPermission(new OnPermissionCheckCallback() {
                @ SuppressLint("MissingPermission")
                @Override
                public void onFinish(boolean suc, String[] permissions, int[] granted) {
                    if (suc) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        context.startActivity(intent);
                    }
                }
            }, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Copies the whole source file into fileDir/fileName by loading it into memory through
     * FileToByte. FileOutputStream without append truncates an existing target. Errors are
     * printed, not rethrown, so callers cannot tell whether the copy succeeded.
     */
    public static void saveFile(String fileDir, String fileName, File file) {
        FileOutputStream outputStream = null;
        try {
            File saveFile = new File(fileDir, fileName);
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            outputStream = new FileOutputStream(saveFile);
            try {
                outputStream.write(FileToByte(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the file in 1024-byte chunks into a ByteArrayOutputStream. Returns null when the file
     * is missing or a read fails.
     */
    public static byte[] FileToByte(File file) {
        byte[] b = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = fis.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            b = bos.toByteArray();
            fis.close();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * 判断是否缺少权限
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean lacksPermission(Context context, String permission) {
        // Below API 23 (M) permissions are granted at install time, so this always reports false
        // there.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

}
