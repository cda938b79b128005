package com.talvalio.model;

/**
 * 运行时权限申请的结果回调 (ICxyActivity.checkPermission).
 */
public interface OnPermissionCheckCallback {

    /**
     * @param isGranted    是否全部授予
     * @param permissions  申请的权限
     * @param grantResults 各权限的结果, 与 permissions 一一对应
     */
    void onFinish(boolean isGranted, String[] permissions, int[] grantResults);
}
