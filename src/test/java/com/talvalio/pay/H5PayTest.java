package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.example.WeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.PayCommands;

/** A page's order (payOrder) paid through WeChat pay or Alipay, and the status check after WeChat pay. */
@RunWith(RobolectricTestRunner.class)
public class H5PayTest extends GatewayTest {

    /** QueryWeiXinOrderStatusTask as the page's screen runs it on return from WeChat: {payStatus, msg}. */
    private static String[] statusCheck(Activity screen, String orderType, String orderId) throws Exception {
        String[] got = new String[2];
        new QueryWeiXinOrderStatusTask(screen, orderType, orderId, (status, msg) -> {
            got[0] = status;
            got[1] = msg;
        }).execute();
        assertTrue(AppHost.waitFor(() -> got[0] != null, 20));
        return got;
    }

    @Test
    public void weChatPaysAPageOrderAndTheStatusCheckSeesItOnceWeChatToldTheServer() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        WeChatApp.install();
        PayCommands pay = PayCommands.of(gateway);

        // a page's payOrder without its order id is refused
        PageOrder blank = PageOrder.ask("orderId", "", "payType", "3");
        assertEquals("901", blank.response.getCode());
        assertEquals("缺少参数: orderId", blank.response.getMsg());

        PageOrder order = PageOrder.ask("orderId", "500001", "payType", "3").pay(main);
        assertEquals("1000", order.response.getCode());
        Map<?, ?> prepay = (Map<?, ?>) order.data().get("paySign");
        Bundle request = WeChatApp.takeRequest(main);
        assertEquals(pay.order("500001").providerRef, request.getString("_wxapi_payreq_prepayid"));
        assertEquals(prepay.get("sign"), request.getString("_wxapi_payreq_sign"));
        assertEquals("1900000109", request.getString("_wxapi_payreq_partnerid"));
        assertNull(order.paid);
        assertEquals("NOTPAY", statusCheck(main, "1", "500001")[0]);

        // WeChat's pay screen ends paid: the result screen passes it on, the page is told
        Activity result = host.start(WeChatApp.payResult(0, request.getString("_wxapi_payreq_prepayid")));
        assertTrue(result.isFinishing());
        assertEquals(Boolean.TRUE, order.paid);
        // WeChat's notice reaches the server: the status check now says paid
        pay.providerPaid("500001");
        String[] status = statusCheck(main, "1", "500001");
        assertEquals("SUCCESS", status[0]);
        assertEquals("订单支付成功", status[1]);
        assertEquals(PayCommands.WXPAY, pay.order("500001").payType);
    }

    @Test
    public void alipayHereAnswersUnpaidUnlessTheTestSaysAlipayPaid() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);

        PageOrder first = PageOrder.ask("orderId", "500003", "payType", "1").pay(main, false);
        String orderString = first.field("paySign");
        assertTrue(orderString, orderString.contains("method=alipay.trade.app.pay"));
        assertTrue(orderString, orderString.contains("%22out_trade_no%22%3A%22500003%22"));
        assertTrue(orderString, orderString.contains("%22total_amount%22%3A%22200.00%22"));
        // the served SDK's own answer: unpaid
        Message sdk = AlipayAnswer.waiting(20000);
        assertTrue(String.valueOf(sdk.obj), String.valueOf(sdk.obj).startsWith("resultStatus={4000}"));
        AppHost.idle();
        assertEquals(Boolean.FALSE, first.paid);
        assertEquals(PayCommands.NOTPAY, pay.order("500003").status);

        // Alipay paid: its answer handed to the app in place of the SDK's
        PageOrder second = PageOrder.ask("orderId", "500003", "payType", "1").pay(main, false);
        AlipayAnswer.answer(AlipayAnswer.waiting(20000),
                "resultStatus={9000};memo={};result={\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"500003\"}}");
        AppHost.idle();
        assertEquals(Boolean.TRUE, second.paid);
        pay.providerPaid("500003");
        assertEquals(PayCommands.SUCCESS, pay.order("500003").status);
        // a paid order gets no second pay sign
        PageOrder again = PageOrder.ask("orderId", "500003", "payType", "1");
        assertEquals("901", again.response.getCode());
        assertEquals("订单已支付", again.response.getMsg());
    }

    @Test
    public void refusedOrdersAndPaymentsThatEndUnpaid() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        String token = host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);
        pay.newOrder("500901", "100002", "1", "另一账号的订单", 5000);

        // the gateway's refusals: the bridge tells the page "3" (or "4" for the token)
        assertEquals("订单不存在", PageOrder.ask("orderId", "500901", "payType", "3").response.getMsg());
        assertEquals("订单类型不符", PageOrder.ask("orderId", "500002", "orderType", "1", "payType", "3").response.getMsg());
        assertEquals("不支持的支付方式", PageOrder.ask("orderId", "500002", "payType", "2").response.getMsg());
        assertEquals("订单金额不为0，不能免支付", PageOrder.ask("orderId", "500002", "payType", "5").response.getMsg());
        gateway.state().expireToken(token);
        assertEquals("4001", PageOrder.ask("orderId", "500002", "payType", "3").response.getCode());
        host.logIn("100001");

        // WeChat not installed: the SDK refuses, the page is told unpaid
        PageOrder noWeChat = PageOrder.ask("orderId", "500002", "payType", "3").pay(main);
        assertEquals(Boolean.FALSE, noWeChat.paid);
        assertTrue(AppHost.toasts().contains("您还没打开微信或是没安装"));

        // the user leaves WeChat's pay screen: unpaid, and the status check says so
        WeChatApp.install();
        PageOrder cancelled = PageOrder.ask("orderId", "500002", "payType", "3").pay(main);
        Bundle request = WeChatApp.takeRequest(main);
        host.start(WeChatApp.payResult(-2, request.getString("_wxapi_payreq_prepayid")));
        assertEquals(Boolean.FALSE, cancelled.paid);
        assertEquals("待支付", statusCheck(main, "2", "500002")[1]);
        // WeChat's notice is only taken for an order handed to a provider, and only once
        pay.providerPaid("500002");
        try {
            pay.providerPaid("500002");
            org.junit.Assert.fail("paid twice");
        } catch (IllegalStateException expected) {
            // 已支付
        }
        String[] unknown = statusCheck(main, "1", "599999");
        assertEquals("6003", unknown[0]);
        assertEquals("订单不存在", unknown[1]);

        // an order of 0.00 needs no payment: zero pay closes it as paid
        PageOrder free = PageOrder.ask("orderId", "500004", "payType", "5").pay(main);
        assertTrue(AppHost.waitFor(() -> free.paid != null, 20));
        assertTrue(free.paid);
        assertEquals(PayCommands.FREE, pay.order("500004").payType);
        assertEquals(PayCommands.SUCCESS, pay.order("500004").status);
    }
}
