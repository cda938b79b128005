package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static com.talvalio.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ChangeIntegralRuleTask;
import com.talvalio.common.task.GetSignInInfoTask;
import com.talvalio.common.task.GetTotalIntegralTask;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.Integral;
import com.talvalio.model.entity.SignInInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.GatewayState;
import stubs.Json;
import stubs.MineCommands;

/** The Mine tab of a logged-in user: head, nickname, member status, blocks, points and the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends GatewayTest {

    @Test
    public void mineTabShowsTheUserTheMemberStatusTheBlocksAndThePoints() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        Activity main = openMineTab(host);

        TextView integral = main.findViewById(R.id.tv_integral);
        assertTrue(AppHost.waitFor(() -> "100".equals(integral.getText().toString()), 20));
        System.out.println(AppHost.describe(main));
        assertEquals("测试车主", text(main, R.id.tv_nick));
        assertEquals("黄金会员 · 2099-12-31到期", text(main, R.id.tv_user_comment));
        assertTrue(main.findViewById(R.id.tv_user_comment).isSelected());
        assertEquals("优惠券", text(main, R.id.tv_coupon_name));
        assertEquals("2", text(main, R.id.tv_coupon));
        assertEquals("积分", text(main, R.id.tv_integral_name));
        String shown = AppHost.describe(main);
        for (String block : new String[]{"待支付", "办理中", "已完成", "扫一扫", "我的评论", "积分商城"}) {
            assertTrue(block, shown.contains("| " + block + " |"));
        }
        // the order group's title, which opens the order list (the default page: no settings stored)
        assertTrue(shown.contains("| 我的订单 | 查看更多 |"));
        host.tap(AppHost.findShown(main.getWindow().getDecorView(), R.id.ll_block_group_title));
        assertEquals(Constants.DefH5Index.getMyOrder(), host.nextStarted().getStringExtra("url"));
        // the 我的消息 block's badge, the user's 5 unread messages, on the Mine tab's button
        assertTrue(shown.contains("| 5 | 我的"));
        assertEquals("100001", Json.map(gateway.lastExchange("appgw.service.appService.mine.status").outer.get("params")).get("accountId"));
        assertEquals("mine", Json.map(gateway.lastExchange("appgw.service.appService.new.getBlocks").outer.get("params")).get("positions"));

        // points and the day's sign-in, through the app's own tasks
        AtomicReference<SignInInfo> signIn = new AtomicReference<>();
        new GetSignInInfoTask(signIn::set).execute();
        assertTrue(AppHost.waitFor(() -> signIn.get() != null, 20));
        assertEquals("false", signIn.get().getIsSignIn());
        assertEquals("5", signIn.get().getCurrentSignInPoints());
        assertEquals("连续签到+6", signIn.get().getNextSignInTip());
        new ChangeIntegralRuleTask("taskSign").execute();
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("签到 积分+5"), 20));
        AtomicReference<Integral> total = new AtomicReference<>();
        new GetTotalIntegralTask(total::set).execute();
        assertTrue(AppHost.waitFor(() -> total.get() != null, 20));
        assertEquals("105", total.get().totalIntegral);
        assertEquals("105", SPManager.getPersonSp("person_total_integral"));
        assertEquals(105, MineCommands.of(gateway).totalPoints("100001"));
        // the tab shows the new total when it is selected again
        host.tap(main.findViewById(R.id.vg_tab1));
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertTrue(AppHost.waitFor(() -> "105".equals(integral.getText().toString()), 20));

        // a user who never set a nickname is shown by the phone number, its middle hidden
        GatewayState.Account plain = gateway.state().newAccount(false);
        plain.phoneNumber = "13912345678";
        plain.nickname = "";
        host.endProcess();
        host.logIn(plain.accountId);
        main = openMineTab(host);
        Activity shownMain = main;
        assertTrue(AppHost.waitFor(() -> "0".equals(text(shownMain, R.id.tv_integral)), 20));
        assertEquals("139***45678", text(main, R.id.tv_nick));
        assertEquals("开通会员 享违章代办折扣", text(main, R.id.tv_user_comment));
        assertEquals("0", text(main, R.id.tv_coupon));
    }
}
