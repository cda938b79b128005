package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.view.BindPhoneActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AccountCommands;
import stubs.GatewayState;
import stubs.GatewayStub;

/**
 * QQ sign-in: a QQ user new to the gateway binds a phone (BindPhoneActivity → CreateAccountByThridPartyTask)
 * and is logged in; a cancelled QQ sign-in is told on the screen and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QQLoginTest extends GatewayTest {

    private static final String PHONE = "13400134000";
    private static final String OPEN_ID = "A1B2C3D4E5F60718293A4B5C6D7E8F90";

    @Test
    public void newQQUserBindsAPhoneAndIsLoggedIn() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);

        // QQ answers "cancelled": told on the screen, nothing sent
        host.tap(login.findViewById(R.id.tv_loginByQQ));
        shadowOf(login).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertTrue(AppHost.toasts().contains("QQ授权取消"));
        assertNull(gateway.lastExchange("appgw.service.user.loginByThridParty"));

        // QQ signs its user in (the QQ app's answer and its profile): not known to the gateway yet
        host.tap(login.findViewById(R.id.tv_loginByQQ));
        UserInfo.setNextResponse(new JSONObject().put("nickname", "QQ车主").put("figureurl_qq_2", "http://qq.example/head/100.png"));
        JSONObject qq = new JSONObject().put("access_token", "QQ-ACCESS-1").put("expires_in", "7776000").put("openid", OPEN_ID);
        shadowOf(login).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Constants.KEY_RESPONSE, qq.toString()));
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10));
        BindPhoneActivity bind = (BindPhoneActivity) host.followStarted();
        assertNotNull(bind);
        assertEquals("0", data(gateway.lastExchange("appgw.service.user.loginByThridParty")).get("hasUser"));

        // the phone, its code (the code page counts down), complete
        AccountSteps.type(bind, R.id.et_phone, PHONE);
        host.tap(bind.findViewById(R.id.btn_next));
        assertTrue(AppHost.waitFor(() -> gateway.smsCode(PHONE) != null, 10));
        assertEquals(4, gateway.state().smsCodes.get(PHONE).bizFlag);
        Button getCode = bind.findViewById(R.id.btn_gen_vertify_code);
        assertTrue(bind.findViewById(R.id.ll_input_verify).isShown());
        assertFalse(getCode.isEnabled());
        AccountSteps.type(bind, R.id.et_verify_code, gateway.smsCode(PHONE));
        host.tap(bind.findViewById(R.id.btn_next));
        assertTrue(AppHost.waitFor(bind::isFinishing, 20));
        assertEquals(1001, shadowOf(bind).getResultCode());

        // the gateway made the account from the QQ profile and bound the QQ id to it
        GatewayState.Account account = gateway.state().accountByPhone(PHONE);
        assertEquals("QQ车主", account.nickname);
        assertEquals("http://qq.example/head/100.png", account.headImgUrl);
        assertEquals(account, AccountCommands.of(gateway).boundAccount("qq", OPEN_ID));
        assertEquals(account.accountId, gateway.state().validToken(UserManager.getToken()).accountId);

        // the login screen takes the result and closes; the Mine tab shows the QQ nickname
        host.returnResult(login, 114, bind);
        assertTrue(login.isFinishing());
        assertTrue(UserManager.isLogined());
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "QQ车主".contentEquals(nick.getText()), 10));
    }

    @SuppressWarnings("unchecked")
    private static java.util.Map<String, Object> data(GatewayStub.Exchange e) {
        return (java.util.Map<String, Object>) e.data;
    }
}
