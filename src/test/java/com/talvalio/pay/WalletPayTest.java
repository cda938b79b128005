package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PayCommands;

/** A page's order paid from the wallet (WalletPayManager's dialog). */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest extends GatewayTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPageOrderIsPaidFromTheWallet() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);
        pay.wallets.put("100001", 30000L);

        // the page's payOrder without a pay type is refused
        assertEquals("缺少参数: payType", PageOrder.ask("orderId", "500001", "payType", "").response.getMsg());

        PageOrder order = PageOrder.ask("orderId", "500001", "payType", "7").pay(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("¥200.00", text(dialog, R.id.tv_pay_amount));
        assertEquals("钱包余额：¥300.00", text(dialog, R.id.tv_balance_info));
        host.click(dialog.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.waitFor(() -> order.paid != null, 20));

        assertTrue(order.paid);
        assertFalse(dialog.isShowing());
        assertEquals(10000L, pay.wallet("100001"));
        assertEquals(PayCommands.SUCCESS, pay.order("500001").status);
        assertEquals(PayCommands.WALLET, pay.order("500001").payType);
    }

    @Test
    public void aShortWalletShowsTheRefusalAndClosingTheDialogPaysNothing() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        host.logIn("100001");
        PayCommands pay = PayCommands.of(gateway);
        pay.wallets.put("100001", 10000L);

        // 150.00 from a wallet of 100.00: the gateway refuses, the dialog shows why; confirm then closes it unpaid
        PageOrder order = PageOrder.ask("orderId", "500002", "payType", "7").pay(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("钱包余额：¥100.00", text(dialog, R.id.tv_balance_info));
        host.click(dialog.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.waitFor(() -> dialog.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE, 20));
        assertEquals("钱包余额不足", text(dialog, R.id.tv_error));
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_normal).getVisibility());
        assertEquals(null, order.paid);
        host.click(dialog.findViewById(R.id.btn_confirm));
        assertEquals(Boolean.FALSE, order.paid);
        assertFalse(dialog.isShowing());
        assertEquals(10000L, pay.wallet("100001"));
        assertEquals(PayCommands.NOTPAY, pay.order("500002").status);

        // the dialog closed before paying: unpaid, nothing taken
        PageOrder closed = PageOrder.ask("orderId", "500003", "payType", "7").pay(main);
        Dialog second = ShadowDialog.getLatestDialog();
        host.click(second.findViewById(R.id.ib_close));
        assertEquals(Boolean.FALSE, closed.paid);
        assertFalse(second.isShowing());
        assertEquals(PayCommands.NOTPAY, pay.order("500003").status);
        assertEquals(10000L, pay.wallet("100001"));
    }
}
