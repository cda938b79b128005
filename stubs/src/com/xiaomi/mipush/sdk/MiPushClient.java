// Stand-in for the Xiaomi push SDK's MiPushClient: registration and alias calls are recorded (getters below),
// nothing is sent and no registration id comes back by itself; a test hands PushMessageReceiver the result.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    private static String sAppId;
    private static int sRegisterCount;
    private static final List<String> sAliases = new ArrayList<>();

    public static void registerPush(Context context, String appId, String appKey) {
        synchronized (MiPushClient.class) {
            sAppId = appId;
            sRegisterCount++;
        }
        Logger.log("registerPush appId=" + appId);
    }

    public static void setAlias(Context context, String alias, String category) {
        synchronized (MiPushClient.class) {
            sAliases.remove(alias);
            sAliases.add(alias);
        }
        Logger.log("setAlias alias=" + alias);
    }

    /** 停止推送：注册清空 */
    public static void unregisterPush(Context context) {
        synchronized (MiPushClient.class) {
            sAppId = null;
        }
        Logger.log("unregisterPush");
    }

    /** 已设置的别名（按设置顺序，不重复） */
    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(sAliases);
    }

    // ---- for tests ----

    public static synchronized String getRegisteredAppId() {
        return sAppId;
    }

    public static synchronized int getRegisterCount() {
        return sRegisterCount;
    }

    public static synchronized void reset() {
        sAppId = null;
        sRegisterCount = 0;
        sAliases.clear();
    }
}
