package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 客服会话菜单项 (IMservice.getFunctionList 的 functionList 项), 存于 EaseChatConfig 表;
 * rspUrl 为服务器的 url.
 */
@DatabaseTable(tableName = "EaseChatConfig")
public class EaseChatConfig implements Serializable {

    private static final long serialVersionUID = 1015364637538153692L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "iconUrl")
    private String iconUrl;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "umengEvent")
    private String umengEvent;
    @DatabaseField(columnName = "rspUrl")
    private String rspUrl;
    @DatabaseField(columnName = "actionType")
    private String actionType;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUmengEvent() {
        return umengEvent;
    }

    public void setUmengEvent(String umengEvent) {
        this.umengEvent = umengEvent;
    }

    public String getRspUrl() {
        return rspUrl;
    }

    public void setRspUrl(String rspUrl) {
        this.rspUrl = rspUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
