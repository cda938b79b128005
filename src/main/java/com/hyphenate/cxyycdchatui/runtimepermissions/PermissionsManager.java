package com.hyphenate.cxyycdchatui.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 聊天模块的运行时权限管理：记录待授权的请求，页面收到系统授权结果后调用 notifyPermissionsChange，
 * 再通知对应的 PermissionsResultAction。
 */
public class PermissionsManager {
    public static final int REQUEST_CODE = 1;

    private static PermissionsManager instance;

    private final Set<String> pendingRequests = new HashSet<>();
    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * 申请尚未授予的权限；全部已授予时直接回调 onGranted。
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        if (activity == null || permissions == null) {
            return;
        }
        if (action != null) {
            action.registerPermissions(permissions);
            pendingActions.add(action);
        }
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                dispatch(permission, Permissions.GRANTED);
            } else if (!pendingRequests.contains(permission)) {
                toRequest.add(permission);
            }
        }
        if (!toRequest.isEmpty()) {
            pendingRequests.addAll(toRequest);
            ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[toRequest.size()]), REQUEST_CODE);
        }
    }

    /**
     * 页面 onRequestPermissionsResult 收到的结果转到这里，通知等待这些权限的请求。
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        if (permissions == null || results == null) {
            return;
        }
        int size = Math.min(permissions.length, results.length);
        for (int i = 0; i < size; i++) {
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
            pendingRequests.remove(permissions[i]);
            dispatch(permissions[i], result);
        }
    }

    private void dispatch(String permission, Permissions result) {
        Iterator<PermissionsResultAction> iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().onResult(permission, result)) {
                iterator.remove();
            }
        }
    }

    /**
     * 一次权限请求的结果：所有权限都授予时 onGranted，任一权限被拒时 onDenied，各只回调一次。
     */
    public static abstract class PermissionsResultAction {
        private final Set<String> waiting = new HashSet<>();

        public abstract void onGranted();

        public abstract void onDenied(String permission);

        synchronized void registerPermissions(String[] permissions) {
            waiting.addAll(Arrays.asList(permissions));
        }

        /**
         * @return 这个请求已经结束时返回 true
         */
        synchronized boolean onResult(String permission, Permissions result) {
            if (!waiting.remove(permission)) {
                return waiting.isEmpty();
            }
            if (result == Permissions.DENIED) {
                waiting.clear();
                onDenied(permission);
                return true;
            }
            if (waiting.isEmpty()) {
                onGranted();
                return true;
            }
            return false;
        }
    }
}
