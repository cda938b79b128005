package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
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

/**
 * A user who came in by SMS code has no password and sets one with a code (SetNewUserPwdPresenter);
 * a mistyped confirmation is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest extends GatewayTest {

    private static final String NEW_PHONE = "13500135000";

    @Test
    public void newUserSetsAPasswordWithAnSmsCode() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        AccountSteps.logInWithCode(host, main, gateway, NEW_PHONE);
        String accountId = UserManager.getUser().getAccountId();
        assertEquals("", gateway.state().account(accountId).password);

        Activity myInfo = AccountSteps.openMyInfo(host, main);
        TextView passwordTip = myInfo.findViewById(R.id.tv_modify_password_tip);
        assertTrue(AppHost.waitFor(() -> "设置".contentEquals(passwordTip.getText()), 10));
        host.tap(myInfo.findViewById(R.id.my_info_modify_password));
        ModifyPasswordActivity set = (ModifyPasswordActivity) host.followStarted();
        assertTrue(set.findViewById(R.id.ll_new_user_set_pwd).isShown());
        TextView phone = set.findViewById(R.id.et_phoneWithCode);
        assertEquals(NEW_PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());

        // the code for setting a password
        Button getCode = set.findViewById(R.id.btn_gen_vertify_code);
        host.tap(getCode);
        assertTrue(AppHost.waitFor(() -> gateway.state().smsCodes.get(NEW_PHONE).bizFlag == 5 && !getCode.isEnabled(), 10));
        assertTrue(AppHost.toasts().contains("短信已发送，请注意查收"));
        String code = gateway.smsCode(NEW_PHONE);

        // the password typed differently twice: refused on the screen, nothing sent
        AccountSteps.type(set, R.id.et_verify_code, code);
        AccountSteps.type(set, R.id.et_new_user_new_pwd, "mypass77");
        AccountSteps.type(set, R.id.et_new_user_password_re, "mypass78");
        host.tap(set.findViewById(R.id.btn_set));
        assertTrue(AppHost.toasts().contains(set.getString(R.string.password_new_tip)));
        assertNull(gateway.lastExchange("appgw.service.user.setPasswordByVerifyCode"));

        // typed the same: set; My info now offers to change it
        AccountSteps.type(set, R.id.et_new_user_password_re, "mypass77");
        host.tap(set.findViewById(R.id.btn_set));
        assertTrue(AppHost.waitFor(set::isFinishing, 20));
        assertTrue(AppHost.toasts().contains(set.getString(R.string.set_password_success)));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(MD5Util.MD5("mypass77"), gateway.state().account(accountId).password);
        assertEquals("1", UserManager.getUser().getHasPassword());
        host.returnResult(myInfo, 115, set);
        assertEquals("修改", passwordTip.getText().toString());
    }
}
