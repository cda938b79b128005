package com.drarinor.applib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.talvalio.util.Utils;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

    /**
     * 连接类型，toString 为传给 H5 的网络类型名
     */
    public enum ConnectedType {
        NONE("none"), WIFI("wifi"), MOBILE_2G("2g"), MOBILE_3G("3g"), MOBILE_4G("4g"), MOBILE_5G("5g"),
        MOBILE("mobile"), OTHER("other");

        private final String typeName;

        ConnectedType(String typeName) {
            this.typeName = typeName;
        }

        @Override
        public String toString() {
            return typeName;
        }
    }

    /**
     * 最近一次检测到的连接类型，每次调用 {@link #isOnline(Context)} 或 {@link #updateConnectedType(Context)} 时更新
     */
    public static volatile ConnectedType curConnectedType = ConnectedType.NONE;

    /**
     * 当前是否有可用网络 (Utils.NetworkUtils.isOnline)，同时更新 {@link #curConnectedType}
     */
    public static boolean isOnline(Context context) {
        updateConnectedType(context);
        return Utils.NetworkUtils.isOnline(context);
    }

    /**
     * 重新检测连接类型（需要 ACCESS_NETWORK_STATE 权限），结果存入 {@link #curConnectedType}
     */
    public static ConnectedType updateConnectedType(Context context) {
        ConnectedType type = ConnectedType.NONE;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                type = toConnectedType(info);
            }
        }
        curConnectedType = type;
        return type;
    }

    private static ConnectedType toConnectedType(NetworkInfo info) {
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectedType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return ConnectedType.OTHER;
        }
    }

    private static ConnectedType mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return ConnectedType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return ConnectedType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return ConnectedType.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectedType.MOBILE_5G;
            default:
                return ConnectedType.MOBILE;
        }
    }
}
