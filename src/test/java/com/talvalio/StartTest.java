package com.talvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.Json;
import stubs.WebCommands;

/** The app's start from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GatewayTest {

    @Test
    public void firstStartIntroducesTheAppThenTheNextStartReachesTheFiveTabs() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity welcome = host.launch();
        assertEquals(Arrays.asList("LaunchActivity", "MainActivity", "SplashActivity", "WelcomeActivity"), host.names());

        // privacy policy agreed, the permission intro confirmed, the phone permission allowed:
        // the device is activated on the gateway
        host.click(welcome.findViewById(R.id.tv_confirmPrivacyPolicy));
        host.click(welcome.findViewById(R.id.tv_confirmNeedPermission));
        assertTrue(host.allowPermissions(welcome));
        assertTrue(AppHost.waitFor(() -> !gateway.state().devices.isEmpty(), 20));
        host.allowPermissions(welcome);
        assertEquals(View.GONE, welcome.findViewById(R.id.layoutPermissionIntro).getVisibility());
        // the intro pages, then "start"
        ViewPager pages = welcome.findViewById(R.id.vp_welcome);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        AppHost.idle();
        host.click(AppHost.findShown(pages, R.id.btn_start));
        assertTrue(welcome.isFinishing());

        host.endProcess();
        Activity main = host.launch();
        assertEquals(Arrays.asList("LaunchActivity", "MainActivity", "SplashActivity"), host.names());
        Activity splash = host.screens.get(2).get();
        assertTrue(AppHost.waitFor(splash::isFinishing, 20));
        ViewPager pager = host.screens.get(1).get().findViewById(R.id.vp_main);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, gateway.state().devices.size());

        // the tab bar is the stand-in's: a label changed there shows on the next start
        WebCommands web = WebCommands.of(gateway);
        Json.map(Json.list(web.tabBar.get("tabBarItems")).get(3)).put("tabBarTitle", "车品");
        web.tabBar.put("updateTime", "2024-06-01 00:00:00");
        host.endProcess();
        Activity again = host.launchAgain();
        assertTrue(AppHost.waitFor(() -> "车品".contentEquals(((TextView) again.findViewById(R.id.tv_tab4)).getText()), 20));
        assertEquals("首页", ((TextView) again.findViewById(R.id.tv_tab1)).getText().toString());
        // no start asked the stand-in for anything it does not know
        for (String toast : AppHost.toasts()) {
            assertFalse(toast, toast.contains("未知命令"));
        }
    }
}
