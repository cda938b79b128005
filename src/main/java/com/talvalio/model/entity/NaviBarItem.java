package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 底部导航栏的一项 (appService.getAppTabBarItem 的 tabBarItems 项), 存于 NaviBarItem 表;
 * index 为服务器的 sort ("1"~"5"), 图标下载到图片缓存.
 */
@DatabaseTable(tableName = "NaviBarItem")
public class NaviBarItem implements Serializable {

    private static final long serialVersionUID = 6629309251894663878L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "tabIndex")
    private String index;
    @DatabaseField(columnName = "eventId")
    private String eventId;
    @DatabaseField(columnName = "tabBarNormalImg")
    private String tabBarNormalImg;
    @DatabaseField(columnName = "tabBarSelectedImg")
    private String tabBarSelectedImg;
    @DatabaseField(columnName = "tabBarTitle")
    private String tabBarTitle;
    @DatabaseField(columnName = "tabBarNormalTitleColor")
    private String tabBarNormalTitleColor;
    @DatabaseField(columnName = "tabBarSelectedTitleColor")
    private String tabBarSelectedTitleColor;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTabBarNormalImg() {
        return tabBarNormalImg;
    }

    public void setTabBarNormalImg(String tabBarNormalImg) {
        this.tabBarNormalImg = tabBarNormalImg;
    }

    public String getTabBarSelectedImg() {
        return tabBarSelectedImg;
    }

    public void setTabBarSelectedImg(String tabBarSelectedImg) {
        this.tabBarSelectedImg = tabBarSelectedImg;
    }

    public String getTabBarTitle() {
        return tabBarTitle;
    }

    public void setTabBarTitle(String tabBarTitle) {
        this.tabBarTitle = tabBarTitle;
    }

    public String getTabBarNormalTitleColor() {
        return tabBarNormalTitleColor;
    }

    public void setTabBarNormalTitleColor(String tabBarNormalTitleColor) {
        this.tabBarNormalTitleColor = tabBarNormalTitleColor;
    }

    public String getTabBarSelectedTitleColor() {
        return tabBarSelectedTitleColor;
    }

    public void setTabBarSelectedTitleColor(String tabBarSelectedTitleColor) {
        this.tabBarSelectedTitleColor = tabBarSelectedTitleColor;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
