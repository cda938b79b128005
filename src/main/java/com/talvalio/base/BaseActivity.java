package com.talvalio.base;

import android.os.Bundle;

import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.widget.CxyProgressDialog;

import java.util.UUID;

/**
 * Activity 基础类。页面统计、返回键、权限检查、手势返回和 isRunning 都来自 BaseFragmentActivity，
 * 这里只补充普通页面另外用到的：状态栏钩子、URL 统计用的 eventUUID 和无标题进度框。
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /**
     * 本页面实例的唯一标识，页面内的 URL 持续事件（如 YouzanActivity）用它配对开始和结束。
     */
    protected String eventUUID = UUID.randomUUID().toString();

    private CxyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 父类已把状态栏设成白色，子类在这里改成自己的样式
        setStatusBar();
    }

    /**
     * 状态栏样式钩子，默认沿用父类的白色状态栏。
     */
    protected void setStatusBar() {
    }

    /**
     * 显示无标题、不可取消（cancelable 为 false 时）的进度框；已显示时只更新文字。
     */
    protected void showOrUpdateProgressDialogNoTitle(String message, boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            return;
        }
        progressDialog = ProgressDialogManager.show(this, message, cancelable);
    }

    protected void dismissProgressDialogIfShowing() {
        ProgressDialogManager.closedPdIfExsisted(progressDialog);
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialogIfShowing();
        super.onDestroy();
    }
}
