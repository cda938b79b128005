package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;
import stubs.GatewayStub;

/**
 * The Mine tab checks the token when the user comes to it; a valid one passes, an expired one asks
 * to log in again: "no" leaves a guest with a guest token, "yes" opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenCheckTest extends GatewayTest {

    @Test
    public void expiredTokenOnTheMineTabAsksToLogInAgain() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        AccountSteps.logIn(host, main, AccountSteps.PHONE, AccountSteps.PASSWORD);
        String userToken = UserManager.getToken();
        int checks = checks();

        // a valid token: checked, nothing asked, the token kept
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> checks() > checks, 10));
        assertEquals("1000", gateway.lastExchange("appgw.service.account.checkToken").code);
        assertNull(AppHost.shownDialog());
        assertEquals(userToken, UserManager.getToken());

        // the token times out on the gateway: asked; "no" goes on as a guest
        gateway.state().expireToken(userToken);
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains(main.getString(R.string.login_or_not_after_time_out)));
        host.tap(AppHost.dialogView(R.id.bt_cancel));
        assertTrue(AppHost.waitFor(() -> !UserManager.isLogined(), 10));
        GatewayState.Token guest = gateway.state().validToken(UserManager.getToken());
        assertEquals(GatewayState.LEVEL_GUEST, guest.level);
        assertEquals(gateway.state().devices.values().iterator().next().accountId, guest.accountId);
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> main.getString(R.string.unlogin).contentEquals(nick.getText()), 10));

        // logged in again, timed out again: "yes" opens the login screen
        AccountSteps.logIn(host, main, AccountSteps.PHONE, AccountSteps.PASSWORD);
        gateway.state().expireToken(UserManager.getToken());
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> AppHost.shownDialog() != null, 10));
        host.tap(AppHost.dialogView(R.id.bt_ok));
        assertNull(AppHost.shownDialog());
        assertTrue(host.followStarted() instanceof LoginActivity);
    }

    private static int checks() {
        int n = 0;
        for (GatewayStub.Exchange e : gateway.exchanges()) {
            if ("appgw.service.account.checkToken".equals(e.command)) {
                n++;
            }
        }
        return n;
    }
}
