package com.talvalio.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 设备的 OpenUDID: 首次同步时取 ANDROID_ID (无效时随机生成 64 位十六进制串) 并保存,
 * 之后一直使用保存的值. 激活设备时上送.
 */
public class OpenUDIDManager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /** 部分设备上所有机器都相同的 ANDROID_ID, 不能用 */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    private static String openUDID;

    /**
     * 读取已保存的 OpenUDID, 没有时生成并保存
     */
    public static synchronized void sync(Context context) {
        if (!TextUtils.isEmpty(openUDID) || context == null) {
            return;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = sp.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(saved)) {
            saved = generate(context);
            sp.edit().putString(PREF_KEY, saved).apply();
        }
        openUDID = saved;
    }

    /**
     * sync 之前为 null
     */
    public static String getOpenUDID() {
        return openUDID;
    }

    private static String generate(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = null;
        }
        if (TextUtils.isEmpty(androidId) || INVALID_ANDROID_ID.equals(androidId) || androidId.length() < 15) {
            return String.format(Locale.US, "%016x", new SecureRandom().nextLong());
        }
        return androidId;
    }
}
