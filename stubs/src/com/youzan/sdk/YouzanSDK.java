// Stand-in for the Youzan app SDK's YouzanSDK: init has nothing to set up; userLogout clears the WebView cookies,
// where YouzanBrowser.sync put the shop's.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class YouzanSDK {

    public static void init(Context context, String appKey) {
    }

    public static void userLogout(Context context) {
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception ignored) {
            // 没有 WebView 时无 cookie 可清
        }
    }
}
