package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AccountCommands;

/**
 * WeChat and Alipay give no sign-in on a device without their apps (told on the screen, no login
 * sent); a QQ id already bound to an account logs that account straight in, without binding a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends GatewayTest {

    private static final String OPEN_ID = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    @Test
    public void noSignInWithoutTheAppsAndABoundQQIdLogsStraightIn() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);

        // WeChat is not on the device: said so, nothing asked
        host.tap(login.findViewById(R.id.iv_loginByWechat));
        assertTrue(AppHost.toasts().contains("您还没打开微信或是没安装"));

        // Alipay: the gateway hands out the signed request, the SDK (no Alipay app) signs nobody in
        host.tap(login.findViewById(R.id.tv_loginByAlipay));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("支付宝授权登录失败"), 30));
        assertEquals("1000", gateway.lastExchange("appgw.service.user.alipaySignInfo").code);
        assertNull(gateway.lastExchange("appgw.service.user.loginByThridParty"));
        assertFalse(UserManager.isLogined());

        // a QQ id bound to the seed account earlier: QQ signs in, the gateway logs the account in
        AccountCommands.of(gateway).bind("qq", OPEN_ID, "100001");
        host.tap(login.findViewById(R.id.tv_loginByQQ));
        UserInfo.setNextResponse(new JSONObject().put("nickname", "QQ昵称").put("figureurl_qq_2", "http://qq.example/head/7.png"));
        JSONObject qq = new JSONObject().put("access_token", "QQ-ACCESS-7").put("expires_in", "7776000").put("openid", OPEN_ID);
        shadowOf(login).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Constants.KEY_RESPONSE, qq.toString()));
        assertTrue(AppHost.waitFor(login::isFinishing, 20));
        assertEquals(1002, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(UserManager.isLogined());
        assertEquals("100001", UserManager.getUser().getAccountId());
        assertEquals("测试车主", UserManager.getUserName());
        assertEquals("100001", gateway.state().validToken(UserManager.getToken()).accountId);
    }
}
