package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;

/** Log in with phone and password from the Mine tab; a malformed phone and a wrong password are refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GatewayTest {

    @Test
    public void passwordLoginShowsTheUserOnTheMineTab() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);

        // a phone one digit short: refused on the screen, nothing sent
        AccountSteps.type(login, R.id.et_phone, "1380013800");
        AccountSteps.type(login, R.id.et_password, AccountSteps.PASSWORD);
        host.tap(login.findViewById(R.id.btn_login));
        assertTrue(AppHost.toasts().contains(login.getString(R.string.phone_input_error_tip)));
        assertNull(gateway.lastExchange("appgw.service.account.login"));

        // a wrong password: the gateway refuses it and the screen says so
        AccountSteps.type(login, R.id.et_phone, AccountSteps.PHONE);
        AccountSteps.type(login, R.id.et_password, "abc12344");
        host.tap(login.findViewById(R.id.btn_login));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("手机号或密码错误"));
        assertEquals("901", gateway.lastExchange("appgw.service.account.login").code);
        assertFalse(login.isFinishing() || UserManager.isLogined());
        host.tap(AppHost.dialogView(R.id.btn_confirm));

        // the right one: logged in, the screen closes and the Mine tab shows the account's nickname
        AccountSteps.type(login, R.id.et_password, AccountSteps.PASSWORD);
        host.tap(login.findViewById(R.id.btn_login));
        assertTrue(AppHost.waitFor(login::isFinishing, 20));
        assertEquals(1002, shadowOf(login).getResultCode());
        GatewayState.Token token = gateway.state().validToken(UserManager.getToken());
        assertEquals("100001", token.accountId);
        assertEquals(GatewayState.LEVEL_NORMAL, token.level);
        assertEquals("100001", UserManager.getUser().getAccountId());
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "测试车主".contentEquals(nick.getText()), 10));
    }
}
