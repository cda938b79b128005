package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.MessageCommands;

/**
 * Pushes whose handling rests on the device's state: a violation push checks that the car is the user's
 * (CheckCarExistTask) before opening its violations; a message's push read while logged out is kept and
 * uploaded on the first start after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends GatewayTest {

    @Test
    public void violationPushChecksTheCarAndAPushReadAsGuestIsUploadedAfterLogin() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.launchAgain();
        MessageCommands messages = MessageCommands.of(gateway);

        // read while a guest: nothing goes to the gateway, the id is kept
        MessageUi.pushClicked("{\"type\":\"8\",\"msgId\":\"400011\"}");
        assertEquals("400011", SPManager.get("pushMsgIdsToUpload", ""));
        assertEquals("1", messages.message("100001", "400011").get("readed"));

        // the next start after a login uploads it
        drainAsked(host);
        host.endProcess();
        host.logIn("100001");
        host.launchAgain();
        assertTrue(AppHost.waitFor(() -> "2".equals(messages.message("100001", "400011").get("readed")), 20));
        assertEquals("", SPManager.get("pushMsgIdsToUpload", "x"));

        // a violation push for the user's car (kept on the device as the car list keeps it) opens its
        // violations; one for a car that is not the user's just opens the app
        CarManager.resetCars(Collections.singletonList(CarNetManager.mapToCar(gateway.state().car("200001"))));
        MessageUi.pushClicked("{\"type\":\"1\",\"id\":\"200001\"}");
        assertTrue(AppHost.waitFor(() -> asked(host) != null, 10));
        assertTrue(lastAsked.getStringExtra("url").endsWith("/violation/violationList.html?carId=200001"));
        MessageUi.pushClicked("{\"type\":\"1\",\"id\":\"299999\"}");
        assertTrue(AppHost.waitFor(() -> asked(host) != null, 10));
        assertEquals(SplashActivity.class.getName(), lastAsked.getComponent().getClassName());
    }

    private Intent lastAsked;

    /** The screen asked for last since the previous look, or null. */
    private Intent asked(AppHost host) {
        Intent next = host.nextStarted();
        if (next != null) {
            lastAsked = next;
            drainAsked(host);
        }
        return next;
    }

    private static void drainAsked(AppHost host) {
        while (host.nextStarted() != null) {
            // screens asked for earlier (the guest's push detail, a page asked together) are not looked at
        }
    }
}
