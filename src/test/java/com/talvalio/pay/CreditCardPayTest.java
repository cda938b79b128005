package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.activity.creditcardpay.AddCreditCardActivity;
import com.talvalio.ui.activity.creditcardpay.CreditCardVerifyCodeActivity;
import com.talvalio.ui.activity.creditcardpay.SignedCreditCardListActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.web.Page;
import com.talvalio.web.RecordingWebView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.PayCommands;
import stubs.WebCommands;

/** Credit card pay: signed cards -> add a card (its checks) -> SMS code -> commit; the page hears how it ended. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CreditCardPayTest extends GatewayTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A user types the text into the field: it gets focus, then one character at a time, as the keyboard sends them. */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText("");
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    @Test
    public void aNewCardIsAddedSignedAndPaysThePageOrder() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);

        // the page's order to pay by credit card: the signed cards, and the row to add one
        PageOrder.ask("orderId", "500001", "payType", "4").pay(main);
        Activity list = host.start(host.nextStarted());
        assertTrue(list instanceof SignedCreditCardListActivity);
        assertEquals("**** **** **** 5678", text(list, R.id.tv_card_no));

        host.tap(AppHost.findShown(list.getWindow().getDecorView(), R.id.tv_add_card));
        Activity add = host.start(host.nextStarted());
        assertTrue(add instanceof AddCreditCardActivity);
        type(add, R.id.et_card_no, "6222530087654321");
        type(add, R.id.et_card_owner, "测试车主");
        type(add, R.id.et_id_card_no, "110105194912310021");
        type(add, R.id.et_expiry_date, "1230");
        type(add, R.id.et_cvv2, "123");
        type(add, R.id.et_tel, "13800138000");
        ((CheckBox) add.findViewById(R.id.cb_agree)).setChecked(true);
        assertEquals("6222 5300 8765 4321", text(add, R.id.et_card_no));
        assertEquals("12/30", text(add, R.id.et_expiry_date));
        // the ID number's check digit is wrong: the screen says so and stays
        host.tap(add.findViewById(R.id.btn_next));
        assertTrue(AppHost.toasts().contains("请输入正确的身份证号"));
        assertTrue(add.findViewById(R.id.et_id_card_no).hasFocus());
        assertEquals(null, host.nextStarted());

        type(add, R.id.et_id_card_no, "11010519491231002x");
        host.tap(add.findViewById(R.id.btn_next));
        Activity verify = host.start(host.nextStarted());
        assertTrue(verify instanceof CreditCardVerifyCodeActivity);
        assertEquals("支付金额：￥200", text(verify, R.id.tv_amount));
        assertEquals("验证码已发送至手机 138****8000", text(verify, R.id.tv_verify_tip));
        assertFalse(verify.findViewById(R.id.btn_gen_vertify_code).isEnabled());

        type(verify, R.id.et_verify_code, pay.bankSmsCode("13800138000"));
        host.tap(verify.findViewById(R.id.btn_commit));
        assertEquals("支付成功", text(verify, R.id.btn_commit));
        AppHost.pass(2000);
        assertTrue(verify.isFinishing());
        // the result goes back down the screens: each closes with it
        assertEquals(1008, shadowOf(verify).getResultCode());
        host.returnResult(add, 118, verify);
        assertTrue(add.isFinishing());
        host.returnResult(list, 117, add);
        assertTrue(list.isFinishing());
        assertEquals(1008, shadowOf(list).getResultCode());

        // the gateway: the new card signed, the order paid by it
        PayCommands.Card card = pay.cardsOf("100001").get(1);
        assertEquals("6222530087654321", card.cardNo);
        assertEquals("3012", card.expiryDate);
        assertEquals("11010519491231002X", card.idCardNo);
        assertTrue(card.signed);
        assertEquals(PayCommands.SUCCESS, pay.order("500001").status);
        assertEquals(PayCommands.BOCOM, pay.order("500001").payType);
        assertEquals(card.cardId, pay.trades.get("500001").cardId);
    }

    @Test
    public void thePageHearsTheCardPayNotPaidThenPaid() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        BaseWebViewManager.enter(main, WebCommands.of(gateway).pageUrl("page.html?name=order"));
        Activity screen = host.start(host.nextStarted());
        Page page = Page.of(screen);
        PayCommands pay = PayCommands.of(gateway);
        pay.newOrder("500960", "100001", "1", "违章代缴", 8800);

        // the user leaves the card list: the page hears "not paid"
        assertNull(page.call("payOrder", Page.obj("orderId", "500960", "payType", "4")));
        Intent request = host.nextStarted();
        Activity list = host.start(request);
        list.onBackPressed();
        host.returnResult(list, request, screen);
        assertEquals("2", Page.data(page.lastAnswer(2)).get("tradeStatus"));

        // the signed card pays: the list closes with 1008, the page hears "paid"
        assertNull(page.call("payOrder", Page.obj("orderId", "500960", "payType", "4")));
        request = host.nextStarted();
        list = host.start(request);
        host.tap(row(list, "**** **** **** 5678"));
        Activity verify = host.start(host.nextStarted());
        type(verify, R.id.et_verify_code, pay.bankSmsCode("13800138000"));
        host.tap(verify.findViewById(R.id.btn_commit));
        AppHost.pass(2000);
        host.returnResult(list, 120, verify);
        host.returnResult(list, request, screen);
        Map<?, ?> paid = Page.data(page.lastAnswer(2));
        assertEquals("1", paid.get("tradeStatus"));
        assertEquals("500960", paid.get("orderNo"));
        assertEquals(PayCommands.SUCCESS, pay.order("500960").status);
    }

    /** The page's order to pay by credit card, then the signed card with this number tapped in the list: the code screen. */
    private static Activity payWithSignedCard(AppHost host, Activity main, String orderId, String cardTail) throws Exception {
        PageOrder.ask("orderId", orderId, "payType", "4").pay(main);
        Activity list = host.start(host.nextStarted());
        host.tap(row(list, "**** **** **** " + cardTail));
        Activity verify = host.start(host.nextStarted());
        assertEquals(CreditCardVerifyCodeActivity.ACTION_FOR_PAY, verify.getIntent().getAction());
        return verify;
    }

    /** The row of the list that shows this text (its clickable parent). */
    private static View row(Activity list, String shown) {
        View v = find(list.getWindow().getDecorView(), shown);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View root, String shown) {
        if (root instanceof TextView && shown.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSignedCardPaysOnlyWithTheRightCode() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);

        Activity verify = payWithSignedCard(host, main, "500002", "5678");
        assertEquals("支付金额：￥150", text(verify, R.id.tv_amount));
        String code = pay.bankSmsCode("13800138000");
        // a code of the wrong length is not sent
        type(verify, R.id.et_verify_code, "1234");
        host.tap(verify.findViewById(R.id.btn_commit));
        assertTrue(AppHost.toasts().contains("请输入正确的验证码"));
        // a wrong code: the bank refuses, the screen offers to pay again
        type(verify, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        host.tap(verify.findViewById(R.id.btn_commit));
        assertTrue(AppHost.toasts().contains("短信验证码错误"));
        assertEquals("重新支付", text(verify, R.id.btn_commit));
        assertTrue(verify.findViewById(R.id.et_verify_code).isEnabled());
        assertEquals(PayCommands.NOTPAY, pay.order("500002").status);

        type(verify, R.id.et_verify_code, code);
        host.tap(verify.findViewById(R.id.btn_commit));
        assertEquals("支付成功", text(verify, R.id.btn_commit));
        AppHost.pass(2000);
        assertEquals(1008, shadowOf(verify).getResultCode());
        assertEquals(PayCommands.SUCCESS, pay.order("500002").status);
        assertEquals("600001", pay.trades.get("500002").cardId);
        // the code is used up: the same code does not pay another time
        assertTrue(pay.bankCodes.values().stream().filter(c -> c.code.equals(code)).allMatch(c -> c.used));
    }

    @Test
    public void aSlowBankIsAskedAgainAndACardIsRemovedFromTheList() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);

        // the bank does not answer the commit in time: the screen waits 40 s and asks for the trade at 10 s left
        pay.bankSlow = true;
        Activity verify = payWithSignedCard(host, main, "500003", "5678");
        type(verify, R.id.et_verify_code, pay.bankSmsCode("13800138000"));
        host.tap(verify.findViewById(R.id.btn_commit));
        assertTrue(AppHost.toasts().contains("网络超时"));
        assertTrue(text(verify, R.id.btn_commit), text(verify, R.id.btn_commit).startsWith("支付中("));
        assertEquals(PayCommands.TRADE_PROCESSING, pay.trades.get("500003").status);
        AppHost.pass(32000);
        assertEquals(PayCommands.TRADE_SUCCESS, pay.trades.get("500003").status);
        assertEquals("支付成功", text(verify, R.id.btn_commit));
        AppHost.pass(2000);
        assertEquals(1008, shadowOf(verify).getResultCode());
        assertEquals(PayCommands.SUCCESS, pay.order("500003").status);
        pay.bankSlow = false;

        // a second signed card, removed from the list by its swipe menu
        PayCommands.Card other = new PayCommands.Card();
        other.cardId = "600099";
        other.accountId = "100001";
        other.cardNo = "6222530011119999";
        other.phone = "13800138000";
        other.signed = true;
        pay.cards.put(other.cardId, other);
        pay.newOrder("500950", "100001", "1", "违章代缴", 8800);
        PageOrder.ask("orderId", "500950", "payType", "4").pay(main);
        Activity list = host.start(host.nextStarted());
        assertTrue(find(list.getWindow().getDecorView(), "**** **** **** 9999") != null);
        View menuItem = deleteItemOf(swipeLeft(find(list.getWindow().getDecorView(), "**** **** **** 9999")));
        host.tap(menuItem);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该信用卡？", ((TextView) confirm.findViewById(com.drarinor.applib.R.id.tv_msg)).getText().toString());
        host.tap(confirm.findViewById(com.drarinor.applib.R.id.btn_confirm));
        assertFalse(pay.cards.containsKey("600099"));
        assertTrue(find(list.getWindow().getDecorView(), "**** **** **** 9999") == null);
        assertTrue(find(list.getWindow().getDecorView(), "**** **** **** 5678") != null);
    }

    @Test
    public void aTradeCancelledInTheTimeoutDialogIsCancelledAtTheBank() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);
        pay.newOrder("500970", "100001", "1", "违章代缴", 8800);

        // the bank does not answer the commit; the user goes back and cancels the trade in the dialog
        pay.bankSlow = true;
        Activity verify = payWithSignedCard(host, main, "500970", "5678");
        type(verify, R.id.et_verify_code, pay.bankSmsCode("13800138000"));
        host.tap(verify.findViewById(R.id.btn_commit));
        pay.bankSlow = false;
        assertEquals(PayCommands.TRADE_PROCESSING, pay.trades.get("500970").status);
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.tap(ShadowDialog.getLatestDialog().findViewById(com.drarinor.applib.R.id.btn_cancel));
        AppHost.pass(2000);
        assertTrue(verify.isFinishing());
        assertEquals(1010, shadowOf(verify).getResultCode());
        assertEquals(PayCommands.TRADE_CANCELLED, pay.trades.get("500970").status);
    }

    /** A user's swipe to the left on the row that shows this view: its swipe menu opens. Returns the row. */
    private static SwipeMenuLayout swipeLeft(View shown) {
        View row = shown;
        while (!(row instanceof SwipeMenuLayout)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            AppHost.pass(16);
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x - 400, y, 0));
        AppHost.idle();
        assertTrue(((SwipeMenuLayout) row).isRightMenuOpen());
        return (SwipeMenuLayout) row;
    }

    /** The delete item of the open swipe menu of this row. */
    private static View deleteItemOf(SwipeMenuLayout row) {
        View item = find(row, "删除");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        return item;
    }
}
