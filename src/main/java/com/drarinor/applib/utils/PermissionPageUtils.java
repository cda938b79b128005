package com.drarinor.applib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 跳转到本应用的权限设置页
 * <p>
 * 按手机厂商尝试各自的权限管理页面，系统里找不到对应页面时进入系统的应用详情页。
 */
public class PermissionPageUtils {
    private static final String TAG = "PermissionPageUtils";

    private final Activity activity;
    private final String packageName;

    public PermissionPageUtils(Activity activity) {
        this.activity = activity;
        this.packageName = activity.getPackageName();
    }

    public void jumpPermissionPage() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        for (Intent intent : genVendorIntents(manufacturer)) {
            if (startIfResolvable(intent)) {
                return;
            }
        }
        try {
            activity.startActivity(OpsUtils.genAppDetailsIntent(packageName));
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "app details settings not found", e);
        }
    }

    private List<Intent> genVendorIntents(String manufacturer) {
        List<Intent> intents = new ArrayList<Intent>();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
            intent.putExtra("packageName", packageName);
            intents.add(intent);
        } else if (manufacturer.contains("xiaomi")) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
            intents.add(intent);
            Intent old = new Intent("miui.intent.action.APP_PERM_EDITOR");
            old.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            old.putExtra("extra_pkgname", packageName);
            intents.add(old);
        } else if (manufacturer.contains("meizu")) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            intents.add(intent);
        } else if (manufacturer.contains("oppo")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.coloros.securitypermission",
                    "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity"));
            intent.putExtra("packageName", packageName);
            intents.add(intent);
        } else if (manufacturer.contains("vivo")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            intent.putExtra("packagename", packageName);
            intents.add(intent);
        } else if (manufacturer.contains("sony")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
            intent.putExtra("packageName", packageName);
            intents.add(intent);
        }
        return intents;
    }

    private boolean startIfResolvable(Intent intent) {
        PackageManager pm = activity.getPackageManager();
        if (pm == null || intent.resolveActivity(pm) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            // 部分页面未导出
            return false;
        }
    }
}
