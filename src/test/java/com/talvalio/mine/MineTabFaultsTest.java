package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static com.talvalio.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.BlocksManager;
import com.talvalio.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Rules: what a guest sees, blocks kept when the gateway has nothing new, an expired token. */
@RunWith(RobolectricTestRunner.class)
public class MineTabFaultsTest extends GatewayTest {

    @Test
    public void guestViewThenLoginThenNoUpdateKeepsBlocksThenExpiredTokenDropsMemberStatus() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Activity main = openMineTab(host);

        // a guest: the logged-out texts, and no block that is hidden when logged out
        assertTrue(AppHost.waitFor(() -> "登录后查看会员权益".equals(text(main, R.id.tv_user_comment)), 20));
        assertEquals("未登录", text(main, R.id.tv_nick));
        assertFalse(main.findViewById(R.id.tv_user_comment).isSelected());
        assertEquals("--", text(main, R.id.tv_coupon));
        assertEquals("--", text(main, R.id.tv_integral));
        String shown = AppHost.describe(main);
        assertTrue(shown.contains("| 积分商城 |"));
        assertFalse(shown.contains("我的评论"));

        // logged in (as the app after a login): the user's head, and the block hidden from guests
        String token = host.logIn("100001");
        UserManager.onLogin(false);
        assertTrue(AppHost.waitFor(() -> "测试车主".equals(text(main, R.id.tv_nick)), 20));
        assertTrue(AppHost.waitFor(() -> AppHost.describe(main).contains("| 我的评论 |"), 20));
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> "2".equals(text(main, R.id.tv_coupon)), 20));
        assertTrue(AppHost.waitFor(() -> "黄金会员 · 2099-12-31到期".equals(text(main, R.id.tv_user_comment)), 20));

        // nothing new on the gateway: the blocks the app holds stay, and so do the head values
        int fetches = gateway.count("appgw.service.appService.new.getBlocks");
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> gateway.count("appgw.service.appService.new.getBlocks") > fetches, 20));
        AppHost.pass(2000);
        assertEquals("0", ((java.util.Map<?, ?>) gateway.lastExchange("appgw.service.appService.new.getBlocks").data).get("updateFlag"));
        assertEquals(9, BlocksManager.getBlocks("mine").size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_coupon).getVisibility());
        assertEquals("2", text(main, R.id.tv_coupon));
        assertEquals("100", text(main, R.id.tv_integral));

        // the token expired: the member status is refused, and the tab no longer shows one
        gateway.state().expireToken(token);
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> "".equals(text(main, R.id.tv_user_comment)), 20));
        assertEquals("4001", gateway.lastExchange("appgw.service.appService.mine.status").code);
        assertFalse(main.findViewById(R.id.tv_user_comment).isSelected());
        assertEquals(9, BlocksManager.getBlocks("mine").size());
    }
}
