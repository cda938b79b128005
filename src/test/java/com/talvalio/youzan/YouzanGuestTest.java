package com.talvalio.youzan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.R;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.activity.YouzanActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ChatCommands;

/**
 * Rules: a guest browses the shop with a visitor token; a page that needs the user sends the guest to
 * log in, and the shop signs them in when the login comes back; a login given up closes the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class YouzanGuestTest extends GatewayTest {

    @Test
    public void aGuestGetsAVisitorTokenThenLogsInForTheShopAndAGivenUpLoginClosesIt() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Activity main = host.launchAgain();
        ChatCommands shopState = ChatCommands.of(gateway);

        YouzanManager.enterYouzanPage(main, "https://h5.youzan.com/v2/showcase/homepage?alias=demo");
        YouzanActivity shop = (YouzanActivity) host.start(host.nextStarted());
        YouzanBrowser page = shop.findViewById(R.id.yz_view);

        // a page that can do without the user: a visitor token, bound to no account
        page.requestAuth(false);
        assertTrue(AppHost.waitFor(() -> YouzanBrowser.getLastSynced() != null, 10));
        assertEquals("", shopState.youzanTokens.get(YouzanBrowser.getLastSynced().getAccessToken()));
        assertTrue(shopState.youzanLogins.isEmpty());

        // a page that needs the user: the login screen, given up: the shop page closes
        page.requestAuth(true);
        Intent login = host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(shop).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(shop.isFinishing());
        assertTrue(shopState.youzanLogins.isEmpty());

        // the cart needs the user too: this time the user logs in and comes back, and the shop signs them in
        YouzanManager.enterYouzanPage(main, "https://h5.youzan.com/v2/trade/cart");
        YouzanActivity cart = (YouzanActivity) host.start(host.nextStarted());
        ((YouzanBrowser) cart.findViewById(R.id.yz_view)).requestAuth(true);
        Intent login2 = host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login2.getComponent().getClassName());
        host.logIn("100001");
        shadowOf(cart).receiveResult(login2, 1002, new Intent());
        assertTrue(AppHost.waitFor(() -> shopState.youzanLogins.containsKey("100001")
                && shopState.youzanLogins.get("100001").get("accessToken").equals(YouzanBrowser.getLastSynced().getAccessToken()), 10));
        assertFalse(cart.isFinishing());
    }
}
