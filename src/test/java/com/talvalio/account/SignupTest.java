package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.drarinor.applib.utils.crypt.MD5Util;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.activity.usergrant.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;

/** Sign up with an SMS code from the login screen; a malformed phone and a registered one are refused. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends GatewayTest {

    private static final String NEW_PHONE = "13700137000";

    @Test
    public void signupWithAnSmsCodeLogsTheNewUserIn() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);
        host.tap(login.findViewById(R.id.ll_toolbar_right));
        SignupActivity signup = (SignupActivity) host.followStarted();

        // a malformed phone: no code is asked for
        AccountSteps.type(signup, R.id.et_phoneWithCode, "1370013700");
        host.tap(signup.findViewById(R.id.btn_gen_vertify_code));
        assertTrue(AppHost.toasts().contains(signup.getString(R.string.phone_input_error_tip)));
        assertNull(gateway.lastExchange("appgw.service.verifyCode.getSmsVerifyCode"));

        // a registered phone: the gateway refuses (2101) and the screen offers to reset its password
        AccountSteps.type(signup, R.id.et_phoneWithCode, AccountSteps.PHONE);
        host.tap(signup.findViewById(R.id.btn_gen_vertify_code));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("该手机号已注册"));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains(signup.getString(R.string.reset_pwd)));
        assertNull(gateway.smsCode(AccountSteps.PHONE));
        host.tap(AppHost.dialogView(R.id.btn_confirm));

        // a new phone: code, password, sign up
        AccountSteps.type(signup, R.id.et_phoneWithCode, NEW_PHONE);
        host.tap(signup.findViewById(R.id.btn_gen_vertify_code));
        assertTrue(AppHost.waitFor(() -> gateway.smsCode(NEW_PHONE) != null, 10));
        AccountSteps.type(signup, R.id.et_verify_code, gateway.smsCode(NEW_PHONE));
        AccountSteps.type(signup, R.id.et_passwordWithCode, "pass1234");
        host.tap(signup.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(signup::isFinishing, 20));
        assertEquals(1001, shadowOf(signup).getResultCode());

        GatewayState.Account account = gateway.state().accountByPhone(NEW_PHONE);
        assertNotNull(account);
        assertEquals(MD5Util.MD5("pass1234"), account.password);
        assertEquals(account.accountId, gateway.state().validToken(UserManager.getToken()).accountId);
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
        assertTrue(UserManager.isLogined());

        // the login screen takes the result and closes; the Mine tab shows the new user
        host.returnResult(login, 102, signup);
        assertTrue(login.isFinishing());
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "137***37000".contentEquals(nick.getText()), 10));
    }
}
