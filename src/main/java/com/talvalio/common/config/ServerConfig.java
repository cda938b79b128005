/*
 * Picks the gateway address: a fixed production address unless isSetted is true, in which case the
 * mutable serverUrl is used.
 */
package com.talvalio.common.config;

import android.text.TextUtils;

public class ServerConfig {

    public volatile static String serverUrl;

    public static boolean isSetted;

    public static String getServer() {
        if (isSetted) {
            // An empty or null serverUrl falls back to the test server, and that value is stored
            // so later calls return it directly.
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = getTestServer();
            }
            return serverUrl;
        }
        return "https://mobile.server.example:1443/appgw";
    }

    /**
     * 默认优惠券URL
     * @return
     */
    public static String getCouponDefaultUrl() {
        return "http://coupon.server.example:8011/Common/GetCoupon.html?userid=<userid>&accountId=<accountId>&version=<version>";
    }

    public static String getTestServer() {
        return "http://testapp.server.example:29080/appgw";
    }
}
