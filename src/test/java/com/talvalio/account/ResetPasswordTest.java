package com.talvalio.account;

import static org.junit.Assert.assertEquals;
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
import com.talvalio.ui.activity.usergrant.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;

/** Reset a forgotten password with an SMS code; a phone with no account is refused. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends GatewayTest {

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        // a session of the account elsewhere, which the reset ends
        GatewayState.Token elsewhere = gateway.state().issueToken("100001", "another-device", GatewayState.LEVEL_NORMAL);

        LoginActivity login = AccountSteps.openLogin(host, main);
        AccountSteps.type(login, R.id.et_phone, "13600136000");
        host.tap(login.findViewById(R.id.tv_forgot));
        ResetPasswordActivity reset = (ResetPasswordActivity) host.followStarted();
        TextView phone = reset.findViewById(R.id.et_phoneWithCode);
        assertEquals("13600136000", phone.getText().toString());

        // a phone with no account: the gateway refuses (2102) and the screen offers to sign up
        host.tap(reset.findViewById(R.id.btn_gen_vertify_code));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("该手机号还未注册"));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains(reset.getString(R.string.signup)));
        assertNull(gateway.smsCode("13600136000"));
        host.tap(AppHost.dialogView(R.id.btn_confirm));

        // the account's phone: code, new password, confirm
        AccountSteps.type(reset, R.id.et_phoneWithCode, AccountSteps.PHONE);
        host.tap(reset.findViewById(R.id.btn_gen_vertify_code));
        assertTrue(AppHost.waitFor(() -> gateway.smsCode(AccountSteps.PHONE) != null, 10));
        // the password first, the code last: the confirm button is enabled
        AccountSteps.type(reset, R.id.et_passwordWithCode, "newpass99");
        AccountSteps.type(reset, R.id.et_verify_code, gateway.smsCode(AccountSteps.PHONE));
        assertTrue(reset.findViewById(R.id.btn_signup).isEnabled());
        host.tap(reset.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains(reset.getString(R.string.pw_reset_success)));
        host.tap(AppHost.dialogView(R.id.btn_confirm));
        assertTrue(reset.isFinishing());
        assertEquals(1001, shadowOf(reset).getResultCode());

        GatewayState.Account account = gateway.state().accountByPhone(AccountSteps.PHONE);
        assertEquals(MD5Util.MD5("newpass99"), account.password);
        assertNull(gateway.state().validToken(elsewhere.token));
        assertEquals("100001", gateway.state().validToken(UserManager.getToken()).accountId);

        // the login screen takes the result: logged in
        host.returnResult(login, 105, reset);
        assertTrue(login.isFinishing());
        assertTrue(UserManager.isLogined());
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "测试车主".contentEquals(nick.getText()), 10));
    }
}
