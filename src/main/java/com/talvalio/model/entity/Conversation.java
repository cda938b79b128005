package com.talvalio.model.entity;

import com.talvalio.common.easeChat.EaseChatUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 客服会话列表的一项 (IMservice.getIMSessionList 的 sessionList 项), 由 ConversationNetManger 解析;
 * 最后一条消息和未读数由环信本地会话补充.
 */
public class Conversation implements Serializable {

    private static final long serialVersionUID = 1112487772473541307L;

    private String myName;
    private String myHeadUrl;
    private String myImId;
    private String password;
    private String shopIMId;
    private String shopName;
    private String shopIconUrl;
    private String shopThumbnailUrl;
    private String shopId;
    private String lastChatContent;
    private String lastChatTime;
    private long lastChatTimeLong;
    private EaseChatUtil.ChatTopic topic;
    private int unReadCounts;
    /** 会话的扩展参数 */
    private Map<String, Object> imExtendParams;

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getMyHeadUrl() {
        return myHeadUrl;
    }

    public void setMyHeadUrl(String myHeadUrl) {
        this.myHeadUrl = myHeadUrl;
    }

    public String getMyImId() {
        return myImId;
    }

    public void setMyImId(String myImId) {
        this.myImId = myImId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getShopIMId() {
        return shopIMId;
    }

    public void setShopIMId(String shopIMId) {
        this.shopIMId = shopIMId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopIconUrl() {
        return shopIconUrl;
    }

    public void setShopIconUrl(String shopIconUrl) {
        this.shopIconUrl = shopIconUrl;
    }

    public String getShopThumbnailUrl() {
        return shopThumbnailUrl;
    }

    public void setShopThumbnailUrl(String shopThumbnailUrl) {
        this.shopThumbnailUrl = shopThumbnailUrl;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getLastChatContent() {
        return lastChatContent;
    }

    public void setLastChatContent(String lastChatContent) {
        this.lastChatContent = lastChatContent;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public long getLastChatTimeLong() {
        return lastChatTimeLong;
    }

    public void setLastChatTimeLong(long lastChatTimeLong) {
        this.lastChatTimeLong = lastChatTimeLong;
    }

    public EaseChatUtil.ChatTopic getTopic() {
        return topic;
    }

    public void setTopic(EaseChatUtil.ChatTopic topic) {
        this.topic = topic;
    }

    public int getUnReadCounts() {
        return unReadCounts;
    }

    public void setUnReadCounts(int unReadCounts) {
        this.unReadCounts = unReadCounts;
    }

    public Map<String, Object> getImExtendParams() {
        return imExtendParams;
    }

    public void setImExtendParams(Map<String, String> imExtendParams) {
        this.imExtendParams = imExtendParams == null ? null : new HashMap<String, Object>(imExtendParams);
    }
}
