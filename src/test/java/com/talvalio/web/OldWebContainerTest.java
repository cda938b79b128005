package com.talvalio.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.base.BaseWebViewFragment;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.example.AppHost;
import com.talvalio.ui.activity.CommonWebViewFragmentActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.Test;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.GatewayState;
import stubs.Json;
import stubs.MineCommands;
import stubs.PayCommands;

/** The old web container (CommonWebViewFragmentActivity, BaseWebViewFragment, CarJavaScript). */
public class OldWebContainerTest extends WebPageTest {

    private static BaseWebViewFragment webFragmentOf(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseWebViewFragment) {
                return (BaseWebViewFragment) f;
            }
        }
        throw new AssertionError("no web fragment in " + activity);
    }

    /** Whether the screen has the slide-to-close layer (Slidr) over its content. */
    private static boolean slidable(View view) {
        if (view.getClass().getName().startsWith("com.r0adkll.slidr")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (slidable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void anOldPageOpensAndItsCommandsAnswerThePage() throws Exception {
        AppHost host = new AppHost(gateway);
        MainActivity main = (MainActivity) host.startToMain();
        // tab 4's old page is part of the main screen, which does not slide away
        BaseWebViewFragment tab4 = BaseWebViewFragment.getBaseWebViewFragmentByTag(main.getSupportFragmentManager(), "Tab4Fragment");
        assertFalse(tab4.isSwipeEnable());
        assertFalse(slidable(main.getWindow().getDecorView()));

        // its page opens another old page (api_version=2)
        Page tab4Page = new Page(tab4.browser);
        String url = web.pageUrl("page.html?name=pay&api_version=2");
        tab4Page.send("openNewBrowserWithURL", Page.obj("url", url, "showTitleLayout", "true"));
        Activity activity = host.start(host.nextStarted());
        assertTrue(activity instanceof CommonWebViewFragmentActivity);
        BaseWebViewFragment fragment = webFragmentOf((FragmentActivity) activity);
        Page page = new Page(fragment.browser);
        assertEquals(url, page.url());
        assertTrue(page.bridge() instanceof CarJavaScript);
        // this screen slides away itself; its page adds no second layer
        assertTrue(slidable(activity.getWindow().getDecorView()));
        assertFalse(fragment.isSwipeEnable());

        // who it runs for: the device and the guest account and token the stand-in handed out
        Map<?, ?> who = Page.data(page.send("getSymbol", Page.obj("userid", "", "accountId", "", "accountIdX", "",
                "tokenX", "", "deviceType", "")));
        GatewayState.Device device = gateway.state().devices.values().iterator().next();
        assertEquals(device.deviceId, who.get("userid"));
        assertEquals("", who.get("accountId"));
        assertEquals(device.accountId, who.get("accountIdX"));
        assertEquals(device.accountId, gateway.state().validToken((String) who.get("tokenX")).accountId);
        assertEquals(Collections.emptyList(), Page.data(page.send("getCars", new HashMap<>())).get("carList"));

        // its business request through the app's gateway: the state of the guest's order
        PayCommands.Order order = PayCommands.of(gateway).newOrder(null, device.accountId, "1", "违章代缴", 20000);
        Map<String, Object> biz = page.send("gateway", "{\"biz\":\"orderStatus\",\"orderId\":\"" + order.orderId + "\"}");
        assertEquals(0.0, biz.get("status"));
        Map<String, Object> state = Json.map(Json.parse((String) biz.get("data")));
        assertEquals("NOTPAY", state.get("orderStatus"));
        assertEquals("200.00", state.get("orderAmount"));
        // a picture it took goes up; the page hears the id the stand-in keeps it under
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0};
        page.send("uploadPicture", Page.obj("id", "licence", "dataBase64", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg)));
        Map<String, Object> uploaded = page.lastAnswer(10);
        assertEquals(0.0, uploaded.get("status"));
        MineCommands.Picture kept = PayCommands.of(gateway).pictures.get(Page.data(uploaded).get("id"));
        assertArrayEquals(jpeg, kept.bytes);
        assertEquals("licence", kept.pictureType);

        // the title it sets is shown; an empty one is ignored
        TextView title = fragment.getView().findViewById(R.id.tv_title);
        page.send("customizeTitleText", Page.obj("titleText", "违章代缴"));
        AppHost.idle();
        assertEquals("违章代缴", title.getText().toString());
        page.send("customizeTitleText", Page.obj("titleText", ""));
        AppHost.idle();
        assertEquals("违章代缴", title.getText().toString());

        // a guest's login opens the login screen; leaving it, the page hears "login" failed
        page.send("login", new HashMap<>());
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        Map<String, Object> failed = page.lastAnswer(2);
        assertEquals("login", failed.get("command"));
        assertEquals(1.0, failed.get("status"));
        assertEquals("", Page.data(failed).get("accountId"));

        // the page asks for the device's location: it is granted once the user agrees
        Boolean[] located = {null};
        page.shadow().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.vq-site.example",
                (origin, allow, retain) -> located[0] = allow);
        AppHost.idle();
        assertNull(located[0]);
        host.tap(AppHost.dialogView(R.id.btn_confirm));
        assertEquals(Boolean.TRUE, located[0]);

        // a broadcast is answered; closeHtml ends the screen
        assertEquals(0.0, page.send("sendBroadcast", Page.obj("eventId", "App_PageEvent")).get("status"));
        page.send("closeHtml", new HashMap<>());
        assertTrue(activity.isFinishing());
    }
}
