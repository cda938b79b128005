/*
 * Static holder for the IBaseInfoSync given at init, from which the module reads host context,
 * product, location and device data. init stores the sync object, caches the platform, product id
 * and debug flag at once, and then starts an upload of locally stored events. Some getters cache
 * their value lazily on the first non-empty read, while user id, location and device info are
 * fetched from the sync object on each call. Before init, the getters return empty strings, false
 * or null, except the application context getter, which throws.
 */
package com.drarinor.cxystatistics.base;

import android.app.Application;
import android.text.TextUtils;

import com.drarinor.cxystatistics.manager.StatisticsManager;

/**
 * 作为本module的上下文代表
 */
public class ModuleContext {
    private static IBaseInfoSync baseInfoSync;

    public static final String MODULE_TAG = "CxyStatistics";

    /**
     * 缓存使用
     */
    private static String platform = "";
    /**
     * These values are cached only once non-empty, so an empty value from the sync object is
     * queried again on the next call.
     */
    private static String platformUnionId = "";
    private static String platformVersion = "";
    private static String productId = "";
    private static String productVersion = "";
    private static String channel = "";
    /**
     * Fallback debug flag, used only while no sync object is set.
     */
    private static boolean isDebug = false;

    /**
     * 注册基本信息
     *
     * @param baseInfoSync 基础信息
     */
    public static void init(IBaseInfoSync baseInfoSync) {
        if (baseInfoSync == null) {
            throw new IllegalArgumentException("baseInfoSync can not be null");
        }
        ModuleContext.baseInfoSync = baseInfoSync;
        platform = baseInfoSync.syncPlatform();
        productId = baseInfoSync.syncProductId();
        // Platform and product id are read only here, so later changes in the sync object do not
        // reach getPlatform or getProductId.
        isDebug = baseInfoSync.syncDebugMode();
        // 上传本地事件
        StatisticsManager.uploadEventIfNeed();
    }

    /**
     * 获得context
     *
     * @return context
     */
    public static Application getExternalApplicationContext() {
        if (baseInfoSync == null) {
            throw new IllegalArgumentException("ApplicationContext is null, call CxyStatistics.init() in Application onCreate method first");
        }
        return baseInfoSync.syncApplicationContext();
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getPlatformUnionId() {
        if (TextUtils.isEmpty(platformUnionId)) {
            if (baseInfoSync == null) {
                return "";
            }
            platformUnionId = baseInfoSync.syncPlatformUnionId();
        }
        return platformUnionId;
    }

    public static String getPlatformVersion() {
        if (TextUtils.isEmpty(platformVersion)) {
            if (baseInfoSync == null) {
                return "";
            }
            platformVersion = baseInfoSync.syncPlatformVersion();
        }
        return platformVersion;
    }

    public static String getProductId() {
        return productId;
    }

    public static String getProductVersion() {
        if (TextUtils.isEmpty(productVersion)) {
            if (baseInfoSync == null) {
                return "";
            }
            productVersion = baseInfoSync.syncProductVersion();
        }
        return productVersion;
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            if (baseInfoSync == null) {
                return "";
            }
            channel = baseInfoSync.syncChannel();
        }
        return channel;
    }

    public static String getUserId() {
        if (baseInfoSync == null) {
            return "";
        }
        return baseInfoSync.syncUserId();
    }

    public static String getLongitude() {
        if (baseInfoSync == null) {
            return "";
        }
        return baseInfoSync.syncLongitude();
    }

    public static String getLatitude() {
        if (baseInfoSync == null) {
            return "";
        }
        return baseInfoSync.syncLatitude();
    }

    /**
     * After init the flag is read live, so a change in debug mode is seen; the cached value covers
     * only the time before init.
     */
    public static boolean isDebug() {
        if (baseInfoSync == null) {
            return isDebug;
        }
        return baseInfoSync.syncDebugMode();
    }

    /**
     * 获取设备信息
     */
    public static DeviceInfo getDeviceInfo() {
        if (baseInfoSync == null) {
            return null;
        }
        return baseInfoSync.syncDeviceInfo();
    }
}
