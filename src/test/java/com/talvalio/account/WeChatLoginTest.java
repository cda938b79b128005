package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.example.WeChatApp;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.tencent.view.BindPhoneActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.WeChatSignInStub;

/**
 * WeChat sign-in: WeChat's answer reaches WXEntryActivity, the app trades its code for a token and the
 * user's profile at WeChat's server, and a WeChat user new to the gateway is asked to bind a phone with that
 * profile (the binding itself: QQLoginTest); a cancelled sign-in and a code WeChat never gave are told on the
 * screen and log nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends GatewayTest {

    private static final String UNION_ID = "oUnion_7Hc2xQ9";
    private static WeChatSignInStub weChat;

    @BeforeClass
    public static void before() throws Exception {
        weChat = new WeChatSignInStub().start();
    }

    @AfterClass
    public static void after() {
        weChat.stop();
    }

    @Test
    public void newWeChatUserIsAskedToBindAPhone() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        LoginActivity login = AccountSteps.openLogin(host, main);
        WeChatApp.install();

        // the user cancels in WeChat
        String state = askWeChat(host, login);
        host.start(WeChatApp.authResult(-2, null, state));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("微信授权取消"), 10));

        // WeChat's answer with a code that its server never gave
        host.start(WeChatApp.authResult(0, "0a1b2c", askWeChat(host, login)));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("微信授权登录失败"), 20));
        assertNull(gateway.lastExchange("appgw.service.user.loginByThridParty"));

        // the WeChat user agrees: not known to the gateway, so the phone is bound
        String code = weChat.authorize(UNION_ID, "oOpen_5Rk1", "微信车主", "http://wx.example/head/1.png");
        Activity shown = host.start(WeChatApp.authResult(0, code, askWeChat(host, login)));
        // the screen that the login screen asks for once WeChat's server answered (host.start follows it when it came at once)
        assertTrue(AppHost.waitFor(() -> shown instanceof BindPhoneActivity || shadowOf(login).peekNextStartedActivity() != null, 20));
        BindPhoneActivity bind = (BindPhoneActivity) (shown instanceof BindPhoneActivity ? shown : host.followStarted());
        ThirdUser wxUser = (ThirdUser) bind.getIntent().getSerializableExtra(LoginActivity.USER_INFO);
        assertEquals(UNION_ID, wxUser.getThirdId());
        assertEquals("微信车主", wxUser.getNikeName());
    }

    /** Taps "WeChat" on the login screen: returns the state of the sign-in request that WeChat was handed. */
    private static String askWeChat(AppHost host, LoginActivity login) throws Exception {
        host.tap(login.findViewById(R.id.iv_loginByWechat));
        Bundle request = WeChatApp.takeRequest(login);
        assertEquals("snsapi_userinfo", request.getString("_wxapi_sendauth_req_scope"));
        return request.getString("_wxapi_sendauth_req_state");
    }
}
