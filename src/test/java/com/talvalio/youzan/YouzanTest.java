package com.talvalio.youzan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.ui.activity.YouzanActivity;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.ChatCommands;

/** A shop goods item opens the Youzan page, which signs the logged-in user into the shop. */
@RunWith(RobolectricTestRunner.class)
public class YouzanTest extends GatewayTest {

    private static final String GOODS_URL = "https://h5.youzan.com/v2/goods/2fmo1ln4gx2zs";

    @Test
    public void theShopPageSignsTheUserInAndAnItemWithoutLinkOpensNothing() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.launchSignedIn("100001");

        // a shop item without its link opens nothing
        assertFalse(GoodsManager.showGoodsDtl(main, goods("")));
        assertNull(host.nextStarted());

        assertTrue(GoodsManager.showGoodsDtl(main, goods(GOODS_URL)));
        YouzanActivity shop = (YouzanActivity) host.start(host.nextStarted());
        YouzanBrowser page = shop.findViewById(R.id.yz_view);
        assertEquals(GOODS_URL, shadowOf(page).getLastLoadedUrl());
        assertEquals("请稍后...", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());

        // the page asks for the user (the SDK's bridge): the app signs the user into the shop
        page.requestAuth(false);
        assertTrue(AppHost.waitFor(() -> YouzanBrowser.getLastSynced() != null, 10));
        Map<String, Object> login = ChatCommands.of(gateway).youzanLogins.get("100001");
        assertEquals("测试车主", login.get("nickName"));
        assertEquals("13800138000", login.get("phoneNumber"));
        YouzanToken synced = YouzanBrowser.getLastSynced();
        assertEquals(login.get("accessToken"), synced.getAccessToken());
        assertEquals(synced.getCookieKey() + "=" + synced.getCookieValue(), CookieManager.getInstance().getCookie("h5.youzan.com"));
        assertEquals("100001", ChatCommands.of(gateway).youzanTokens.get(synced.getAccessToken()));
    }

    private static Goods goods(String url) {
        Goods g = new Goods();
        g.setCategory("3");
        g.setItemUrl(url);
        return g;
    }
}
