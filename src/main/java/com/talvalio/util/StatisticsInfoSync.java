package com.talvalio.util;

import android.app.Application;
import android.os.Build;

import com.drarinor.applib.utils.StringUtil;
import com.drarinor.cxystatistics.base.DeviceInfo;
import com.drarinor.cxystatistics.base.IBaseInfoSync;
import com.talvalio.common.config.LogConfig;
import com.talvalio.common.manager.AdDeviceInfoManager;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;

/**
 * 向统计模块 (CxyStatistics) 提供应用和用户的基础信息, 取自本应用的各管理类.
 */
public class StatisticsInfoSync implements IBaseInfoSync {

    private static final String PLATFORM = "Android";

    private final Application application;

    public StatisticsInfoSync(Application application) {
        this.application = application;
    }

    @Override
    public Application syncApplicationContext() {
        return application;
    }

    @Override
    public String syncPlatform() {
        return PLATFORM;
    }

    /**
     * 设备标识
     */
    @Override
    public String syncPlatformUnionId() {
        User user = UserManager.getUser();
        return user == null ? "" : StringUtil.nullToEmpty(user.getDeviceId());
    }

    @Override
    public String syncPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用标识, 同网关报文中的 appName
     */
    @Override
    public String syncProductId() {
        return MyAppUtils.getAppName();
    }

    @Override
    public String syncProductVersion() {
        return MyAppUtils.getAppVersion(application);
    }

    @Override
    public String syncChannel() {
        return MyAppUtils.getChannel();
    }

    @Override
    public String syncUserId() {
        User user = UserManager.getUser();
        return user == null ? "" : StringUtil.nullToEmpty(user.getAccountId());
    }

    @Override
    public String syncLongitude() {
        return LocationSPManager.getGpsLongitudeStr("");
    }

    @Override
    public String syncLatitude() {
        return LocationSPManager.getGpsLatitudeStr("");
    }

    @Override
    public boolean syncDebugMode() {
        return LogConfig.isEnable();
    }

    @Override
    public DeviceInfo syncDeviceInfo() {
        return AdDeviceInfoManager.getDeviceInfo();
    }
}
