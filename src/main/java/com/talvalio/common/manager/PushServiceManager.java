package com.talvalio.common.manager;

import android.content.Context;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送服务开关（小米推送）。开启即重新注册推送，关闭即注销，消息设置和开机广播按用户的推送开关调用。
 */
public class PushServiceManager {
    private static final String TAG = "PushServiceManager";

    /**
     * 开启推送：与应用启动时相同，在主进程注册小米推送，注册结果由 MiPushMessageReceiver 处理。
     */
    public static void startPushService() {
        AppManager.regMsgPush();
    }

    /**
     * 关闭推送：注销小米推送，之后不再收到通知，直到再次开启。
     */
    public static void stopPushService() {
        Context context = MainApplication.getContext();
        if (!AppUtils.isMainProcess(context)) {
            return;
        }
        try {
            MiPushClient.unregisterPush(context);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }
}
