package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.example.WeChatApp;
import com.talvalio.ui.activity.ExternalPayActivity;
import com.talvalio.ui.receiver.ExternalAppReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Another app hands the app an order to pay (ExternalAppReceiver's go_to_pay -> ExternalPayActivity). */
@RunWith(RobolectricTestRunner.class)
public class ExternalPayTest extends GatewayTest {

    private static final String ALIPAY_ORDER = "app_id=2021000000000001&biz_content=%7B%22out_trade_no%22%3A%22700001%22"
            + "%2C%22total_amount%22%3A%2288.00%22%2C%22subject%22%3A%22%E4%BF%9D%E9%99%A9%22%7D"
            + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=HMAC-SHA256&version=1.0&sign=c2lnbg%3D%3D";

    /** The other app's broadcast; returns the screen the app's receiver started, or null. */
    private static Intent goToPay(String payOrderJson) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ExternalAppReceiver.ACTION_GO_TO_PAY);
        if (payOrderJson != null) {
            intent.putExtra("payOrderJson", payOrderJson);
        }
        app.sendBroadcast(intent);
        AppHost.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null || started.getComponent() == null ? null : started;
    }

    /** The pay screen started as the system does; what it opens in another app (WeChat) is left for the test. */
    private static Activity opened(AppHost host, Intent intent) {
        ActivityController<ExternalPayActivity> screen = Robolectric.buildActivity(ExternalPayActivity.class, intent).setup();
        host.screens.add(screen);
        return screen.get();
    }

    /** The handler ExternalPayActivity hands to PayManager.payByAlipay for the SDK's answer. */
    private static Handler alipayHandler() throws Exception {
        Field field = ExternalPayActivity.class.getDeclaredField("alipayHandler");
        field.setAccessible(true);
        return (Handler) field.get(null);
    }

    @Test
    public void anotherAppsAlipayOrderIsHandedToAlipay() throws Exception {
        AppHost host = new AppHost(gateway);
        host.startToMain();

        // the other app's broadcast without its order: the app says it is busy and opens nothing
        assertNull(goToPay(""));
        assertTrue(AppHost.toasts().contains("系统繁忙，请稍后再试"));

        Intent intent = goToPay("{\"payType\":\"1\",\"payOrderId\":\"700001\",\"paySign\":\"" + ALIPAY_ORDER
                + "\",\"orderIds\":[{\"id\":\"700001\"}]}");
        assertEquals(ExternalPayActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity screen = host.start(intent);
        AppHost.idle();
        // the served SDK's answer here (resultStatus 4000): unpaid
        assertTrue(AppHost.toasts().contains("支付失败"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void ordersItCannotPayCloseTheScreenAndAlipaysAnswersAreShown() throws Exception {
        AppHost host = new AppHost(gateway);
        host.startToMain();

        // no order id, an unknown pay type: the screen closes without paying
        for (String json : new String[]{"{\"payType\":\"1\",\"paySign\":\"" + ALIPAY_ORDER + "\"}",
                "{\"payType\":\"9\",\"payOrderId\":\"700002\",\"paySign\":\"x\"}"}) {
            int shown = AppHost.toasts().size();
            Activity screen = host.start(goToPay(json));
            assertTrue(screen.isFinishing());
            java.util.List<String> toasts = AppHost.toasts();
            assertFalse(toasts.subList(shown, toasts.size()).contains("支付失败"));
        }

        // Alipay's answers handed to the app: cancelled is shown as such, paid shows no failure
        String json = "{\"payType\":\"1\",\"payOrderId\":\"700003\",\"paySign\":\"" + ALIPAY_ORDER + "\"}";
        host.start(goToPay(json));
        int shown = AppHost.toasts().size();
        AlipayAnswer.handTo(alipayHandler(), "resultStatus={6001};memo={用户中途取消};result={}");
        AppHost.idle();
        assertEquals("支付已取消", AppHost.toasts().get(shown));
        AlipayAnswer.handTo(alipayHandler(), "resultStatus={9000};memo={};result={\"out_trade_no\":\"700003\"}");
        AppHost.idle();
        assertEquals(shown + 1, AppHost.toasts().size());

        // WeChat pay: the prepay parameters are handed to WeChat
        WeChatApp.install();
        Activity weChat = opened(host, goToPay("{\"payType\":\"3\",\"payOrderId\":\"700004\",\"paySign\":{\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx700004\",\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\","
                + "\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}}"));
        Bundle request = WeChatApp.takeRequest(weChat);
        assertEquals("wx700004", request.getString("_wxapi_payreq_prepayid"));
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", request.getString("_wxapi_payreq_sign"));
    }
}
