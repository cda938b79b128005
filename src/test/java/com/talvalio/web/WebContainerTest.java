package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.CxWebView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.GatewayState;

/** The V3 web container (CommonCxWebViewActivity, CxWebView, BaseJsInterface) and its JS commands. */
public class WebContainerTest extends WebPageTest {

    @Test
    public void aV3PageOpensAndItsCommandsAnswerThePage() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity activity = Page.openV3(host, web, "page.html?name=detail");
        Page page = Page.of(activity);
        assertEquals(web.pageUrl("page.html?name=detail"), page.url());

        // the page registers its callbacks, then asks who it runs for: the device and the guest
        // account and token that the stand-in handed out
        assertEquals(0.0, page.call("config", Collections.singletonMap("jsApiList",
                Arrays.asList("cxyPageResume", "cxyBroadcast_App_PageEvent"))).get("status"));
        Map<String, Object> symbols = new HashMap<>();
        for (String key : Arrays.asList("deviceId", "accountId", "accountIdX", "tokenX", "deviceType")) {
            symbols.put(key, "");
        }
        Map<?, ?> who = Page.data(page.call("getSymbol", symbols));
        GatewayState.Device device = gateway.state().devices.values().iterator().next();
        assertEquals(device.deviceId, who.get("deviceId"));
        assertEquals(device.accountId, who.get("accountIdX"));
        assertEquals("", who.get("accountId"));
        assertEquals(device.accountId, gateway.state().validToken((String) who.get("tokenX")).accountId);
        assertEquals("Android", who.get("deviceType"));

        // the title it sets is shown; an empty title request is refused and changes nothing
        assertEquals(0.0, page.call("customizeTitleText", Collections.singletonMap("titleText", "违章详情")).get("status"));
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("违章详情", title.getText().toString());
        Map<String, Object> refused = page.call("customizeTitleText", new HashMap<>());
        assertEquals(1.0, refused.get("status"));
        assertEquals(activity.getString(R.string.js_param_error), refused.get("message"));
        assertEquals("违章详情", title.getText().toString());

        // its broadcast reaches the pages that registered for it, this one too
        int before = page.loads().size();
        assertEquals(0.0, page.call("sendBroadcast", Page.obj("eventId", "App_PageEvent",
                "msgObj", Page.obj("carNumber", "京A12345"))).get("status"));
        assertTrue(AppHost.waitFor(() -> page.scriptsSince(before).stream().anyMatch(s -> s.contains("cxyBroadcast_App_PageEvent(")), 5));

        // the page asks for the device's location: the user is asked first, naming the page, and may refuse
        Boolean[] located = {null};
        page.shadow().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.vq-site.example",
                (origin, allow, retain) -> located[0] = allow);
        AppHost.idle();
        assertNull(located[0]);
        assertTrue(AppHost.shownDialog(), AppHost.shownDialog().contains("https://h5.vq-site.example"));
        host.tap(AppHost.dialogView(R.id.btn_cancel));
        assertEquals(Boolean.FALSE, located[0]);

        // the guest has no cars; the loading page follows the page's word; close ends the screen
        assertEquals(Collections.emptyList(), Page.data(page.call("getCars", new HashMap<>())).get("carList"));
        assertEquals(0.0, page.call("controlLoading", Collections.singletonMap("showStatus", "hide")).get("status"));
        assertEquals(1.0, page.call("controlLoading", Collections.singletonMap("showStatus", "half")).get("status"));
        assertEquals(0.0, page.call("close", new HashMap<>()).get("status"));
        assertTrue(activity.isFinishing());
    }
}
