package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AccountCommands;

/**
 * Alipay sign-in: the app hands Alipay the request that the gateway signed; an Alipay user bound to an
 * account who agrees is logged in with Alipay's auth code; a code that Alipay never gave is refused on the
 * screen and logs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayLoginTest extends GatewayTest {

    private static final String ALIPAY_USER = "2088102177846875";

    @Test
    public void aBoundAlipayUserWhoAgreesIsLoggedIn() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        AccountCommands accounts = AccountCommands.of(gateway);
        accounts.bind(AccountCommands.PARTY_ALI, ALIPAY_USER, "100001");
        String code = accounts.alipayAuthorize(ALIPAY_USER, "支付宝车主", "http://ali.example/head/1.png");

        // an auth code that Alipay never gave: the gateway refuses it, nobody is logged in
        LoginActivity login = AccountSteps.openLogin(host, main);
        AuthTask.agreeNext(ALIPAY_USER, "0f0f0f0f");
        host.tap(login.findViewById(R.id.tv_loginByAlipay));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("支付宝授权登录失败"), 20));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLogined());

        // the user agrees in Alipay: the request handed to it is the one the gateway signed; logged in
        AuthTask.agreeNext(ALIPAY_USER, code);
        host.tap(login.findViewById(R.id.tv_loginByAlipay));
        assertTrue(AppHost.waitFor(login::isFinishing, 20));
        assertEquals(1002, shadowOf(login).getResultCode());
        assertTrue(accounts.alipaySignInfos.containsValue(AuthTask.requests().get(1)));
        assertEquals("100001", gateway.state().validToken(UserManager.getToken()).accountId);
    }
}
