package com.talvalio.common.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.crypt.MD5Util;
import com.drarinor.cxystatistics.base.DeviceInfo;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.http.network.AdNetManager;
import com.talvalio.model.manager.UserManager;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 广告和统计使用的设备信息.
 * <ul>
 * <li>ct 网络类型: "0" 未知, "1" wifi, "2" 2G, "3" 3G, "4" 4G, "5" 5G</li>
 * <li>ca 运营商 (MCC+MNC, 如 "46000"), ot "Android", ov 系统版本, dt "1" 手机 / "2" 平板</li>
 * <li>db 品牌, dm 型号, lgt/lat 最后的定位, an 应用名, av 版本, ap 包名, dl 语言 (如 "zh-CN")</li>
 * <li>imei / 设备号 (deviceId) 以小写十六进制的 MD5 / SHA1 上送, 取不到时为空串</li>
 * </ul>
 */
public class AdDeviceInfoManager {

    private static final String TAG = "AdDeviceInfoManager";

    private static DeviceInfo deviceInfo;

    /**
     * 设备信息; 固定部分只取一次, 网络类型和位置每次更新
     */
    public static synchronized DeviceInfo getDeviceInfo() {
        Context context = MainApplication.getContext();
        if (context == null) {
            return null;
        }
        if (deviceInfo == null) {
            deviceInfo = buildDeviceInfo(context);
        }
        deviceInfo.setCt(getConnectionType(context));
        deviceInfo.setLgt(LocationSPManager.getGpsLongitudeStr(""));
        deviceInfo.setLat(LocationSPManager.getGpsLatitudeStr(""));
        return deviceInfo;
    }

    /**
     * 在后台上传设备信息 (appgw.service.advert.deviceInfo), 失败只记日志
     */
    public static void uploadAdDeviceInfo() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceInfo info = getDeviceInfo();
                    if (info != null) {
                        AdNetManager.uploadAdDeviceInfo(info);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }

    private static DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setUa(getUserAgent(context));
        String imei = getImei(context);
        info.setImeiMd5(md5(imei));
        info.setImeiSha1(sha1(imei));
        String deviceId = UserManager.getUser().getDeviceId();
        info.setDeviceMd5(md5(deviceId));
        info.setDeviceSha1(sha1(deviceId));
        info.setMac(getMac(context));
        info.setCa(getCarrier(context));
        info.setOt("Android");
        info.setOv(Build.VERSION.RELEASE);
        info.setDt(isTablet(context) ? "2" : "1");
        info.setDb(Build.BRAND);
        info.setDm(Build.MODEL);
        info.setAn(AppUtils.getApplicationName(context));
        info.setAv(AppUtils.getAppVersion(context));
        info.setAp(context.getPackageName());
        Locale locale = Locale.getDefault();
        info.setDl(TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry());
        return info;
    }

    private static String getUserAgent(Context context) {
        try {
            String ua = WebSettings.getDefaultUserAgent(context);
            if (!TextUtils.isEmpty(ua)) {
                return ua;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    private static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // 没有权限或系统不再提供
            return "";
        }
    }

    private static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
            String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getConnectionType(Context context) {
        try {
            switch (NetWorkUtils.updateConnectedType(context)) {
                case WIFI:
                    return "1";
                case MOBILE_2G:
                    return "2";
                case MOBILE_3G:
                    return "3";
                case MOBILE_4G:
                    return "4";
                case MOBILE_5G:
                    return "5";
                default:
                    return "0";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 小写十六进制 MD5 (MD5Util), 原文为空时为空串
     */
    private static String md5(String text) {
        return TextUtils.isEmpty(text) ? "" : MD5Util.MD5(text).toLowerCase(Locale.US);
    }

    /**
     * 小写十六进制 SHA-1, 原文为空时为空串
     */
    private static String sha1(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return "";
        }
    }
}
