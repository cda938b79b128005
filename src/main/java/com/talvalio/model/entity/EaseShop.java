/*
 * Holds the display and chat-routing details of a shop conversation: name, avatar, last message,
 * shop id, chat ids, a chat topic and extra chat parameters as JSON text. It is not mapped to a
 * table. Instances are either filled field by field through setters or seeded from a Conversation,
 * which supplies only the shop id, the topic and the extended parameters.
 */
package com.talvalio.model.entity;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.common.easeChat.EaseChatUtil;

import java.util.Map;

public class EaseShop {
    private String name;
    private String headUrl;
    private String lastChatTime;
    private String lastChatContent;
    private String shopId;
    private String imId;
    private String imName;
    /**
     * Extra chat parameters kept as JSON object text, produced by the Conversation constructor;
     * anyone reading it must parse it back.
     */
    private String iMExtendParams;
    private EaseChatUtil.ChatTopic topic;

    /**
     * Leaves every field null for callers that fill the object through setters.
     */
    public EaseShop() {

    }

    /**
     * conversation must not be null, since getShopId is called on it straight away. Name, head
     * image, last chat data and the chat ids stay null and must be set afterwards.
     */
    public EaseShop(@NonNull Conversation conversation) {
        String shopId = conversation.getShopId();
        EaseChatUtil.ChatTopic topic = conversation.getTopic();
        this.shopId = shopId;
        this.topic = topic;
        Map<String, Object> params = conversation.getImExtendParams();
        // Only a non-null, non-empty map is serialized, so a missing or empty parameter map leaves
        // iMExtendParams null rather than "{}".
        if (params != null && params.size() > 0) {
            this.iMExtendParams = AppUtils.genGson().toJson(params);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLastChatTime() {
        return this.lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getLastChatContent() {
        return this.lastChatContent;
    }

    public void setLastChatContent(String lastChatContent) {
        this.lastChatContent = lastChatContent;
    }

    public String getShopId() {
        return this.shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getImId() {
        return this.imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImName() {
        return this.imName;
    }

    public void setImName(String imName) {
        this.imName = imName;
    }

    public String getIMExtendParams() {
        return this.iMExtendParams;
    }

    public void setIMExtendParams(String iMExtendParams) {
        this.iMExtendParams = iMExtendParams;
    }

    public EaseChatUtil.ChatTopic getTopic() {
        return this.topic;
    }

    public void setTopic(EaseChatUtil.ChatTopic topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "EaseShop{" +
                "name='" + name + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", lastChatTime='" + lastChatTime + '\'' +
                ", lastChatContent='" + lastChatContent + '\'' +
                ", shopId='" + shopId + '\'' +
                ", imId='" + imId + '\'' +
                ", imName='" + imName + '\'' +
                ", topic='" + topic + '\'' +
                ", iMExtendParams='" + iMExtendParams + '\'' +
                '}';
    }
}
