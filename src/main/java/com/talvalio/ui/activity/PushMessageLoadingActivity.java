/*
 * Shows a loading view while the app makes sure it is initialised, then routes a push message and
 * closes. AppManager reports back through a callback: either no init was needed, or activation or
 * a token update finished. Both paths lead to handleDetailMessageRsp. That method only acts when
 * msgType is "im_msg". It opens the chat with the non-empty "toChatUser" extra, or shows a toast
 * when there is none. Every path ends with finish.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.AppManager;
import com.talvalio.ui.receiver.PushReceiverManager;

/**
 * 此页面用来加载一个loading页面，然后执行相应的跳转逻辑。
 * 此界面目前只用来跳转推送消息相关界面。其他跳转没有使用。
 * 目前只实现Im跳转逻辑。
 *
 */
public class PushMessageLoadingActivity extends BaseActivity implements View.OnClickListener {
    private View vEmpty;
    private LinearLayout llLoading;// loading动画，提示用户信息正在加载中

    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.activity_loading_push_message);
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_push_message_loading);

        ((TextView)findViewById(R.id.tv_title)).setText(title);

        // Kept so the anonymous callbacks can reach the activity as a Context.
        mContext = this;

        findviews();
        showLoading();

        // Started after showLoading so the spinner is visible while initialisation runs.
        initApp();
    }

    private void findviews() {
        vEmpty = findViewById(R.id.view_empty);
        llLoading = (LinearLayout)findViewById(R.id.ll_loading);
    }

    private void showLoading() {
        vEmpty.setVisibility(View.GONE);

        llLoading.setVisibility(View.VISIBLE);
    }

    private void initApp(){
        AppManager.initAppIfNeed(this,  new AppManager.OnAppInitCallback() {
            // 不用初始化
            @Override
            public void onNoNeedInit() {
                super.onNoNeedInit();
                handleDetailMessageRsp();
            }

            @Override
            public void onInitSyncFinish() { }

            // 初始化一次
            @Override
            public void onActivateOrTokenUpdateFinish(boolean isSuccess,String failureToastTips) {
                super.onActivateOrTokenUpdateFinish(isSuccess,failureToastTips);
                // A failed activation or token update only shows its toast; routing still goes
                // ahead.
                if (!isSuccess) {
                    ToastUtil.toastFree(failureToastTips);
                }
                handleDetailMessageRsp();
            }
        });
    }

    private void handleDetailMessageRsp() {
        Intent intent = getIntent();

        if (intent.hasExtra("msgType")
                && "im_msg".equals(intent.getStringExtra("msgType"))) {

            // Stays false when the extra is missing or empty, which leads to the "no conversation"
            // toast.
            boolean flag = false;
            if (intent.hasExtra("toChatUser")) {
                String toUser = intent.getStringExtra("toChatUser");
                if (!TextUtils.isEmpty(toUser)) {
                    PushReceiverManager.handleImPushMessage(mContext,toUser);
                    flag = true;
                }
            }

            if (!flag) {
                ToastUtil.toastLong(mContext,mContext.getString(R.string.activity_loading_push_message_no_conversations));
            }
        }

        // Reached for every message type, including ones other than "im_msg", which are simply
        // closed.
        finish();
    }

    private void handleDetailMessageRspOnLoginFinish() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toolbar back button; closing here leaves the init callback to run and call finish
            // again.
            case R.id.ll_toolbar_left:
                finish();
                break;
        }
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_pushLoading);
    }
}
