package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.MessageNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * Loads the message categories and caches them for code "1000". Then it reports the list, the
 * result and the token timeout flag to the callback.
 */
public class LoadMessageCategoryTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LoadMessageTypeTask";
    private AsyncInterfaceCallBack mInterfaceCallBack;
    private List<MessageCategory> listNetMessageCategory;
    private boolean isTokenTimeOut;
    private boolean result;

    public LoadMessageCategoryTask(AsyncInterfaceCallBack asyncInterface) {
        if (asyncInterface != null) {
            mInterfaceCallBack = asyncInterface;
        } else {
            mInterfaceCallBack = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse response = MessageNetManager.loadMessageCategory();
            String code = response.getCode();
            // Any code other than "1000" or "4001" leaves result false but carries on. Parsing
            // then yields an empty list, nothing is cached, and the event is still posted.
            if (ProtocolUtil.HTTP_OK.equals(code)) {
                result = true;
            } else if (ProtocolUtil.INVALID_TOKEN.equals(code)) {
                isTokenTimeOut = true;
                return false;
            }
            listNetMessageCategory = getMessageCategory(response);
            // 获取消息类消息对象
            MessageCategory messageCategory = null;
            // Only the first category of type "merchant" is used.
            for (MessageCategory d : listNetMessageCategory) {
                if ("merchant".equals(d.getCategoryType())) {
                    messageCategory = d;
                    break;
                }
            }
            // 消息类设置已读数目
            if (messageCategory != null) {
                // This overwrites the server's unread count for that category with the stored
                // value, or 0 if none is stored, before caching.
                int numberRead = SPManager.get("message_im_unread", 0);
                messageCategory.setCategoryUnReadNumber(numberRead);
                MessageManager.syncIMMsgUnreadCount(null);
            }

            if (result) {
                MessageManager.resetMessageCategory(listNetMessageCategory);
            }
            // 发送消息更新事件
            MyEvent event = new MyEvent();
            event.setEventId("App_MessageChanged");
            EventUtil.sendEvent(event, false);
        } catch (Exception ex) {
            // Depending on where the failure happened, listNetMessageCategory may be null or
            // already parsed.
            LogUtils.e(TAG, "An error occur when get Message from database", ex);
            result = false;
        }
        return result;
    }

    /**
     * Never returns null. It returns an empty list for a code other than "1000", missing data or
     * missing bizTypeList; a parse error throws, so the load fails and the cache is kept.
     */
    private List<MessageCategory> getMessageCategory(BaseResponse response) {
        List<MessageCategory> messageCategories = new ArrayList<>();
        String code = response.getCode();
        if (!ProtocolUtil.HTTP_OK.equals(code)) {
            return messageCategories;
        }
        try {
            Map<String, Object> data = response.getData();
            if (data == null) {
                return messageCategories;
            }
            // Logged-in users get the counts under keys "1" and "2". If unreadNumbers is missing,
            // the stored counts are kept.
            if (UserManager.isLogined()) {
                Object obj = data.get("unreadNumbers");
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    // Unchecked cast: a value that is not a string under key "1" or "2" throws
                    // ClassCastException and fails the whole load.
                    Map<String, Object> dataUnreadNumbers = (Map<String, Object>) obj;

                    String messageImportUnread = (String) dataUnreadNumbers.get("1");
                    String messageNormalUnread = (String) dataUnreadNumbers.get("2");

                    int importNum = Utils.CastUtils.cast(messageImportUnread, 0);
                    int normalNum = Utils.CastUtils.cast(messageNormalUnread, 0);

                    SPManager.storeMessageImportUnread(importNum);
                    SPManager.storeMessageNormalUnread(normalNum);
                }
            } else {
                // 未登录获取链接，将未读消息设为0
                SPManager.storeMessageImportUnread(0);
                SPManager.storeMessageNormalUnread(0);
            }

            Object obj = data.get("bizTypeList");
            if (obj == null || TextUtils.isEmpty(obj.toString())) {
                return messageCategories;
            }
            List<Map<String, Object>> messageCateList = (List<Map<String, Object>>) obj;

            for (Map<String, Object> d : messageCateList) {
                MessageCategory m = new MessageCategory();

                String categoryType = (String) d.get("bizType");
                String categoryIconUrl = (String) d.get("iconUrl");
                String categoryMsgContent = (String) d.get("msgContent");
                String categoryMsgTime = (String) d.get("msgDate");
                String categoryLevel = (String) d.get("level");
                String categoryName = (String) d.get("bizTypeName");
                String categoryUnread = (String) d.get("unreadNumber");
                // A missing or unparsable count falls back to the default 0 passed here.
                int categoryNumber = Utils.CastUtils.cast(categoryUnread, 0);

                m.setCategoryIconUrl(categoryIconUrl);
                m.setCategoryLevel(categoryLevel);
                m.setCategoryName(categoryName);
                m.setCategoryUnReadNumber(categoryNumber);
                m.setCategoryMsgTime(categoryMsgTime);
                m.setCategoryType(categoryType);
                m.setCategoryMsgContent(categoryMsgContent);

                messageCategories.add(m);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        }

        return messageCategories;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mInterfaceCallBack != null) {
            // listNetMessageCategory is null after a "4001" code.
            mInterfaceCallBack.gotMessageCategory(listNetMessageCategory, result, isTokenTimeOut);
        }
    }

    public interface AsyncInterfaceCallBack {
        public void gotMessageCategory(List<MessageCategory> listNetMessageCategory,
                                       boolean result, boolean isTokenTimeOut);
    }

}
