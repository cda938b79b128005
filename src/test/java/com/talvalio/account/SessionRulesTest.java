package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;

import java.util.Arrays;

/**
 * A session across starts: the next start renews the token (account.autoLogin) and stays logged in; a
 * token that timed out in between sends the user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest extends GatewayTest {

    @Test
    public void nextStartRenewsTheTokenOrAsksToLogIn() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        AccountSteps.logIn(host, main, AccountSteps.PHONE, AccountSteps.PASSWORD);
        String first = UserManager.getToken();

        // the next start: a new token for the session, the old one ends, still logged in
        host.endProcess();
        host.launch();
        assertTrue(AppHost.waitFor(() -> !first.equals(UserManager.getToken()), 20));
        assertEquals("1000", gateway.lastExchange("appgw.service.account.autoLogin").code);
        assertNull(gateway.state().validToken(first));
        GatewayState.Token renewed = gateway.state().validToken(UserManager.getToken());
        assertEquals("100001", renewed.accountId);
        assertEquals(GatewayState.LEVEL_NORMAL, renewed.level);
        assertTrue(UserManager.isLogined());
        Activity main2 = host.screens.get(1).get();
        host.tap(main2.findViewById(R.id.vg_tab_mine));
        TextView nick = main2.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "测试车主".contentEquals(nick.getText()), 10));

        // the token times out before the next start: the start goes to the login screen
        gateway.state().expireToken(UserManager.getToken());
        host.endProcess();
        host.launch();
        assertTrue(AppHost.waitFor(() -> host.names().contains("LoginActivity") || asked(host), 20));
        if (!host.names().contains("LoginActivity")) {
            host.followStarted();
        }
        assertEquals(Arrays.asList("LaunchActivity", "MainActivity", "SplashActivity", "LoginActivity"), host.names());
        assertEquals("4001", gateway.lastExchange("appgw.service.account.autoLogin").code);
        assertTrue(AppHost.toasts().contains("token失效"));
    }

    /** Whether a screen has asked for another one that the host has not started yet. */
    private static boolean asked(AppHost host) {
        for (ActivityController<? extends Activity> screen : host.screens) {
            if (shadowOf(screen.get()).peekNextStartedActivity() != null) {
                return true;
            }
        }
        return false;
    }
}
