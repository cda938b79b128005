package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * "我的"页面的一个栏目 (appService.new.getBlocks 的 blocks 项), 存于 Block 表, 按 position 列读写.
 * 服务器按组下发, 同组栏目 type 相同; 组按 type 连续排列 (见 BlocksManager.groupBlocks).
 */
@DatabaseTable(tableName = "Block")
public class Block implements Serializable {

    private static final long serialVersionUID = 1552017583517639385L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "position")
    private String position;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "eventId")
    private String eventId;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "typeName")
    private String typeName;
    @DatabaseField(columnName = "typeInfo")
    private String typeInfo;
    @DatabaseField(columnName = "valueLogin")
    private String valueLogin;
    @DatabaseField(columnName = "valueLogout")
    private String valueLogout;
    @DatabaseField(columnName = "badgeTextLogin")
    private String badgeTextLogin;
    @DatabaseField(columnName = "badgeTextLogout")
    private String badgeTextLogout;
    @DatabaseField(columnName = "iconUrl")
    private String iconUrl;
    @DatabaseField(columnName = "targetUrl")
    private String targetUrl;
    @DatabaseField(columnName = "hideInLogout")
    private boolean hideInLogout;
    @DatabaseField(columnName = "showBadge")
    private boolean showBadge;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(String typeInfo) {
        this.typeInfo = typeInfo;
    }

    public String getValueLogin() {
        return valueLogin;
    }

    public void setValueLogin(String valueLogin) {
        this.valueLogin = valueLogin;
    }

    public String getValueLogout() {
        return valueLogout;
    }

    public void setValueLogout(String valueLogout) {
        this.valueLogout = valueLogout;
    }

    public String getBadgeTextLogin() {
        return badgeTextLogin;
    }

    public void setBadgeTextLogin(String badgeTextLogin) {
        this.badgeTextLogin = badgeTextLogin;
    }

    public String getBadgeTextLogout() {
        return badgeTextLogout;
    }

    public void setBadgeTextLogout(String badgeTextLogout) {
        this.badgeTextLogout = badgeTextLogout;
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

    public boolean isHideInLogout() {
        return hideInLogout;
    }

    public void setHideInLogout(boolean hideInLogout) {
        this.hideInLogout = hideInLogout;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 内容相同即相等 (不比较库中的自增 id), 用于比较两次读取的栏目
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Block)) {
            return false;
        }
        Block b = (Block) o;
        return hideInLogout == b.hideInLogout && showBadge == b.showBadge
                && TextUtils.equals(position, b.position) && TextUtils.equals(name, b.name)
                && TextUtils.equals(eventId, b.eventId) && TextUtils.equals(type, b.type)
                && TextUtils.equals(typeName, b.typeName) && TextUtils.equals(typeInfo, b.typeInfo)
                && TextUtils.equals(valueLogin, b.valueLogin) && TextUtils.equals(valueLogout, b.valueLogout)
                && TextUtils.equals(badgeTextLogin, b.badgeTextLogin) && TextUtils.equals(badgeTextLogout, b.badgeTextLogout)
                && TextUtils.equals(iconUrl, b.iconUrl) && TextUtils.equals(targetUrl, b.targetUrl)
                && TextUtils.equals(updateTime, b.updateTime);
    }

    @Override
    public int hashCode() {
        int result = position != null ? position.hashCode() : 0;
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
