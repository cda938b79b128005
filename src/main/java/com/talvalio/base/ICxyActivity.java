package com.talvalio.base;

import android.view.KeyEvent;

import com.talvalio.model.OnPermissionCheckCallback;

/**
 * Contract the base activities keep: page statistics id, back-key handling and runtime permission
 * checks through one callback.
 */
public interface ICxyActivity {

    /**
     * 获取当前页面事件ID
     *
     * @return
     */
    public String getCurPageEventId();

    /**
     * 返回键事件
     *
     * @param event
     * @return
     */
    public boolean keyBackEvent(KeyEvent event);

    /**
     * 设置页面事件ID
     *
     * @return
     */
    public String setPageEventId();

    /**
     * 检查权限
     *
     * @param callback    回调
     * @param permissions 需检查权限
     */
    public void checkPermission(OnPermissionCheckCallback callback, String... permissions);
}
