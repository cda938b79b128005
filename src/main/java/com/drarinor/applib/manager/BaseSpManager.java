/*
 * Static helpers that read and write single values in SharedPreferences, either in a named private
 * file or in the app's default store. The get and set methods pick the typed getter or putter from
 * the runtime type of the default or new value, and handle only Boolean, String, Integer and Long.
 * Writes use commit, so they block until the store is written and report whether that succeeded.
 * The two-argument overloads pass a null name, which selects the default store. Every call goes
 * through Config.getContext(), which must be ready first.
 */
package com.drarinor.applib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.drarinor.applib.global.Config;

/**
 * 基本SharedPreference工厂类
 * 均为静态方法
 */
public class BaseSpManager {
    public static final String TAG = "BaseSpManager";
    /**
     * 库中使用的sp名称
     */
    public static final String APP_LIB_SP_NAME = "cxy_applib_default_share_preference";
    /**
     * APP当前的设备串号
     */
    public static final String APP_DEVICE_ID = "appDeviceId";
    /**
     * APP当前的设备串号（读手机权限回调前的）
     */
    public static final String APP_DEVICE_ID_BEFORE_GRANTED = "appDeviceIdBeforeGranted";


    /**
     * 获取SharedPreference
     *
     * @param spName sp名称,可为null,默认使用默认的sp存储
     */
    protected static SharedPreferences getSp(String spName) {
        // A null or empty name selects the default preferences of Config's context. Any other name
        // opens a private file with that name.
        return TextUtils.isEmpty(spName) ?
                PreferenceManager.getDefaultSharedPreferences(Config.getContext()) :
                Config.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }


    /**
     * 获取SP值（目前支持类型：boolean  String  int  long）
     *
     * @param key 存储的key
     * @return 存在则返回之前的值，否则返回defaultValue
     */
    public static Object getValue(String spName, String key, Object defaultValue) {
        // The type comes from defaultValue alone. For example, getValue(null, "k", 0) reads with
        // getInt. If the key holds a different type, the platform getter throws
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            return getSp(spName).getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            return getSp(spName).getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return getSp(spName).getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return getSp(spName).getLong(key, (Long) defaultValue);
        } else {
            // A null default or any other type, such as Float, is returned unchanged and the store
            // is never read.
            return defaultValue;
        }
    }

    /**
     * 设置SP值（目前支持类型：boolean  String  int  long）
     */
    public static boolean setValue(String spName, String key, Object value) {
        // commit writes synchronously and returns the platform's success flag. A null or
        // unsupported value writes nothing and returns false.
        if (value instanceof Boolean) {
            return getSp(spName).edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof String) {
            return getSp(spName).edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            return getSp(spName).edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Long) {
            return getSp(spName).edit().putLong(key, (Long) value).commit();
        }
        return false;
    }

    /**
     * 判断key是否在sp中存在
     */
    public static boolean isContains(String spName, String key) {
        return getSp(spName).contains(key);
    }


    /**
     * A null name routes to the default preferences store.
     */
    public static Object getValue(String key, Object defaultValue) {
        return getValue(null, key, defaultValue);
    }

    public static boolean setValue(String key, Object value) {
        return setValue(null, key, value);
    }

    public static boolean isContains(String key) {
        return isContains(null, key);
    }

}
