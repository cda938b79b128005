package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.MessageNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * Loads one page of messages for categoryType. The callback gets the full page, but only the first
 * ten messages are cached.
 */
public class LoadMessageTask extends AsyncTask<Object, Integer, Boolean> {
    public static final String TAG = "LoadMessageTask";

    private AsyncInterface mInterface;
    List<Message> listNetMessage;
    private boolean isTokenTimeOut = false;
    String categoryType = "";

    public LoadMessageTask(AsyncInterface asyncInterface, String cType) {
        if (asyncInterface != null) {
            mInterface = asyncInterface;
        } else {
            mInterface = null;
        }
        categoryType = cType;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean result = false;
        // Outside the try: a missing params[0], a null, or a non-Integer value throws here instead
        // of returning false.
        int pageIndex = (Integer) params[0];
        try {
            BaseResponse response = MessageNetManager.loadMessageList(pageIndex, categoryType);
            String code = response.getCode();
            // Any other code leaves result false, parses to an empty list and caches nothing.
            if (ProtocolUtil.HTTP_OK.equals(code)) {
                result = true;
            } else if (ProtocolUtil.INVALID_TOKEN.equals(code)) {
                isTokenTimeOut = true;
                // Returns before parsing, so listNetMessage stays null in the callback.
                return false;
            }
            listNetMessage = getMessage(response, categoryType);
            // Example: a page of 25 messages caches 10 and reports 25. An empty page resets the
            // cache with an empty list.
            if (result) {
                List<Message> netMessageFirstTen = new ArrayList<>();
                for (int i = 0; i < listNetMessage.size(); i++) {
                    Message m = listNetMessage.get(i);
                    if (i < 10) {
                        netMessageFirstTen.add(m);
                    } else {
                        break;
                    }
                }
                MessageManager.resetMessages(netMessageFirstTen);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "An error occur when get Message from database", ex);
            result = false;
        }
        return result;
    }

    /**
     * Never returns null. Every message gets categoryType as its bizType and msgNeedUpdate false.
     */
    private List<Message> getMessage(BaseResponse response, String categoryType) {
        List<Message> messages = new ArrayList<>();
        String code = response.getCode();
        if (!ProtocolUtil.HTTP_OK.equals(code)) {
            return messages;
        }
        try {
            Map<String, Object> data = response.getData();
            if (data == null) {
                return messages;
            }
            Object obj = data.get("messageList");
            if (obj == null || TextUtils.isEmpty(obj.toString())) {
                return messages;
            }
            // Unchecked cast: any field that is not a string throws ClassCastException in the loop
            // below.
            List<Map<String, Object>> messageList = (List<Map<String, Object>>) obj;

            for (Map<String, Object> d : messageList) {
                Message msg = new Message();
                msg.setBizType(categoryType);

                String msgDetailSubBizTypeName = (String) d.get("bizTypeName");
                String msgDetailSubBizType = (String) d.get("bizType");
                String msgDetailMsgId = (String) d.get("msgId");
                String msgDetailMsgType = (String) d.get("msgType");
                String msgDetailMsgObj = (String) d.get("msgObj");
                String msgDetailMsgContent = (String) d.get("msgContent");
                String msgDetailMsgTitle = (String) d.get("msgTitle");
                String msgDetailMsgIsRead = (String) d.get("readed");
                String msgDetailMsgLevel = (String) d.get("level");
                String msgDetailMsgTime = (String) d.get("msgTime");
                String msgDetailMsgUseDetailLink = (String) d.get("useDetailLink");
                String msgDetailMsgDetailTip = (String) d.get("detailTip");
                String msgDetailMsgDetailLink = (String) d.get("detailLink");

                msg.setSubBizType(msgDetailSubBizType);
                msg.setSubBizTypeName(msgDetailSubBizTypeName);
                msg.setMsgId(msgDetailMsgId);
                msg.setMsgType(msgDetailMsgType);
                msg.setMsgObj(msgDetailMsgObj);
                msg.setMsgContent(msgDetailMsgContent);
                msg.setMsgTime(msgDetailMsgTime);
                msg.setMsgLevel(msgDetailMsgLevel);
                msg.setMsgIsRead(msgDetailMsgIsRead);
                msg.setMsgNeedUpdate(false);
                msg.setMsgTitle(msgDetailMsgTitle);
                msg.setMsgUseDetailLink(msgDetailMsgUseDetailLink);
                msg.setMsgDetailTip(msgDetailMsgDetailTip);
                msg.setMsgDetailLink(msgDetailMsgDetailLink);


                messages.add(msg);
            }
        } catch (Exception e) {
            LogUtils.e("getMessage", e);
            throw new RuntimeException(e);
        }

        return messages;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mInterface != null) {
            mInterface.gotMessage(listNetMessage, result, isTokenTimeOut);
        }
        super.onPostExecute(result);
    }

    public interface AsyncInterface {
        public void gotMessage(List<Message> listNetMessage, boolean result,
                               boolean isTokenTimeOut);
    }
}
