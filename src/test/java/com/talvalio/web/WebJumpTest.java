package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.example.AppHost;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MsgConfigActivity;
import com.talvalio.ui.activity.SetupActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.PushSupportCxWebViewActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The page's "jump" command on each of its targets (Jump2Activity4Js). */
public class WebJumpTest extends WebPageTest {

    private Activity activity;
    private Page page;

    /** jump {jumpData: {target, extra...}}; returns the answer. */
    private Map<String, Object> jump(String target, Object... extra) throws Exception {
        Map<String, Object> jumpData = Page.obj(extra);
        jumpData.put("target", target);
        return page.call("jump", Page.obj("jumpData", jumpData));
    }

    /** The screens asked for since the last look. */
    private List<Intent> asked() {
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            all.add(i);
        }
        return all;
    }

    /** The screen of this class among those asked for since the last look. */
    private Intent asked(Class<?> screen) {
        for (Intent i : asked()) {
            if (i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + screen.getSimpleName() + " asked for");
    }

    private void assertRefused(Map<String, Object> answer, String message) {
        assertEquals(1.0, answer.get("status"));
        assertEquals(message, answer.get("message"));
        assertEquals(new ArrayList<Intent>(), asked());
    }

    @Test
    public void eachJumpTargetOpensItsScreenOrSaysWhyNot() throws Exception {
        AppHost host = new AppHost(gateway);
        activity = Page.openV3(host, web, "page.html?name=jump");
        page = Page.of(activity);

        // targets answered by H5 pages that the settings name (violationListAll in a new task, whose
        // page goes home on back)
        Class<?> common = CommonCxWebViewActivity.class;
        Object[][] h5 = {{"carCreate", "addCar", common}, {"orders", "orders", common}, {"couponList", "coupons", common},
                {"violationListAll", "handle", PushSupportCxWebViewActivity.class}, {"drivingLicenseList", "licence", common}};
        Intent inNewTask = null;
        for (Object[] t : h5) {
            Map<String, Object> answer = jump((String) t[0]);
            assertEquals((String) t[0], 0.0, answer.get("status"));
            Intent opened = asked((Class<?>) t[2]);
            assertEquals(web.pageUrl("page.html?name=" + t[1]), opened.getStringExtra("url"));
            if (t[2] != common) {
                inNewTask = opened;
            }
        }
        // that page opens in its container, and its "close" ends it (the main screen is still there)
        Activity pushPage = host.start(inNewTask);
        Page pushed = Page.of(pushPage);
        assertEquals(web.pageUrl("page.html?name=handle"), pushed.url());
        assertEquals(0.0, pushed.call("close", new HashMap<>()).get("status"));
        assertTrue(pushPage.isFinishing());
        // native screens
        assertEquals(0.0, jump("lbsMap", "pageType", "park").get("status"));
        assertEquals("park", asked(LbsMapActivity.class).getStringExtra("lbsMapPageType"));
        assertEquals(0.0, jump("setup").get("status"));
        asked(SetupActivity.class);
        assertEquals(0.0, jump("msgConf").get("status"));
        asked(MsgConfigActivity.class);

        // the rules: the plate must be one of the user's cars, messages need a login, the target must be known
        assertRefused(jump("violationList", "carNumber", "京A12345"), "京A12345未找到");
        assertRefused(jump("violationList"), activity.getString(R.string.js_param_error));
        assertRefused(jump("carLimit", "carNumber", "京A12345"), "京A12345非本账号车辆");
        assertRefused(jump("carLimit"), "未找到车牌号");
        assertRefused(jump("msgDtl"), "未找到msgId");
        Map<String, Object> center = jump("msgCenter");
        assertEquals(1.0, center.get("status"));
        assertEquals("用户未登录", center.get("message"));
        asked(LoginActivity.class);
        assertRefused(jump("userPoint"), "跳转路径不可识别");
        assertRefused(page.call("jump", Page.obj("jumpData", new HashMap<>())), activity.getString(R.string.js_param_error));
        assertTrue(!activity.isFinishing());

        // home on tab 3, closing the page
        Map<String, Object> home = page.call("jump", Page.obj("jumpData", Page.obj("target", "goHome", "tabType", "TAB3"),
                "closeH5WebView", "true"));
        assertEquals(0.0, home.get("status"));
        assertEquals(3, asked(MainActivity.class).getIntExtra(Constants.IntentKey.TAB_INDEX, -1));
        assertTrue(activity.isFinishing());
    }
}
