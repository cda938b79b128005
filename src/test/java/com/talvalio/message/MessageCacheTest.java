package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.GatewayStub;
import stubs.MessageCommands;

/**
 * A category's messages kept on the device (the first ten, under the category's bizType): what a list load
 * stores, what an accepted or a refused read-state upload leaves there, and what is shown without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest extends GatewayTest {

    @Test
    public void theCategoryCacheFollowsUploadsAndServesTheListOffline() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.launchSignedIn("100001");
        host.click(AppHost.findShown(main.getWindow().getDecorView(), R.id.fl_toolbar_right));
        Activity centre = host.start(host.nextStarted());
        View centreView = centre.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.findText(centreView, "订单消息") != null, 10));

        // a list load stores the message with the server's detail-link flag; an accepted upload leaves it
        // read with nothing left to upload
        host.tapText(centreView, "订单消息");
        Activity orders = host.start(host.nextStarted());
        assertTrue(AppHost.waitFor(() -> MessageManager.getBizTypeMessages("order").size() == 1, 10));
        assertEquals("1", MessageManager.getBizTypeMessages("order").get(0).getMsgUseDetailLink());
        orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.waitFor(() -> "2".equals(MessageCommands.of(gateway).message("100001", "400031").get("readed")), 10));
        AppHost.idle();
        Message stored = MessageManager.getBizTypeMessages("order").get(0);
        assertEquals("2", stored.getMsgIsRead());
        assertFalse(stored.isMsgNeedUpdate());

        // an upload refused (the token has run out meanwhile) keeps all ten of the category
        host.tapText(centreView, "违章消息");
        Activity violations = host.start(host.nextStarted());
        assertTrue(AppHost.waitFor(() -> MessageManager.getBizTypeMessages("violation").size() == 10, 10));
        gateway.state().expireToken(UserManager.getToken());
        violations.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.waitFor(() -> "4001".equals(codeOf("appgw.service.user.updateMessagesReaded")), 10));
        AppHost.idle();
        List<Message> kept = MessageManager.getBizTypeMessages("violation");
        assertEquals(10, kept.size());

        // without a network the category shows what is kept, and says the network is poor
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.tapText(centreView, "违章消息");
        Activity offline = host.start(host.nextStarted());
        ListView rows = ((PullToRefreshListView) offline.findViewById(R.id.lv_message)).getRefreshableView();
        assertEquals(10, rows.getAdapter().getCount());
        assertNotNull(AppHost.findText(rows, "您的车辆京A12345有1条新违章（第11条）"));
        assertEquals("网络不给力，请稍后再试", AppHost.latestToast());
    }

    private static String codeOf(String command) {
        GatewayStub.Exchange e = gateway.lastExchange(command);
        return e == null ? null : e.code;
    }
}
