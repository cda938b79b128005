package com.hyphenate.cxyycdchatui.runtimepermissions;

/**
 * 聊天模块的运行时权限管理：页面收到系统授权结果后调用 notifyPermissionsChange。
 * 聊天模块不另行申请权限，没有等待结果的请求。
 */
public class PermissionsManager {

    private static PermissionsManager instance;

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * 页面 onRequestPermissionsResult 收到的结果转到这里；没有等待这些权限的请求，不做处理。
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
    }
}
