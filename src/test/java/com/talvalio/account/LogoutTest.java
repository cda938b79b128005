package com.talvalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayState;

/** Log out from My info back to the device's guest; cancelling the question keeps the user in. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends GatewayTest {

    @Test
    public void logoutEndsTheSessionAndLeavesAGuest() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.startToMain();
        AccountSteps.logIn(host, main, AccountSteps.PHONE, AccountSteps.PASSWORD);
        String userToken = UserManager.getToken();
        Activity myInfo = AccountSteps.openMyInfo(host, main);

        // asked, then cancelled: still logged in
        host.tap(myInfo.findViewById(R.id.btn_logout));
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains(myInfo.getString(R.string.logout_confirm)));
        host.tap(AppHost.dialogView(R.id.btn_cancel));
        assertNull(gateway.lastExchange("appgw.service.account.logout"));
        assertTrue(UserManager.isLogined());

        // confirmed: the session ends and the device is a guest again
        host.tap(myInfo.findViewById(R.id.btn_logout));
        host.tap(AppHost.dialogView(R.id.btn_confirm));
        assertTrue(AppHost.waitFor(myInfo::isFinishing, 20));
        assertEquals(1003, shadowOf(myInfo).getResultCode());
        assertFalse(UserManager.isLogined());
        assertNull(gateway.state().validToken(userToken));
        GatewayState.Device device = gateway.state().devices.values().iterator().next();
        GatewayState.Token guest = gateway.state().validToken(UserManager.getToken());
        assertEquals(device.accountId, guest.accountId);
        assertEquals(GatewayState.LEVEL_GUEST, guest.level);
        assertEquals(device.accountId, UserManager.getUser().getAccountId());
        assertEquals("", UserManager.getPhoneNumber());

        host.returnResult(main, 104, myInfo);
        TextView nick = main.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> main.getString(R.string.unlogin).contentEquals(nick.getText()), 10));
    }
}
