package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.MessageCommands;

/**
 * The home tab's message button -> the message centre (categories with unread badges, notices) -> a
 * category's messages (paged, marked read as shown, the read state uploaded on leaving) -> a message's action.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends GatewayTest {

    @Test
    public void categoryMessagesArePagedReadAndUploadedAndAMessageOpensItsPage() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.launchSignedIn("100001");

        // the centre: the categories (the shops' chat among them), the violation one with its 3 unread, and the notices
        host.click(AppHost.findShown(main.getWindow().getDecorView(), R.id.fl_toolbar_right));
        Activity centre = host.start(host.nextStarted());
        View centreView = centre.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.findText(centreView, "五一出行提示") != null, 10));
        assertTrue(AppHost.describe(centre).contains("| 违章消息 | 3 | 2024-04-11 09:00:00 |"));
        assertNotNull(AppHost.findText(centreView, "商家消息"));

        // the violation category: the newest 10, then a pull up at the end brings the 11th
        host.tapText(centreView, "违章消息");
        Intent toList = host.nextStarted();
        Activity list = host.start(toList);
        PullToRefreshListView pull = list.findViewById(R.id.lv_message);
        ListView rows = pull.getRefreshableView();
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10, 10));
        assertNotNull(AppHost.findText(rows, "您的车辆京A12345有1条新违章（第11条）"));
        // the newest is unread: its title carries the unread mark
        View newest = (View) AppHost.findText(rows, "您的车辆京A12345有1条新违章（第11条）").getParent();
        assertNotNull(((TextView) newest.findViewById(R.id.tv_message_title)).getCompoundDrawables()[2]);
        rows.setSelection(9);
        AppHost.idle();
        MessageUi.pullUp(pull);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 11, 10));
        rows.setSelection(10);
        AppHost.idle();
        assertNotNull(AppHost.findText(rows, "您的车辆京A12345有1条新违章（第1条）"));
        assertEquals("20", MessageUi.param(gateway.lastExchange("appgw.service.user.queryUserMsgListByBizType"), "size"));

        // leaving: the three that were unread are read on the gateway; the centre's badge goes
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.waitFor(() -> unread("400009", "400010", "400011") == 0, 10));
        assertEquals("400011;400010;400009", MessageUi.param(gateway.lastExchange("appgw.service.user.updateMessagesReaded"), "messageIds"));
        assertTrue(list.isFinishing());
        shadowOf(centre).receiveResult(toList, shadowOf(list).getResultCode(), null);
        assertTrue(AppHost.waitFor(() -> AppHost.describe(centre).contains("| 违章消息 | 2024-04-11 09:00:00 |"), 10));

        // the system category: a page message opens its page; one sent without a page address shows no
        // action and only says the activity was not found (the harmless mistake)
        Map<String, Object> noAddress = new LinkedHashMap<>(MessageCommands.of(gateway).message("100001", "400021"));
        noAddress.put("msgId", "400023");
        noAddress.put("msgObj", "");
        noAddress.put("msgContent", "夏季活动预告");
        noAddress.put("msgTime", "2024-04-19 10:00:00");
        gateway.state().messagesOf("100001").add(noAddress);
        host.tapText(centreView, "系统消息");
        Activity system = host.start(host.nextStarted());
        assertTrue(AppHost.waitFor(() -> AppHost.findText(system.getWindow().getDecorView(), "夏季活动预告") != null, 10));
        host.tapText(system.getWindow().getDecorView(), "查看活动");
        Intent page = host.nextStarted();
        assertEquals("http://api.example/activity/spring.html", page.getStringExtra("url"));
        host.tapText(system.getWindow().getDecorView(), "夏季活动预告");
        assertEquals("未找到活动", AppHost.latestToast());
        assertNull(host.nextStarted());
    }

    private static int unread(String... ids) {
        int n = 0;
        for (String id : ids) {
            if ("1".equals(MessageCommands.of(gateway).message("100001", id).get("readed"))) {
                n++;
            }
        }
        return n;
    }
}
