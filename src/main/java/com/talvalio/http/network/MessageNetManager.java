/*
 * Sends message-center requests to the app gateway for the current user: push registration,
 * message categories, per-category message lists, read marking, message details and the bulk
 * notice list. Each method fills a parameter map, mostly keyed by the constants below, and passes
 * it with a gateway command to the inherited post. Most methods return the raw BaseResponse for
 * the caller to parse. getBulkMsgList instead throws NormalException on a code other than HTTP_OK
 * and returns only the data map. parseBulkMsgDataMap then turns that map into MessageBulk objects
 * and stores them through MessageManager.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.common.config.PushConfig;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class MessageNetManager extends BaseNetManager {

    /**
     * Request keys sent by the methods below.
     */
    public static final String MESSAGE_ID = "messageId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String MSG_SIZE = "size";
    public static final String BIZ_TYPE = "bizType";


    /**
     * Keys for category and message entries. Several share the same text: BIZ_TYPE and
     * CATEGORY_TPEY are both "bizType", CATEGORY_MSG_CONTENT and MSG_CONTENT are both
     * "msgContent", and CATEGORY_LEVEL and MSG_LEVEL are both "level".
     */
    public static final String CATEGORY_LIST = "bizTypeList";
    public static final String CATEGORY_TPEY = "bizType";
    public static final String CATEGORY_NAME = "bizTypeName";
    public static final String CATEGORY_MSG_CONTENT = "msgContent";
    public static final String CATEGORY_MSG_TIME = "msgDate";
    public static final String CATEGORY_LEVEL = "level";
    public static final String CATEGORY_ICON_URL = "iconUrl";

    public static final String MSG_TIME = "msgTime";
    public static final String MSG_TITILE = "msgTitle";
    public static final String MSG_TYPE = "msgType";
    public static final String MSG_CONTENT = "msgContent";
    public static final String MSG_OBJ = "msgObj";
    public static final String MSG_IDS = "messageIds";
    public static final String MSG_USE_DETAIl_LINK = "useDetailLink";
    public static final String MSG_ISREAD = "readed";
    public static final String MSG_DETAIL_LINK = "detailLink";
    public static final String MSG_DETAIL_TIP = "detailTip";
    public static final String MSG_LIST = "messageList";
    public static final String MSG_ID = "msgId";
    public static final String MSG_LEVEL = "level";
    public static final String MSG_UNREAD_NUM = "unreadNumbers";
    public static final String UNREAD_NUMBER = "unreadNumber";



    /*****
     * 设置推送参数
     *
     * @param pushRegId
     * @param accountId
     * @return
     */
    public static BaseResponse setXiaoMiPushId(String pushRegId, String accountId) {
        // Binds the push registration id to the account. accountId is sent as the alias, together
        // with the push version from PushConfig, the fixed device type "Android" and the device id
        // from UserManager.
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("alias", accountId);
        mapParams.put("pushRegId", pushRegId);
        mapParams.put("pushVersion", PushConfig.getXiaoMiPushVersion());
        mapParams.put("deviceType", "Android");
        mapParams.put("deviceId", UserManager.getUser().getDeviceId());
        BaseResponse baseResponse = post(mapParams, "appgw.service.message.bindXiaoMiPushParameters");
        return baseResponse;
    }

    /***
     * 消息请求分类列表
     * @return
     */
    public static BaseResponse loadMessageCategory() {
        // Sized for the single account id entry.
        Map<String, Object> mapParams = new HashMap<>(1);
        String accountId = UserManager.getUser().getAccountId();
        mapParams.put(ACCOUNT_ID, accountId);
        BaseResponse baseResponse = post(mapParams, "appgw.service.message.biz.list");
        return baseResponse;
    }

    /***
     * 加载消息列表
     * @param size
     * @param bizType
     * @return
     */
    public static BaseResponse loadMessageList(int size, String bizType) {
        Map<String, Object> mapParams = new HashMap<>();
        String accountId = UserManager.getUser().getAccountId();
        mapParams.put(ACCOUNT_ID, accountId);
        // size is sent as a string, so 20 goes out as "20".
        mapParams.put(MSG_SIZE, String.valueOf(size));
        mapParams.put(BIZ_TYPE, bizType);
        BaseResponse baseResponse = post(mapParams, "appgw.service.user.queryUserMsgListByBizType");
        return baseResponse;
    }

    /*****
     * 消息已读
     * @param messageList
     * @return
     */
    public static BaseResponse updateMessageReadStatus(List<Message> messageList) {

        // Joins the message ids with ";" and delegates to the string overload. For example, ids
        // "a", "b", "c" become "a;b;c", and an empty list sends "".
        String messageIds = "";

        for (Message message : messageList) {
            // The separator is added only once the string is non-empty, so the result never starts
            // with ";".
            if (!TextUtils.isEmpty(messageIds)) {
                messageIds += ";";
            }
            messageIds += message.getMsgId();
        }

        BaseResponse baseResponse = updateMessageReadStatus(messageIds);
        return baseResponse;
    }

    /*****
     * 消息已读
     * @param messageIds
     * @return
     */
    public static BaseResponse updateMessageReadStatus(String messageIds) {

        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put(MSG_IDS, messageIds);
        BaseResponse baseResponse = post(mapParams, "appgw.service.user.updateMessagesReaded");
        return baseResponse;
    }


    /**
     * 消息详情
     *
     * @param accountId
     * @param messageId
     * @return
     */
    public static BaseResponse queryMessageDetail(String accountId, String messageId) {
        // Unlike the other queries, this one takes accountId from the caller rather than from
        // UserManager.
        Map<String, Object> mapParams = new HashMap<>();

        mapParams.put(MESSAGE_ID, messageId);
        mapParams.put(ACCOUNT_ID, accountId);
        BaseResponse baseResponse = post(mapParams, "appgw.service.user.queryUserMsgDetail");
        return baseResponse;
    }


    /**
     * page is sent as a string. The returned data map may be null, which parseBulkMsgDataMap
     * accepts.
     */
    public static Map<String, Object> getBulkMsgList(int page) throws NormalException {
        Map<String, Object> mapParams = new HashMap<>();
        String accountId = UserManager.getUser().getAccountId();
        mapParams.put(ACCOUNT_ID, accountId);
        mapParams.put("page", String.valueOf(page));

        BaseResponse baseResponse = post(mapParams, "appgw.service.message.notice.list");
        if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        return baseResponse.getData();
    }

    /**
     * Null or empty entries in msgList are skipped, and each kept entry is tagged with type
     * "bulk".
     */
    public static List<MessageBulk> parseBulkMsgDataMap(int page, Map<String, Object> dataMap) {
        List<MessageBulk> messageBulkList = new ArrayList<>();
        if (dataMap != null && dataMap.size() > 0) {
            List<Map> msgList = (List<Map>) dataMap.get("msgList");
            if (msgList != null && msgList.size() > 0) {
                for (Map msg : msgList) {
                    if (msg == null || msg.size() == 0)
                        continue;
                    MessageBulk messageBulk = new MessageBulk();
                    messageBulk.setType("bulk");
                    messageBulk.setMsgId(StringUtil.nullToEmpty(msg.get("id")));
                    messageBulk.setMsgTitle(StringUtil.nullToEmpty(msg.get("msgTitle")));
                    messageBulk.setMsgSummary(StringUtil.nullToEmpty(msg.get("msgSummary")));
                    messageBulk.setIconUrl(StringUtil.nullToEmpty(msg.get("iconUrl")));
                    messageBulk.setTargetUrl(StringUtil.nullToEmpty(msg.get("targetUrl")));
                    messageBulk.setUpdateTime(StringUtil.nullToEmpty(msg.get("updateTime")));
                    messageBulkList.add(messageBulk);
                }
            }
        }
        // Runs even when nothing was parsed, so MessageManager.saveBulkMsgs then receives an empty
        // list for that page.
        MessageManager.saveBulkMsgs(page, messageBulkList);
        return messageBulkList;
    }

}
