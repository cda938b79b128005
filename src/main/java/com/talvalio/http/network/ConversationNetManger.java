/*
 * Manages the signed-in user's chat sessions. fetchConversations posts getIMSessionList for the
 * current account and returns the raw response. The caller passes that response's data to
 * parseBaseResponse2Conversions, which appends one Conversation per usable session.
 * deleteConversation removes one session by shop id. The top-level imUserId and password are
 * copied into every parsed conversation.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationNetManger extends BaseNetManager {
    public static final String TAG = ConversationNetManger.class.getSimpleName();

    /**
     * 获取网络会话列表
     */
    public static BaseResponse fetchConversations() {
        BaseResponse baseResponse = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cxyUserId", UserManager.getUser().getAccountId());
        parameters = setParams(parameters);
        parameters.put("command", "appgw.service.IMservice.getIMSessionList");
        parameters.put("params", params);
        String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(parameters));
        baseResponse = ProtocolUtil.parseBaseResponseJsonByGson(json);
        return baseResponse;
    }

    /**
     * 将网络获取的会话数据填充到会话对象中
     */
    @SuppressWarnings("unchecked")
	public static boolean parseBaseResponse2Conversions(Map<String, Object> ret, List<Conversation> list) {
        boolean isDataExist = false;
        try {
            if (ret != null) {
                // 先构造静态字段值
                String myImId = "";
                String password = "";

                if(ret.containsKey("imUserId"))
                    myImId = StringUtil.nullToEmpty(ret.get("imUserId"));
                if(ret.containsKey("password"))
                    password = StringUtil.nullToEmpty(ret.get("password"));

                // 解析list
                List<Map<String, Object>> sessions = (List<Map<String, Object>>)(ret.get("sessionList"));
                // Each session gets a new Conversation, which is added only when parseConversion
                // accepts it.
                for (Map<String, Object> sessionMap : sessions) {
                    Conversation conversation = new Conversation();
                    if(parseConversion(sessionMap, conversation, myImId, password)) {
                        list.add(conversation);
                    }
                }
                isDataExist = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        if (isDataExist == false) {
            list.clear();
        }
        return isDataExist;
    }


    @SuppressWarnings("unchecked")
	private static boolean parseConversion(Map<String, Object> resultMap, Conversation conversation, String myImId, String password) {

        String myName = StringUtil.nullToEmpty(resultMap.get("fromUserName")),
                myHeadUrl = StringUtil.nullToEmpty(resultMap.get("fromUserHeadUrl")),
                shopIMId = StringUtil.nullToEmpty(resultMap.get("toUserId")),
                shopName = StringUtil.nullToEmpty(resultMap.get("toUserName")),
                shopIconUrl = StringUtil.nullToEmpty(resultMap.get("toUserHeadUrl")),
                shopThumbnailUrl = StringUtil.nullToEmpty(resultMap.get("thumbnailUrl")),
                shopId = StringUtil.nullToEmpty(resultMap.get("toCxyUserId")),
                lastChatContent = StringUtil.nullToEmpty(resultMap.get("lastContent")),
                lastChatTime = StringUtil.nullToEmpty(resultMap.get("lastTime")),
                topic = StringUtil.nullToEmpty(resultMap.get("topic"));

        conversation.setMyName(myName);
        conversation.setMyHeadUrl(myHeadUrl);
        conversation.setShopIMId(shopIMId);
        conversation.setShopName(shopName);
        conversation.setShopIconUrl(shopIconUrl);
        conversation.setShopThumbnailUrl(shopThumbnailUrl);
        conversation.setShopId(shopId);
        conversation.setMyImId(myImId);
        conversation.setLastChatContent(lastChatContent);
        conversation.setLastChatTime(lastChatTime);
        conversation.setPassword(password);
        conversation.setTopic(EaseChatUtil.ChatTopic.parse(topic));


        // 扩展参数可能是Map，也可能是JSON字符串
        try {
            if (resultMap.containsKey("imExtendParams")) {
                Object value = resultMap.get("imExtendParams");
                // A map is stored as-is through an unchecked cast. Any other value is turned into
                // a string and parsed by gson into a HashMap.
                if (value instanceof Map) {
                    conversation.setImExtendParams((Map<String, String>)value);
                } else {
                    HashMap<String, String> temp = new HashMap<String, String>();
                    conversation.setImExtendParams(
                            gson.fromJson(
                                    StringUtil.nullToEmpty(value), temp.getClass())
                    );
                }


            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        return TextUtils.isEmpty(shopIMId) ? false : true;
    }

    /**
     * Sends the shop id as cxyBusinessId for the current account and returns the parsed response
     * without checking its code.
     */
    public static BaseResponse deleteConversation(String shopId) {
        BaseResponse baseResponse;
        Map<String, Object> parameters = new HashMap<String, Object>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cxyUserId", UserManager.getUser().getAccountId());
        params.put("cxyBusinessId", shopId);
        parameters = setParams(parameters);
        parameters.put("command", "appgw.service.IMservice.deleteIMSessionItem");
        parameters.put("params", params);
        String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(parameters));
        baseResponse = ProtocolUtil.parseBaseResponseJsonByGson(json);
        return baseResponse;
    }
}
