package com.drarinor.cxystatistics.base;

import android.app.Application;

/**
 * 基础信息通信接口
 */
public interface IBaseInfoSync {
    /**
     * 同步当前上下文
     *
     * @return 上下文对象
     */
    Application syncApplicationContext();

    /**
     * 同步平台
     */
    String syncPlatform();

    /**
     * 同步平台unionId
     */
    String syncPlatformUnionId();

    /**
     * 同步平台版本号
     */
    String syncPlatformVersion();

    /**
     * 同步productId
     */
    String syncProductId();

    /**
     * 同步productVersion
     */
    String syncProductVersion();

    /**
     * 同步channel
     */
    String syncChannel();

    /**
     * 同步用户id
     */
    String syncUserId();

    /**
     * 同步经度
     */
    String syncLongitude();

    /**
     * 同步纬度
     */
    String syncLatitude();


    /**
     * 同步debug模式
     *
     * @return true为debug模式
     */
    boolean syncDebugMode();

    /**
     * 同步设备信息
     */
    DeviceInfo syncDeviceInfo();
}
