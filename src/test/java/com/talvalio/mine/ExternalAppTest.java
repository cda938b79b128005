package com.talvalio.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.receiver.ExternalAppReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebCommands;

/** Another app asks this one, by broadcast, to open its login page and its order list. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAppTest extends GatewayTest {

    @Test
    public void otherAppOpensLoginAndOrderListAndAPayWithoutOrderIsRefused() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the first start asked for is past
        }

        // log in, and let the other app know afterwards
        fromOtherApp(new Intent(ExternalAppReceiver.ACTION_LOGIN).putExtra("isNeedToHandleAfterUserChanged", true));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.talvalio.ui.activity.usergrant.LoginActivity", login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(login.getBooleanExtra("isNeedToHandleAfterUserChanged", false));
        Activity loginPage = host.start(login);
        assertEquals("LoginActivity", loginPage.getClass().getSimpleName());
        host.endProcess();

        // the order list page, in a task of its own
        fromOtherApp(new Intent(ExternalAppReceiver.ACTION_GO_TO_ORDER_LIST));
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20));
        Intent list = shadowOf(app).getNextStartedActivity();
        if ("com.talvalio.ui.activity.MainActivity".equals(list.getComponent().getClassName())) {
            list = shadowOf(app).getNextStartedActivity();   // the main page below it, when the app was not in front
        }
        assertEquals("com.talvalio.ui.webview.PushSupportCxWebViewActivity", list.getComponent().getClassName());
        assertEquals(WebCommands.of(gateway).pageUrl("page.html?name=orders"), list.getStringExtra("url"));
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        host.start(list);
        assertTrue(host.names().toString(), host.names().contains("PushSupportCxWebViewActivity"));
        System.out.println("order list opened: " + list.getStringExtra("url"));

        // a pay request without its order: refused with a note, nothing opens
        fromOtherApp(new Intent(ExternalAppReceiver.ACTION_GO_TO_PAY).putExtra("payOrderJson", ""));
        assertTrue(AppHost.toasts().contains("系统繁忙，请稍后再试"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A broadcast another app sends to this one. */
    private static void fromOtherApp(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage("com.drarinor.violation.ycd"));
        AppHost.idle();
    }
}
