/*
 * Base activity adding statistics tracking, permission checks, a swipe-back layout and fixed font
 * scaling. The lifecycle drives the swipe helper in three steps (onCreate, onPostCreate,
 * onDestroy), each given isSwipeEnabled(). Duration events are bracketed between onResume and
 * onPause using a per-instance UUID and the page id from setPageEventId. checkPermission and
 * onRequestPermissionsResult cooperate through the stored callback and request code 124, and the
 * back key is routed through keyBackEvent so subclasses can intercept it.
 */
package com.talvalio.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.swipeOut.SwipeLayoutHelper;
import com.talvalio.R;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.util.AppStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * FragmentActivity 基础类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements ICxyActivity {
    private static final String TAG = "BaseFragmentActivity";
    /**
     * Random per instance, so the start and end duration events of this activity pair up.
     */
    private String eventUUID = UUID.randomUUID().toString();

    /**
     * Holds the callback from the last checkPermission call that had to ask the user; a later call
     * of that kind replaces it before the earlier answer arrives.
     */
    private OnPermissionCheckCallback onPermissionCheckCallback;

    /**
     * True from onCreate until the end of onDestroy.
     */
    public boolean isRunning = false;
    protected FragmentActivity subActivity;
    protected String subName;

    @Override
    public String getCurPageEventId() {
        return curPageEventId;
    }

    protected String curPageEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // 状态条颜色
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        this.curPageEventId = setPageEventId();
        // The swipe helper is set up here and gets its second step in onPostCreate, after the
        // subclass's onCreate has finished.
        initSwipLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeLayoutRelaceLayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStatistics.onDurativeEventStart(eventUUID, curPageEventId);
        AppStatistics.umengResume(this);
        ToastUtil.cancelToast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatistics.onDurativeEventEnd(eventUUID, curPageEventId);
        AppStatistics.umengPause(this);
    }

    protected void setSubActivityBeforeOnResume(BaseFragmentActivity activity, String subName) {
        this.subName = subName;
        this.subActivity = activity;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through keyBackEvent, so overriding that one method changes back
        // handling without touching other keys.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return keyBackEvent(event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean keyBackEvent(KeyEvent event) {
        // Falls through to the platform's default handling for the back key.
        return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }


    /**
     * 提示信息
     *
     * @param msg
     */
    public void toastFree(String msg) {
        // Null or empty messages are ignored, so no blank toast appears.
        if (TextUtils.isEmpty(msg))
            return;
        ToastUtil.toastShort(this, msg);
    }

    public void toastFree(int strId) {
        toastFree(getString(strId));
    }


    @Override
    public ComponentName startService(Intent service) {
        ComponentName startService = null;
        // Any exception from starting the service is logged and null is returned instead.
        try {
            startService = super.startService(service);
        } catch (Exception e) {
            LogUtils.e(BaseFragmentActivity.class.getSimpleName(), e);
        }
        return startService;
    }


    /**
     * 检查权限
     *
     * @param callback    回调
     * @param permissions 需检查权限
     */
    public final void checkPermission(OnPermissionCheckCallback callback, String... permissions) {
        // With nothing to check, the callback gets success and an empty result array at once.
        if (permissions == null || permissions.length <= 0) {
            if (callback != null) callback.onFinish(true, permissions, new int[]{});
            return;
        }
        // Runtime permissions exist only from API 23; below that, every requested permission is
        // reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> noGrantPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    noGrantPermissions.add(permission);
                }
            }
            // Only permissions not yet granted are requested. For example, if CAMERA is granted
            // and RECORD_AUDIO is not, a one-element request is made, and the callback later gets
            // just RECORD_AUDIO and its result, not the full list passed in.
            if (noGrantPermissions.size() > 0) {
                onPermissionCheckCallback = callback;
                String[] noGrantPermissionsAry = new String[noGrantPermissions.size()];
                for (int i = 0; i < noGrantPermissions.size(); i++) {
                    noGrantPermissionsAry[i] = noGrantPermissions.get(i);
                }
                // 124 must match the case in onRequestPermissionsResult; it is the only link
                // between the request and its answer.
                requestPermissions(noGrantPermissionsAry, 124);
            } else {
                if (callback != null) callback.onFinish(true, permissions, genGrantedRst(permissions));
            }
        } else {
            if (callback != null) callback.onFinish(true, permissions, genGrantedRst(permissions));
        }
    }

    /**
     * 构造grant
     *
     * @param permissions
     * @return
     */
    private int[] genGrantedRst(String[] permissions) {
        // Builds one PERMISSION_GRANTED entry per permission so the callback's two arrays line up
        // index by index.
        if (permissions != null && permissions.length > 0) {
            int[] grantRst = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                grantRst[i] = PackageManager.PERMISSION_GRANTED;
            }
            return grantRst;
        } else {
            return new int[0];
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform delivers when the request is interrupted,
        // returns without calling the callback.
        if (grantResults.length <= 0) return;
        // 申请回来
        switch (requestCode) {
            case 124:
                // Reports success only if every returned result is granted; a single denial makes
                // it false.
                boolean permissionCheckOK = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionCheckOK = false;
                        break;
                    }
                }
                if (onPermissionCheckCallback != null) {
                    onPermissionCheckCallback.onFinish(permissionCheckOK, permissions, grantResults);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The swipe helper is torn down before the platform's onDestroy runs.
        swipLayoutDestory(this);
        super.onDestroy();
        isRunning = false;

    }

    public void onEvent(String eventId) {
        AppStatistics.onEvent(eventId);
    }


    public void onEvent(String eventId, int value, String label) {
        AppStatistics.onEvent(eventId, value + "", label);
    }

    public void onEvent(@StringRes int resId) {
        if (resId == -1) return;
        onEvent(getString(resId));
    }

    /**
     * Resolves the string resource, then sends it like the string overload, which passes value as
     * a decimal string.
     */
    public void onEvent(@StringRes int resId, int value, String label) {
        onEvent(getString(resId), value, label);
    }

    // android版本兼容
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The options bundle is used only from API 16; on older devices it is dropped.
        if (android.os.Build.VERSION.SDK_INT >= 16)
            super.startActivityForResult(intent, requestCode, options);
        else
            super.startActivityForResult(intent, requestCode);
    }

    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
    }

    @Override
    public Resources getResources() {
        Configuration config;
        Resources res = super.getResources();
        // 设置系统的字体大小不会随着系统字体大小的改变而改变
        config = new Configuration();
        // Each call resets the resources to a default configuration, whose font scale is 1, so
        // text size ignores the system font setting; this happens on every getResources call.
        config.setToDefaults();
        try {
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            // A failed update is only logged; the resources are still returned.
            LogUtils.e(TAG, e);
        }
        return res;
    }


    // ******** 手势滑动返回 ********
    protected void initSwipLayout(Activity activity) {
        SwipeLayoutHelper.onCreate(activity, isSwipeEnabled());
    }

    protected void swipeLayoutRelaceLayer(Activity activity) {
        SwipeLayoutHelper.onPostCreate(activity, isSwipeEnabled());
    }

    protected void swipLayoutDestory(Activity activity) {
        SwipeLayoutHelper.onDestory(activity, isSwipeEnabled());
    }

    /**
     * 是否启用手势滑动返回，默认启用，可以在子类重写此函数
     *
     * @return
     */
    public boolean isSwipeEnabled() {
        // Read by all three swipe helper calls, so overriding it changes all three steps at once.
        return true;
    }

}
