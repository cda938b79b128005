package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.ui.activity.creditcardpay.AddCreditCardActivity;
import com.talvalio.ui.activity.creditcardpay.CreditCardVerifyCodeActivity;
import com.talvalio.ui.activity.creditcardpay.SignedCreditCardListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayStub;
import stubs.PayCommands;

/** J28: credit card pay: signed cards -> add a card (its checks) -> SMS code -> commit. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardPayTest {

    private static GatewayStub gateway;

    @BeforeClass
    public static void before() throws Exception {
        gateway = AppHost.startGateway();
    }

    @AfterClass
    public static void after() {
        gateway.stop();
    }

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
        Activity main = host.reachMain();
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
        assertTrue(AppHost.shownToasts().contains("请输入正确的身份证号"));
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
}
