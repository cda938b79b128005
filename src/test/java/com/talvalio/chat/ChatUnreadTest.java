package com.talvalio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.cxyycdchatui.ui.ChatActivity;
import com.hyphenate.localim.LocalIm;
import com.talvalio.R;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.ui.activity.PushMessageLoadingActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ChatCommands;

/** Rules: unread counts follow the IM while the list is open; an expired token ends at the login. */
@RunWith(RobolectricTestRunner.class)
public class ChatUnreadTest extends GatewayTest {

    @Test
    public void newMessagesCountOnlyForTheUserAndAnExpiredTokenKeepsTheRowAndGoesToLogin() throws Exception {
        AppHost host = new AppHost(gateway);
        host.launchSignedIn("100001");
        ChatCommands chat = ChatCommands.of(gateway);
        String me = chat.imAccount("100001").imUserId;
        String someoneElse = chat.imAccount("100002").imUserId;
        LocalIm.send("shop500001", me, "您的材料已收到", null);
        host.start(new Intent(RuntimeEnvironment.getApplication(), PushMessageLoadingActivity.class)
                .putExtra("msgType", "im_msg").putExtra("toChatUser", "shop500001"));
        ConversationsActivity list = host.screen(ConversationsActivity.class);
        ChatActivity chatScreen = host.screen(ChatActivity.class);
        chatScreen.onBackPressed();
        host.returnResult(chatScreen, chatScreen.getIntent(), list);

        // while the list is open the second shop writes twice to the user and once to someone else
        LocalIm.send("shop500002", me, "保养套餐今日八折", null);
        LocalIm.send("shop500002", someoneElse, "给别人的消息", null);
        LocalIm.send("shop500002", me, "需要预约吗？", null);
        AppHost.idle();
        RecyclerView rows = list.findViewById(R.id.rcv_conversation);
        assertEquals("顺达汽车养护", text(rows.getChildAt(0), R.id.tv_title));   // newest first
        assertEquals("需要预约吗？", text(rows.getChildAt(0), R.id.tv_sub_title));
        assertTrue(AppHost.describe(list).contains("需要预约吗？ | 2 | 删除 | 安心违章代办"));
        // the app's IM unread total (the message tab's badge) counts the user's unread messages only
        assertTrue(AppHost.waitFor(() -> SPManager.get("message_im_unread", 0) == 2, 10));

        // the token runs out: deleting is refused, the row stays and the user is sent to log in
        gateway.state().expireToken(UserManager.getToken());
        host.tapSwipeMenu(rows.getChildAt(1), "删除");
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, chat.sessionsOf("100001").size());
        assertTrue(host.nextStarted().getComponent().getClassName().equals(LoginActivity.class.getName()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
