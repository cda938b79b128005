/*
 * Receives the responses the WeChat SDK returns to this app, routes them by kind, then finishes.
 * Login responses are posted as an App_WechatLoginBack event, a cancelled share is ignored, a
 * mini-program return only reads extMsg, and anything else goes to the parent WXCallbackActivity.
 */
package com.drarinor.violation.ycd.wxapi;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            LogUtils.e("WXPay", "WXEntryActivity:BaseResp->" + baseResp.toString() + "resp.errCode" + baseResp.errCode);
        }

        // 19: 从小程序返回
        if (baseResp != null && baseResp.getType() == 19) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = ((WXLaunchMiniProgram.Resp) baseResp);
            String extraData = launchMiniProgramResp.extMsg;
        } else if (baseResp != null && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            MyEvent event = new MyEvent("App_WechatLoginBack").setData("resp", resp);
            EventUtil.sendEvent(event, false);
            // The event goes out whatever the state; only a state other than cxy_wx_login also
            // reaches the parent handler, through the exception guard.
            if (!"cxy_wx_login".equals(resp.state)) {
                onHandlerException(baseResp);
            }
        } else if (baseResp != null && baseResp instanceof SendMessageToWX.Resp && baseResp.errCode == -2) {
            //分享被取消(错误码-2)时不做处理
        } else {
            super.onResp(baseResp);
        }

        // Reached after every branch; the check skips a second finish when onHandlerException has
        // already closed the activity.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 防止抛异常
     */
    private void onHandlerException(BaseResp baseResp) {
        try {
            super.onResp(baseResp);
        } catch (Exception e) {
            if(!isFinishing()) {
                ToastUtil.toastShort(this, "返回异常");
                finish();
            }
        }
    }
}
