/*
 * Fetches the user's chat conversations off the main thread, parses them into a shared list, and
 * reports the outcome through a FetchEaseCallback on the main thread. When parsing succeeds with
 * at least one entry, it also logs into the IM service with the first conversation's credentials
 * and, once logged in, asks EaseChatUtil to fill in each conversation's latest message. The
 * successed flag and the list are written in doInBackground and read in onPostExecute, which
 * AsyncTask runs afterwards.
 */
package com.talvalio.common.easeChat;

import android.os.AsyncTask;

import com.hyphenate.cxyycdchatui.helper.ChatUtil;
import com.talvalio.http.network.ConversationNetManger;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Conversation;

import java.util.ArrayList;
import java.util.List;
import com.talvalio.util.protocol.ProtocolUtil;

public class ConversationsTask extends AsyncTask<Void, Integer, BaseResponse> {

    boolean successed = false;
    List<Conversation> conversations = new ArrayList<>();

    FetchEaseCallback mCallback = null;

    public ConversationsTask(FetchEaseCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        BaseResponse response = ConversationNetManger.fetchConversations();

        if (ProtocolUtil.HTTP_OK.equals(response.getCode())) {

            successed = ConversationNetManger.parseBaseResponse2Conversions(
                    response.getData(), conversations);

            if (successed && conversations.size() > 0) {
                forceIMLogin(conversations.get(0));
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(BaseResponse response) {

        super.onPostExecute(response);

        // A parse failure and any code other than OK or invalid token both reach FetchFalse with
        // an empty message; only the invalid-token code triggers tokenInvalid.
        if (ProtocolUtil.HTTP_OK.equals(response.getCode())) {

            if (successed == true) {
                mCallback.FetchSuccess(conversations);
            } else {
                mCallback.FetchFalse("");
            }

        } else if (ProtocolUtil.INVALID_TOKEN.equals(response.getCode())) {
            mCallback.tokenInvalid();
        } else {
            mCallback.FetchFalse("");
        }
    }

    // 用会话中的IM账号登录，成功后获取各会话的最新消息
    private void forceIMLogin(Conversation conversation) {
        EaseChatUtil.forceLogin(conversation.getMyImId(), conversation.getPassword(), new ChatUtil.EaseLoginStatus() {
            @Override
            public void success() {
                EaseChatUtil.getConversationLastInfo(conversations);
            }

            @Override
            public void fail(String errorMessage) {

            }
        });
    }
}
