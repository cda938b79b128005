// Stand-in for the EaseUI (Hyphenate chat UI) library's EaseChatFragment, in the customised form the app uses:
// a support Fragment for one conversation, with the public extra-info string mExpInfo and onBackPressed(),
// which closes the chat screen (RESULT_OK). It shows the conversation with the "userId" argument as the stand-in IM
// (com.hyphenate.localim.LocalIm) holds it: a title (argument "imName", else the id), one line per message,
// newest last, and an input with a send button; on showing, the conversation's messages count as read.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.localim.LocalIm;

public class EaseChatFragment extends Fragment {

    /** 会话附加信息，由宿主 Activity 在重建时保存和恢复 */
    public String mExpInfo;

    private LinearLayout messageList;
    private EditText inputView;
    private final LocalIm.Listener listener = new LocalIm.Listener() {
        @Override
        public void onMessageReceived(LocalIm.Message message) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        title.setGravity(Gravity.CENTER);
        title.setText(getArguments() == null ? "" : !TextUtils.isEmpty(getArguments().getString("imName"))
                ? getArguments().getString("imName") : getArguments().getString("userId"));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(getActivity());
        messageList = new LinearLayout(getActivity());
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputView = new EditText(getActivity());
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(inputView.getText().toString());
            }
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalIm.addListener(listener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalIm.removeListener(listener);
    }

    private String toChatUsername() {
        return getArguments() == null ? null : getArguments().getString("userId");
    }

    /** 发送文字消息; 空白不发 */
    private void sendText(String text) {
        String me = LocalIm.currentUser();
        if (TextUtils.isEmpty(text.trim()) || me == null || toChatUsername() == null) {
            return;
        }
        if (LocalIm.send(me, toChatUsername(), text, null) != null) {
            inputView.setText("");
        }
        refresh();
    }

    /** 显示会话全部消息并记为已读 */
    private void refresh() {
        String me = LocalIm.currentUser();
        String peer = toChatUsername();
        if (messageList == null || me == null || peer == null) {
            return;
        }
        LocalIm.markAllRead(peer);
        messageList.removeAllViews();
        for (LocalIm.Message m : LocalIm.history(me, peer)) {
            TextView line = new TextView(getActivity());
            line.setText(m.text);
            line.setGravity(me.equals(m.from) ? Gravity.END : Gravity.START);
            messageList.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** 返回键：关闭聊天界面，结果为 RESULT_OK（会话可能有新消息） */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
