/*
 * Produces a device identifier and keeps it in shared preferences so later calls return the same
 * value. getDeviceId returns any stored value first; otherwise, with READ_PHONE_STATE granted, it
 * tries the telephony device ID, then ANDROID_ID, then a generated id, and stores the result under
 * the main key. Without the permission it keeps a separately stored generated id, so once the
 * permission is granted a new id is worked out and saved under the main key, while the earlier one
 * stays under its own key.
 */
package com.drarinor.applib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarinor.applib.global.Config;
import com.drarinor.applib.manager.BaseSpManager;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    public static String getDeviceId() {
        String deviceId = "";
        deviceId = String.valueOf(BaseSpManager.getValue("cxy_applib_default_share_preference", "appDeviceId", ""));
        if (TextUtils.isEmpty(deviceId)) {
            Context context = Config.getContext();
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // getDeviceId can throw or return empty; both fall through to ANDROID_ID or
                    // generation below.
                    deviceId = tm.getDeviceId();
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
                // Covers an empty result after an exception as well as an id made only of zeros.
                deviceId = genDeviceIdIfNeed(deviceId);
                BaseSpManager.setValue("cxy_applib_default_share_preference", "appDeviceId",deviceId);
            } else {
                // Generated at most once while the permission is missing and reused on later
                // calls.
                deviceId = String.valueOf(BaseSpManager.getValue("cxy_applib_default_share_preference", "appDeviceIdBeforeGranted", ""));
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = genDeviceIdIfNeed(deviceId);
                    BaseSpManager.setValue("cxy_applib_default_share_preference", "appDeviceIdBeforeGranted", deviceId);
                }
            }
        }
        LogUtils.d(TAG, "deviceId=" + deviceId);
        return deviceId;
    }

    private static String genDeviceIdIfNeed(String deviceId) {
        // "0+" matches only strings made wholly of zeros, such as "000000000000000".
        if (TextUtils.isEmpty(deviceId) || deviceId.matches("0+")) {
            deviceId = "EMU" + IDGenerator.getIDByCurrentTime(12);
        }
        return deviceId;
    }
}
