package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The message centre's login checks: a guest's tap on the home tab's message button asks for the login
 * screen instead; a logged-in user whose token ran out is sent to log in again when the centre's
 * categories come back refused (4001), with the app's "login expired" note.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLoginCheckTest extends GatewayTest {

    @Test
    public void aGuestIsAskedToLogInAndAnExpiredTokenSendsBackToLogin() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Activity main = host.launchAgain();
        host.click(AppHost.findShown(main.getWindow().getDecorView(), R.id.fl_toolbar_right));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(103, login.requestCode);
        while (host.nextStarted() != null) {
            // the login screen itself is the login tests'
        }

        host.endProcess();
        host.logIn("100001");
        main = host.launchAgain();
        gateway.state().expireToken(UserManager.getToken());
        Thread.sleep(450); // the app's guard against double taps counts the wall clock's 400 ms
        host.click(AppHost.findShown(main.getWindow().getDecorView(), R.id.fl_toolbar_right));
        Intent toCentre = host.nextStarted();
        assertEquals(MessageCenterActivity.class.getName(), toCentre.getComponent().getClassName());
        Activity centre = host.start(toCentre);
        login = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);
        assertEquals("4001", gateway.lastExchange("appgw.service.message.biz.list").code);
        assertEquals("登录信息已过期，请重新登录", AppHost.latestToast());
    }
}
