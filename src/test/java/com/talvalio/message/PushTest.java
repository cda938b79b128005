package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.webview.PushSupportCxWebViewActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import stubs.MessageCommands;

/**
 * A clicked push opens its page (a message's detail under the home screen, a web page) and is read on
 * the gateway; boot starts push (and the registration is bound on the gateway) or, with push off, stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends GatewayTest {

    @Test
    public void clickedPushesOpenTheirPagesAndBootStartsOrStopsPush() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        host.launchAgain();
        MessageCommands messages = MessageCommands.of(gateway);

        // a message's push: the home screen with the message's detail on top; its action opens the order page
        MessageUi.pushClicked("{\"type\":\"8\",\"msgId\":\"400031\"}");
        int before = host.screens.size();
        Activity detail = host.startAllAsked();
        assertEquals(Arrays.asList("MainActivity", "MessageDetailPageActivity"), host.names().subList(before, before + 2));
        assertTrue(AppHost.waitFor(() -> AppHost.findText(detail.getWindow().getDecorView(), "您的违章代办订单600001已支付") != null, 10));
        assertTrue(AppHost.waitFor(() -> "2".equals(messages.message("100001", "400031").get("readed")), 10));
        host.tapText(detail.getWindow().getDecorView(), "查看订单");
        assertEquals("http://api.example/order/600001.html", host.nextStarted().getStringExtra("url"));

        // a page's push opens the page; one whose address is missing just opens the app (the harmless mistake)
        MessageUi.pushClicked("{\"type\":\"4\",\"id\":\"http://api.example/activity/spring.html\",\"msgId\":\"400021\"}");
        Intent page = host.nextStarted();
        assertEquals(PushSupportCxWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.example/activity/spring.html", page.getStringExtra("url"));
        assertTrue(AppHost.waitFor(() -> "2".equals(messages.message("100001", "400021").get("readed")), 10));
        MessageUi.pushClicked("{\"type\":\"4\",\"id\":\"\"}");
        assertEquals(SplashActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        // boot with push on registers it; the SDK's registration is bound on the gateway for this device
        int registered = MiPushClient.getRegisterCount();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertEquals(registered + 1, MiPushClient.getRegisterCount());
        assertNotNull(MiPushClient.getRegisteredAppId());
        String deviceId = UserManager.getUser().getDeviceId();
        MessageUi.pushRegistered("reg-" + deviceId);
        assertTrue(AppHost.waitFor(() -> messages.pushBindings.containsKey(deviceId), 10));
        Map<String, String> binding = messages.pushBindings.get(deviceId);
        assertEquals("reg-" + deviceId, binding.get("pushRegId"));
        assertEquals(deviceId, binding.get("alias"));
        assertTrue(MiPushClient.getAllAlias(RuntimeEnvironment.getApplication()).contains(deviceId));

        // boot with push turned off (as the message settings store it) stops it
        SPManager.storePushStatus(SPManager.PushStatus.OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertNull(MiPushClient.getRegisteredAppId());
    }
}
