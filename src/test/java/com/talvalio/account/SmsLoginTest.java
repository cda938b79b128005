package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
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

/**
 * Log in with phone and SMS code (a phone new to the gateway gets an account); the code's count-down;
 * a malformed phone and a wrong code are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends GatewayTest {

    private static final String NEW_PHONE = "13900139000";

    @Test
    public void smsCodeLoginMakesAnAccountForANewPhone() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);
        host.tap(login.findViewById(R.id.tv_loginWithCode));
        Button getCode = login.findViewById(R.id.btn_gen_vertify_code);

        // a malformed phone: no code is asked for
        AccountSteps.type(login, R.id.et_phoneWithCode, "23900139000");
        host.tap(getCode);
        assertTrue(AppHost.toasts().contains(login.getString(R.string.phone_input_error_tip)));
        assertNull(gateway.lastExchange("appgw.service.verifyCode.getSmsVerifyCode"));

        // the code is sent (it stays on this machine) and the button counts down
        AccountSteps.type(login, R.id.et_phoneWithCode, NEW_PHONE);
        host.tap(getCode);
        assertTrue(AppHost.waitFor(() -> gateway.smsCode(NEW_PHONE) != null && !getCode.isEnabled(), 10));
        String code = gateway.smsCode(NEW_PHONE);
        assertEquals(3, gateway.state().smsCodes.get(NEW_PHONE).bizFlag);
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("5\\d秒后重新获取"));

        // a wrong code is refused
        AccountSteps.type(login, R.id.et_verify_code, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        host.tap(login.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("验证码错误或已失效"));
        assertFalse(UserManager.isLogined());
        host.tap(AppHost.dialogView(R.id.btn_confirm));

        // the right code: logged in on a new account of that phone, without a password
        AccountSteps.type(login, R.id.et_verify_code, code);
        host.tap(login.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(login::isFinishing, 20));
        GatewayState.Account account = gateway.state().accountByPhone(NEW_PHONE);
        assertNotNull(account);
        assertEquals("", account.password);
        GatewayState.Token token = gateway.state().validToken(UserManager.getToken());
        assertEquals(account.accountId, token.accountId);
        assertEquals(GatewayState.LEVEL_NORMAL, token.level);
        assertEquals("0", UserManager.getUser().getHasPassword());
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "139***39000".contentEquals(nick.getText()), 10));
    }
}
