/*
 * Forwards the launching intent, with its action and extras unchanged, to MainActivity by changing
 * its target class, then finishes so the launch page leaves the back stack.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talvalio.base.BaseActivity;

/**
 * 启动页面，跳入主页面
 */
public class LaunchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public String setPageEventId() {
        return "";
    }
}
