package com.talvalio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.cxyycdchatui.ui.ChatActivity;
import com.hyphenate.localim.LocalIm;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.ui.activity.PushMessageLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.ChatCommands;

/** A shop's message, its push opening the chat, the conversation list with unread counts, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends GatewayTest {

    @Test
    public void aShopsMessageOpensTheChatTheReplyShowsInTheListAndADeletedConversationGoes() throws Exception {
        AppHost host = new AppHost(gateway);
        host.launchSignedIn("100001");
        ChatCommands chat = ChatCommands.of(gateway);
        String me = chat.imAccount("100001").imUserId;
        LocalIm.send("shop500001", me, "您好，京A12345的违章已受理", null);

        // a push without the shop's id: the app says there is no conversation and opens none
        host.start(imPush(""));
        assertEquals("暂无会话消息", AppHost.latestToast());
        assertNull(host.screen(ConversationsActivity.class));

        // the shop's push is tapped: the conversation list opens the chat with that shop
        host.start(imPush("shop500001"));
        ConversationsActivity list = host.screen(ConversationsActivity.class);
        ChatActivity chatScreen = host.screen(ChatActivity.class);
        assertTrue(AppHost.describe(chatScreen).contains("安心违章代办 | 您好，京A12345的违章已受理"));
        assertEquals(0, LocalIm.unreadCount("shop500001"));
        assertEquals(Integer.valueOf(1), chat.chatReports.get("100001"));
        assertEquals("violation", chat.sessionsOf("100001").get("500001").imExtendParams.get("source"));

        // the user replies and goes back: the list shows the reply, read
        EditText input = find(chatScreen.getWindow().getDecorView(), EditText.class).get(0);
        input.setText("好的，谢谢");
        host.click(find(chatScreen.getWindow().getDecorView(), Button.class).get(0));
        chatScreen.onBackPressed();
        host.returnResult(chatScreen, chatScreen.getIntent(), list);
        RecyclerView rows = list.findViewById(R.id.rcv_conversation);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("安心违章代办", text(rows.getChildAt(0), R.id.tv_title));
        assertEquals("好的，谢谢", text(rows.getChildAt(0), R.id.tv_sub_title));
        assertEquals("好的，谢谢", LocalIm.history(me, "shop500001").get(1).text);
        assertTrue(AppHost.describe(list).contains("好的，谢谢 | 删除"));   // no unread badge

        // the other shop's row is swiped open and deleted
        assertEquals("顺达汽车养护", text(rows.getChildAt(1), R.id.tv_title));
        host.tapSwipeMenu(rows.getChildAt(1), "删除");
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1, 10));
        assertEquals("[500001]", chat.sessionsOf("100001").keySet().toString());
        assertEquals("安心违章代办", text(rows.getChildAt(0), R.id.tv_title));
    }

    /** The intent of a tapped IM push notification. */
    private static Intent imPush(String toChatUser) {
        return new Intent(RuntimeEnvironment.getApplication(), PushMessageLoadingActivity.class)
                .putExtra("msgType", "im_msg").putExtra("toChatUser", toChatUser);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
