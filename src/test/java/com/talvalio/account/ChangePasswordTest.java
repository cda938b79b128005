package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.drarinor.applib.utils.crypt.MD5Util;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.ModifyPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;

/** Change the password from My info; a mistyped confirmation and a wrong old password are refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends GatewayTest {

    @Test
    public void passwordIsChangedAndTheSessionGetsANewToken() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        AccountSteps.logIn(host, main, AccountSteps.PHONE, AccountSteps.PASSWORD);
        String oldToken = UserManager.getToken();

        Activity myInfo = AccountSteps.openMyInfo(host, main);
        TextView passwordTip = myInfo.findViewById(R.id.tv_modify_password_tip);
        assertTrue(AppHost.waitFor(() -> "修改".contentEquals(passwordTip.getText()), 10));
        host.tap(myInfo.findViewById(R.id.my_info_modify_password));
        ModifyPasswordActivity modify = (ModifyPasswordActivity) host.followStarted();
        assertTrue(modify.findViewById(R.id.ll_modify_pwd).isShown());

        // the new password typed differently twice: refused on the screen, nothing sent
        AccountSteps.type(modify, R.id.et_old_password, AccountSteps.PASSWORD);
        AccountSteps.type(modify, R.id.et_new_password, "newpass99");
        AccountSteps.type(modify, R.id.et_new_password_re, "newpass98");
        host.tap(modify.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.toasts().contains(modify.getString(R.string.password_new_tip)));
        assertNull(gateway.lastExchange("appgw.service.account.changePassword"));

        // a wrong old password: the gateway refuses it
        AccountSteps.type(modify, R.id.et_old_password, "abc12399");
        AccountSteps.type(modify, R.id.et_new_password_re, "newpass99");
        host.tap(modify.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("原密码错误"), 10));
        assertFalse(modify.isFinishing());

        // the right one: changed; the session goes on with a new token
        AccountSteps.type(modify, R.id.et_old_password, AccountSteps.PASSWORD);
        host.tap(modify.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.waitFor(modify::isFinishing, 20));
        assertTrue(AppHost.toasts().contains(modify.getString(R.string.modify_password_success)));
        assertEquals(MD5Util.MD5("newpass99"), gateway.state().account("100001").password);
        assertNotEquals(oldToken, UserManager.getToken());
        assertNull(gateway.state().validToken(oldToken));
        GatewayState.Token token = gateway.state().validToken(UserManager.getToken());
        assertEquals("100001", token.accountId);
        assertEquals(GatewayState.LEVEL_NORMAL, token.level);
        assertTrue(UserManager.isLogined());
    }
}
