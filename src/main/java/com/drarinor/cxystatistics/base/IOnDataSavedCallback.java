/*
 * Notifies the caller that statistics data logs have finished saving.
 */
package com.drarinor.cxystatistics.base;

/**
 * 数据日志保存完成后的回调
 */
public interface IOnDataSavedCallback {
    void onSaved();
}
