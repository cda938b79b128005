package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.drarinor.applib.utils.crypt.MD5Util;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.activity.usergrant.ModifyPasswordActivity;
import com.talvalio.ui.activity.usergrant.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Error paths of the account screens: the SMS service down (2103) is told in a dialog and starts no
 * count-down; a token that timed out while changing the password sends the user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorPathsTest extends GatewayTest {

    @Test
    public void smsDownAndTimedOutTokenAreToldAndHandled() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);

        // the SMS service is down: a dialog says so, the button stays ready
        host.tap(login.findViewById(R.id.ll_toolbar_right));
        SignupActivity signup = (SignupActivity) host.followStarted();
        gateway.state().smsDown = true;
        AccountSteps.type(signup, R.id.et_phoneWithCode, "13200132000");
        Button getCode = signup.findViewById(R.id.btn_gen_vertify_code);
        host.tap(getCode);
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("发送验证码失败"));
        assertEquals("2103", gateway.lastExchange("appgw.service.verifyCode.getSmsVerifyCode").code);
        assertTrue(getCode.isEnabled());
        assertEquals(signup.getString(R.string.gen_vertify_code), getCode.getText().toString());
        host.tap(AppHost.dialogView(R.id.btn_confirm));
        gateway.state().smsDown = false;
        host.tap(signup.findViewById(R.id.ll_toolbar_left));
        assertTrue(signup.isFinishing());

        // logged in; the token times out while the password is being changed
        AccountSteps.type(login, R.id.et_phone, AccountSteps.PHONE);
        AccountSteps.type(login, R.id.et_password, AccountSteps.PASSWORD);
        host.tap(login.findViewById(R.id.btn_login));
        assertTrue(AppHost.waitFor(() -> login.isFinishing() && UserManager.isLogined(), 20));
        Activity myInfo = AccountSteps.openMyInfo(host, main);
        host.tap(myInfo.findViewById(R.id.my_info_modify_password));
        ModifyPasswordActivity modify = (ModifyPasswordActivity) host.followStarted();
        AccountSteps.type(modify, R.id.et_old_password, AccountSteps.PASSWORD);
        AccountSteps.type(modify, R.id.et_new_password, "newpass99");
        AccountSteps.type(modify, R.id.et_new_password_re, "newpass99");
        gateway.state().expireToken(UserManager.getToken());
        host.tap(modify.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains(modify.getString(R.string.user_info_time_out)), 10));
        assertEquals("4001", gateway.lastExchange("appgw.service.account.changePassword").code);
        assertTrue(host.followStarted() instanceof LoginActivity);
        assertEquals(MD5Util.MD5(AccountSteps.PASSWORD), gateway.state().account("100001").password);
    }
}
