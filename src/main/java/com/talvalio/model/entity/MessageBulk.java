package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 公告消息 (message.notice.list 的 msgList 项, type 为 "bulk"), 存于 MessageBulk 表, 以 msgId 为主键.
 */
@DatabaseTable(tableName = "MessageBulk")
public class MessageBulk implements Serializable {

    private static final long serialVersionUID = 4938632090878242903L;

    @DatabaseField(columnName = "msgId", id = true)
    private String msgId;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "msgTitle")
    private String msgTitle;
    @DatabaseField(columnName = "msgSummary")
    private String msgSummary;
    @DatabaseField(columnName = "iconUrl")
    private String iconUrl;
    @DatabaseField(columnName = "targetUrl")
    private String targetUrl;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgSummary() {
        return msgSummary;
    }

    public void setMsgSummary(String msgSummary) {
        this.msgSummary = msgSummary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
