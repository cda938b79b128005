package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.base.BaseWebViewFragment;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.example.AppHost;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.HomePageWebViewFragment;
import com.talvalio.ui.webview.HomePageCxWebViewFragment;
import com.talvalio.ui.webview.common.BaseJsInterface;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** The web tabs 2-4 load the pages that the settings name. */
public class WebTabsTest extends WebPageTest {

    @Test
    public void theWebTabsLoadThePagesTheSettingsName() throws Exception {
        AppHost host = new AppHost(gateway);
        MainActivity main = (MainActivity) host.startToMain();

        // the settings the stand-in handed out on the first start are the app's
        assertEquals("1", ((java.util.Map<?, ?>) gateway.exchanges().stream()
                .filter(e -> "appgw.service.appService.getSettings".equals(e.command)).findFirst().get().data).get("updateFlag"));
        assertEquals(web.pageUrl("tab2.html"), AppBaseSettingManager.getAppBaseSettingByName("tab2Url").getModelValue());

        // tabs 2 and 3: the V3 container with its bridge; tab 4 (api_version=2): the old one, titled
        WebView tab2 = v3WebView(main, 2);
        assertEquals(web.pageUrl("tab2.html"), new Page(tab2).url());
        assertTrue(shadowOf(tab2).getJavascriptInterface("myjavascript") instanceof BaseJsInterface);
        assertEquals(web.pageUrl("tab3.html?show_toolbar=0"), new Page(v3WebView(main, 3)).url());
        HomePageWebViewFragment tab4 = (HomePageWebViewFragment) main.getTabFragment(4);
        assertEquals(main.getString(R.string.fragment_tab4), ((TextView) tab4.getView().findViewById(R.id.tv_title)).getText().toString());
        WebView old = oldWebView(main, 4);
        assertEquals(web.pageUrl("tab4.html?api_version=2"), new Page(old).url());
        assertTrue(shadowOf(old).getJavascriptInterface("myjavascript") instanceof CarJavaScript);
        // the pages are the stand-in's own, and their scripts reach the app: tab 4's page asks the old
        // bridge for the account, which is the guest account the stand-in made for this device
        assertTrue(fetch(new Page(tab2).url()).contains("<title>服务</title>"));
        Map<String, Object> who = new Page(old).send("getSymbol", Collections.singletonMap("accountIdX", ""));
        assertEquals(0.0, who.get("status"));
        assertEquals(gateway.state().devices.values().iterator().next().accountId,
                ((Map<?, ?>) who.get("data")).get("accountIdX"));

        // settings changed on the console: the next start loads the new tab 3 page; an emptied tab 4
        // address is not loaded (the tab keeps its page)
        web.putSetting("tab3Url", "${gateway}/h5/page.html?name=discover", "2024-06-01 00:00:00");
        web.putSetting("tab4Url", "", "2024-06-01 00:00:00");
        host.endProcess();
        host.launch();
        Activity splash = host.screens.get(2).get();
        AppHost.waitFor(splash::isFinishing, 20);
        host.startServices();
        main = (MainActivity) host.screens.get(1).get();
        assertEquals(web.pageUrl("page.html?name=discover"), new Page(v3WebView(main, 3)).url());
        assertEquals(web.pageUrl("tab4.html?api_version=2"), new Page(oldWebView(main, 4)).url());
    }

    static WebView v3WebView(MainActivity main, int tab) {
        return ((HomePageCxWebViewFragment) main.getTabFragment(tab)).getCxWebView().findViewById(R.id.wv);
    }

    static WebView oldWebView(MainActivity main, int tab) {
        return BaseWebViewFragment.getBaseWebViewFragmentByTag(main.getSupportFragmentManager(),
                HomePageWebViewFragment.getFragmentTag(tab)).browser;
    }

    static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
