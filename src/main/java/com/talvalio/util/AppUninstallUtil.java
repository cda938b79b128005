/*
 * Starts a native uninstall listener from the "Talvalio" library. It passes the SDK level, the
 * server base URL, the configured web URL ("" when unset), a stored response string and the HTML
 * cache directory path.
 */
package com.talvalio.util;

import android.os.Build;
import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtil;
import com.talvalio.http.network.BaseNetManager;
import com.talvalio.model.manager.AppBaseSettingManager;

public class AppUninstallUtil {

    static {
        // Runs once when the class initializes; if the library is missing for the device ABI,
        // loading throws before any instance can be created.
        System.loadLibrary("Talvalio");
    }


    public void setListen() {
        String browserWebUrl = AppBaseSettingManager.getAppUninstallWebUrl();
        ListenAppUninstall(
                Build.VERSION.SDK_INT,
                BaseNetManager.getServerUrl(),
                TextUtils.isEmpty(browserWebUrl) ? "" : browserWebUrl,
                AppBaseSettingManager.getAppUninstallRspHttpData(),
                FileUtil.getHtmlCacheDir().getAbsolutePath());
    }

    public native int ListenAppUninstall(int osVersion, String baseUrl, String url, String rsp, String file);
}
