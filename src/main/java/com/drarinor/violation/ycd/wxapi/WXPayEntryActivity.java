/*
 * Receives the result of a WeChat payment. The SDK passes the launching Intent, and any later one
 * through onNewIntent, to handleIntent, which calls back onResp with this activity as handler.
 * onResp records the error code as an App_WxpayCallback event, broadcasts it within this app's own
 * package, and finishes.
 */
package com.drarinor.violation.ycd.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.violation.ycd.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.MainApplication;
import com.talvalio.base.BaseActivity;

/**
 * 微信支付,支付完成后(支付成功/失败/取消)回调到此页面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate, before onNewIntent can use it to dispatch a redelivered Intent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubActivityBeforeOnResume(this , getResources().getString(R.string.activity_wxpayentryactivity));
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that getIntent() reflects the newest redelivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.e("WXPay", "onPayFinish, errCode = " + resp.errCode);

        //统计事件
        MyEvent event = new MyEvent();
        event.setData("rstCode", Integer.valueOf(resp.errCode));
        event.setEventId("App_WxpayCallback");
        EventUtil.sendEvent(event, false);

        //发送支付结果广播
        Intent intent = new Intent();
        // Broadcast for every errCode, not only success. Receivers tell the outcome from
        // errorCodeInt alongside a payTypeStr of "3", and setPackage limits delivery to this app.
        intent.setAction("com.drarinor.action_pay_success");
        intent.setPackage(getPackageName());
        intent.putExtra("payTypeStr", "3");
        intent.putExtra("errorCodeInt", resp.errCode);
        sendBroadcast(intent);

        this.finish();
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_wxPay);
    }

}
