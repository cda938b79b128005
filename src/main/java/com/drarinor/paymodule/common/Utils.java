/*
 * Checks whether another app is installed by asking the package manager for its package info. The
 * nested string constants hold the package names it can check.
 */
package com.drarinor.paymodule.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {

    public interface AppPackageName {
        String ALI_PAY = "com.eg.android.AlipayGphone";
        String QQ = "com.tencent.mobileqq";
        String WE_CHAT = "com.tencent.mm";
        String SINA = "com.sina.weibo";
        String TENCENT_BLOG = "com.tencent.WBlog";
    }

    /**
     * Check whether an app is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Stays null when the lookup throws NameNotFoundException, so an unknown package gives
        // false and any found package gives true.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
