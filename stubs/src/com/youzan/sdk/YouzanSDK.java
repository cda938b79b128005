// Stand-in for the Youzan app SDK's YouzanSDK: init keeps the app key; userLogout clears the WebView cookies,
// where YouzanBrowser.sync put the shop's.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class YouzanSDK {

    private static String sAppKey;

    public static synchronized void init(Context context, String appKey) {
        sAppKey = appKey;
    }

    /** for tests: the key given to init() */
    public static synchronized String getAppKey() {
        return sAppKey;
    }

    public static void userLogout(Context context) {
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception ignored) {
            // 没有 WebView 时无 cookie 可清
        }
    }
}
