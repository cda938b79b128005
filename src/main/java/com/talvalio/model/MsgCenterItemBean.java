package com.talvalio.model;

import java.io.Serializable;

/**
 * 消息中心列表的一行: viewType 决定布局, itemType 为消息分类 (bizType, 客服会话为 "merchant"),
 * showBadge/badge 为角标.
 */
public class MsgCenterItemBean implements Serializable {

    private static final long serialVersionUID = 133553062099126999L;

    private int viewType;
    private String itemType;
    private String title;
    private String content;
    private String dateTime;
    private String iconUrl;
    private String actionUrl;
    private boolean showBadge;
    private String badge;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }
}
