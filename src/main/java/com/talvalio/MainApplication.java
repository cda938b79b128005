package com.talvalio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.drarinor.applib.global.Config;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.cxystatistics.CxyStatistics;
import com.hyphenate.cxyycdchatui.helper.ChatUtil;
import com.talvalio.base.ICxyActivity;
import com.talvalio.common.config.LogConfig;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.database.H5DB.H5DatabaseHelper;
import com.talvalio.database.TalvaLioDatabaseHelper;
import com.talvalio.util.StatisticsInfoSync;
import com.talvalio.util.crash.CrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用入口: 初始化基础库、数据库、统计和崩溃日志, 记录前台页面, 提供全局资源访问.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    /**
     * 新版本信息, 由 CheckUpgradeAsyncTask 写入; upgradeTag 为 null 表示没有新版本,
     * "1" 强制升级, "2" 可选升级
     */
    public static String upgradeTag;
    public static String upgradeUrl;
    public static String upgradeImgUrl;
    public static String upgradeContent;

    private TopActivityInfo topActivityInfo;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Config.init(this, LogConfig.isEnable());
        CrashManager.start();
        TalvaLioDatabaseHelper.initHelper();
        H5DatabaseHelper.initHelper();
        CxyStatistics.init(new StatisticsInfoSync(this));
        YouzanManager.init();
        ChatUtil.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static MainApplication getContext() {
        return instance;
    }

    public static String getStringById(@StringRes int resId) {
        return instance.getResources().getString(resId);
    }

    public static String getFormatStringById(@StringRes int resId, Object... args) {
        return instance.getResources().getString(resId, args);
    }

    public static Drawable getDrawableById(@DrawableRes int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    /**
     * @return 颜色值
     */
    public static int getColorResourceIdById(@ColorRes int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static int getInt(@IntegerRes int resId) {
        return instance.getResources().getInteger(resId);
    }

    /**
     * 退出应用: 重置启动状态, 保存统计, 结束所有页面 (AppUtils 记下的) 并结束进程
     */
    public static void exitApp(Activity activity) {
        AppManager.onAppExit();
        if (activity != null) {
            MobclickAgent.onKillProcess(activity);
        }
        AppUtils.exit();
    }

    /**
     * 当前前台页面的信息, 没有前台页面时为 null
     */
    public TopActivityInfo getTopActivityInfo() {
        return topActivityInfo;
    }

    /**
     * 前台页面: 统计页面 id, 类名和页面数据 (打开页面的链接, 没有时为标题)
     */
    public static class TopActivityInfo {
        public String curPageEventId;
        public String className;
        public String msg;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppUtils.addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            TopActivityInfo info = new TopActivityInfo();
            info.className = activity.getClass().getName();
            info.curPageEventId = activity instanceof ICxyActivity ? ((ICxyActivity) activity).getCurPageEventId() : "";
            String data = activity.getIntent() == null ? null : activity.getIntent().getDataString();
            info.msg = data != null ? data : String.valueOf(activity.getTitle());
            topActivityInfo = info;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (topActivityInfo != null && activity.getClass().getName().equals(topActivityInfo.className)
                    && activity.isFinishing()) {
                topActivityInfo = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppUtils.removeActivity(activity);
        }
    }
}
