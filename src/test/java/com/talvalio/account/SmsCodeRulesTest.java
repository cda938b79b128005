package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayStub;

/**
 * The SMS code's rules on the login screen: one code per count-down, the button comes back after 60 s;
 * a code older than its life or sent for another purpose (signing up) does not log in; a code logs in once.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeRulesTest extends GatewayTest {

    private static final String PHONE = "13300133000";

    @Test
    public void codesLiveOneCountDownOnePurposeAndOneUse() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);
        host.tap(login.findViewById(R.id.tv_loginWithCode));
        Button getCode = login.findViewById(R.id.btn_gen_vertify_code);
        EditText phone = login.findViewById(R.id.et_phoneWithCode);
        AccountSteps.type(login, R.id.et_phoneWithCode, PHONE);

        // one code per count-down: the button and the phone are locked while it runs
        host.tap(getCode);
        assertTrue(AppHost.waitFor(() -> gateway.smsCode(PHONE) != null && !getCode.isEnabled(), 10));
        String first = gateway.smsCode(PHONE);
        assertEquals(1, sent());
        assertFalse(phone.isEnabled());

        // the code has outlived its five minutes: refused
        gateway.state().smsCodes.get(PHONE).issuedAt -= 6 * 60 * 1000L;
        AccountSteps.type(login, R.id.et_verify_code, first);
        host.tap(login.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("验证码错误或已失效"));
        host.tap(AppHost.dialogView(R.id.btn_confirm));

        // after 60 s the button asks again
        AppHost.pass(60000);
        assertEquals(login.getString(R.string.gen_vertify_code_again), getCode.getText().toString());
        assertTrue(getCode.isEnabled() && phone.isEnabled());

        // a code sent for signing up (as the sign-up screen asks) does not log in
        String signupCode = gateway.issueSmsCode(PHONE, 1);
        AccountSteps.type(login, R.id.et_verify_code, signupCode);
        host.tap(login.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("验证码错误或已失效"));
        assertFalse(UserManager.isLogined());
        host.tap(AppHost.dialogView(R.id.btn_confirm));

        // a fresh login code logs in, once
        host.tap(getCode);
        assertTrue(AppHost.waitFor(() -> sent() == 2 && !signupCode.equals(gateway.smsCode(PHONE)), 10));
        String code = gateway.smsCode(PHONE);
        AccountSteps.type(login, R.id.et_verify_code, code);
        host.tap(login.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(login::isFinishing, 20));
        assertTrue(UserManager.isLogined());
        assertTrue(gateway.state().smsCodes.get(PHONE).used);
        assertFalse(gateway.state().useSmsCode(PHONE, code));
    }

    private static int sent() {
        int n = 0;
        for (GatewayStub.Exchange e : gateway.exchanges()) {
            if ("appgw.service.verifyCode.getSmsVerifyCode".equals(e.command)) {
                n++;
            }
        }
        return n;
    }
}
