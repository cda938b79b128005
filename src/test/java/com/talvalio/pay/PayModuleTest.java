package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.drarinor.paymodule.view.PayActivity;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.example.WeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.PayCommands;

/** The pay module's PayActivity (SwiftPass Alipay) with its PayListener, and the WeChat pay result screen. */
@RunWith(RobolectricTestRunner.class)
public class PayModuleTest extends GatewayTest {

    /** The Alipay app on the device (PayActivity asks for it before the SwiftPass plugin's Alipay pay). */
    private static void installAlipay() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The pay module's screen that the page's screen started for its result, started as the system does. */
    private static Activity payScreen(AppHost host, Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(PayActivity.REQUEST_CODE_PAY, started.requestCode);
        return host.start(started.intent);
    }

    /** The SwiftPass plugin's pay screen ends: its result to PayActivity ("success" when paid, null: none). */
    private static void pluginResult(Activity payActivity, String resultCode) {
        Intent data = resultCode == null ? null : new Intent().putExtra("resultCode", resultCode);
        shadowOf(payActivity).callOnActivityResult(PayPlugin.REQUEST_CODE, Activity.RESULT_OK, data);
        AppHost.idle();
    }

    @Test
    public void aPageOrderIsPaidThroughTheSwiftPassPlugin() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        installAlipay();
        PayCommands pay = PayCommands.of(gateway);

        // a pay sign that came back empty: the pay module refuses it and tells the page unpaid
        PageOrder blank = PageOrder.ask("orderId", "500001", "payType", "6");
        blank.data().put("paySign", "");
        blank.pay(main);
        Activity refused = payScreen(host, main);
        assertTrue(refused.isFinishing());
        assertEquals(PayActivity.RESULT_CODE_PAY_ERROR, shadowOf(refused).getResultCode());
        assertEquals("网络异常，请稍后再试", shadowOf(refused).getResultIntent().getStringExtra("errorMsg"));
        assertEquals(Boolean.FALSE, blank.paid);

        PageOrder order = PageOrder.ask("orderId", "500001", "payType", "6").pay(main);
        Activity payActivity = payScreen(host, main);
        assertEquals(order.field("paySign"), PayPlugin.getLastRequest().getTokenId());
        assertEquals(pay.order("500001").providerRef, PayPlugin.getLastRequest().getTokenId());
        assertEquals(MainApplication.PAY_NEW_ZFB_WAP, PayPlugin.getLastRequest().getTradeType());
        assertFalse(payActivity.isFinishing());
        assertNull(order.paid);

        pluginResult(payActivity, "success");
        assertTrue(payActivity.isFinishing());
        assertEquals(PayActivity.RESULT_CODE_PAY_OK, shadowOf(payActivity).getResultCode());
        assertEquals(Boolean.TRUE, order.paid);
        // SwiftPass's notice to the server
        pay.providerPaid("500001");
        assertEquals(PayCommands.SWITFPASS_ALI, pay.order("500001").payType);
        assertEquals(PayCommands.SUCCESS, pay.order("500001").status);
    }

    @Test
    public void thePayModuleFailsWithoutAlipayOrWithoutThePluginsSuccess() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");

        // no Alipay app: the plugin is never called
        PayPlugin.unifiedH5Pay(null, null);
        PageOrder noAlipay = PageOrder.ask("orderId", "500002", "payType", "6").pay(main);
        Activity first = payScreen(host, main);
        assertTrue(first.isFinishing());
        assertEquals("未安装支付宝客户端，请先安装", shadowOf(first).getResultIntent().getStringExtra("errorMsg"));
        assertNull(PayPlugin.getLastRequest());
        assertEquals(Boolean.FALSE, noAlipay.paid);

        installAlipay();
        // the plugin's screen left without a result, or with a result other than success: not paid
        for (String word : new String[]{null, "fail"}) {
            PageOrder order = PageOrder.ask("orderId", "500002", "payType", "6").pay(main);
            Activity payActivity = payScreen(host, main);
            pluginResult(payActivity, word);
            assertTrue(payActivity.isFinishing());
            assertEquals(PayActivity.RESULT_CODE_PAY_ERROR, shadowOf(payActivity).getResultCode());
            assertEquals("未支付", shadowOf(payActivity).getResultIntent().getStringExtra("errorMsg"));
            assertEquals(Boolean.FALSE, order.paid);
        }
        assertEquals(PayCommands.NOTPAY, PayCommands.of(gateway).order("500002").status);
    }

    @Test
    public void theWeChatResultScreenPassesWeChatsResultOn() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        WeChatApp.install();

        // WeChat's pay failed (-1): the page is told unpaid, and the app broadcasts the code
        PageOrder failed = PageOrder.ask("orderId", "500003", "payType", "3").pay(main);
        String prepayId = WeChatApp.takeRequest(main).getString("_wxapi_payreq_prepayid");
        Activity screen = host.start(WeChatApp.payResult(-1, prepayId));
        assertTrue(screen.isFinishing());
        assertEquals(Boolean.FALSE, failed.paid);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.drarinor.action_pay_success", last.getAction());
        assertEquals("3", last.getStringExtra("payTypeStr"));
        assertEquals(-1, last.getIntExtra("errorCodeInt", 0));

        // a result whose check sum does not match what WeChat signs is not taken: nothing passed on
        PageOrder order = PageOrder.ask("orderId", "500003", "payType", "3").pay(main);
        prepayId = WeChatApp.takeRequest(main).getString("_wxapi_payreq_prepayid");
        Intent forged = WeChatApp.payResult(0, prepayId);
        forged.putExtra("_mmessage_checksum", new byte[16]);
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        host.start(forged);
        assertNull(order.paid);
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // WeChat's own result then is
        host.start(WeChatApp.payResult(0, prepayId));
        assertEquals(Boolean.TRUE, order.paid);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(sent).getIntExtra("errorCodeInt", -9));
    }
}
