package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.R;
import com.talvalio.example.AppHost;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The answers of the commands that other parts handle reach the page: login, loginByVerifyCode and
 * payOrder (BaseJsInterface keeps the command), share and the IM ones.
 */
public class WebAnswersTest extends WebPageTest {

    @Test
    public void answersOfLoginPayShareAndImReachThePage() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity activity = Page.openV3(host, web, "page.html?name=order");
        Page page = Page.of(activity);

        // a guest's login opens the login screen; the user leaves it: the page hears "login" failed
        assertNull(page.call("login", new HashMap<>()));
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.talvalio.ui.activity.usergrant.LoginActivity", login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        Map<String, Object> failed = page.lastAnswer(2);
        assertEquals("login", failed.get("command"));
        assertEquals(1.0, failed.get("status"));
        assertEquals("登录失败", failed.get("message"));
        // the login screen reports a login (1002): the page hears it with the account
        page.call("login", Collections.singletonMap("isForce", "true"));
        login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, 1002, new Intent().putExtra("isChangedUser", false));
        Map<String, Object> done = page.lastAnswer(2);
        assertEquals(0.0, done.get("status"));
        assertEquals(gateway.state().devices.values().iterator().next().accountId, Page.data(done).get("accountId"));
        assertEquals("0", Page.data(done).get("isChangedUser"));

        // a code the stand-in never sent does not log in, and the page hears so
        page.call("loginByVerifyCode", Page.obj("phoneNumber", "13800138000", "verifyCode", "000000"));
        Map<String, Object> byCode = page.lastAnswer(10);
        assertEquals("loginByVerifyCode", byCode.get("command"));
        assertEquals(1.0, byCode.get("status"));

        // an order without its fields is not paid, and the page hears so
        Map<String, Object> pay = page.call("payOrder", new HashMap<>());
        assertEquals("payOrder", pay.get("command"));
        assertEquals(1.0, pay.get("status"));
        assertEquals(activity.getString(R.string.js_param_error), pay.get("message"));

        // a share to a channel that is not on the device is refused by the share part, and the page hears so
        Map<String, Object> share = page.call("share", Page.obj("type", "", "title", "违章查询", "url", page.url(),
                "content", "快来看看", "icon", "", "shareChannel", "WEIXIN"));
        assertEquals("share", share.get("command"));
        assertEquals(1.0, share.get("status"));
        assertEquals("分享渠道不可识别或当前未安装该应用", share.get("message"));

        // the IM commands: no extend parameters came with this page; a chat with a shop is started
        Map<String, Object> extend = page.call("getIMExtendParams", new HashMap<>());
        assertEquals(1.0, extend.get("status"));
        assertEquals("附加参数未找到", extend.get("message"));
        assertEquals(0.0, page.call("openIM", Page.obj("userId", "shop_1", "topic", "")).get("status"));
    }
}
