package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 界面配置项 (appService.getUIConfigList searchType 3 的 "30"~"33" 组), 存于 AppSettingModel 表.
 * 以服务器 id (id 列) 为主键, model_id 为所属组, 只显示 status 为 "1" 的项;
 * action 为 "4" 的项带离线 H5 资源包 (resourceName/resourceUrl/resourceVersion), resourceLocalVersion 为已下载的版本.
 */
@DatabaseTable(tableName = "AppSettingModel")
public class AppSettingModel implements Serializable {

    private static final long serialVersionUID = 6347847354967364293L;

    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "model_id")
    private String modelId;
    @DatabaseField(columnName = "icon")
    private String icon;
    @DatabaseField(columnName = "duration")
    private String duration;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "height")
    private String height;
    @DatabaseField(columnName = "description")
    private String desc;
    @DatabaseField(columnName = "status")
    private String status;
    @DatabaseField(columnName = "width")
    private String width;
    @DatabaseField(columnName = "action")
    private String action;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "modified")
    private String modified;
    @DatabaseField(columnName = "umengEventId")
    private String umengEventId;
    @DatabaseField(columnName = "resourceName")
    private String resourceName;
    @DatabaseField(columnName = "resourceVersion")
    private String resourceVersion;
    @DatabaseField(columnName = "resourceUrl")
    private String resourceUrl;
    @DatabaseField(columnName = "resourceLocalVersion")
    private String resourceLocalVersion;
    @DatabaseField(columnName = "extendParameters")
    private String extendParameters;
    @DatabaseField(columnName = "shortcut")
    private boolean shortcut;
    @DatabaseField(columnName = "showTopRight")
    private String showTopRight;
    @DatabaseField(columnName = "topRightType")
    private String topRightType;
    @DatabaseField(columnName = "topRightText")
    private String topRightText;
    @DatabaseField(columnName = "topRightUrl")
    private String topRightUrl;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getUmengEventId() {
        return umengEventId;
    }

    public void setUmengEventId(String umengEventId) {
        this.umengEventId = umengEventId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceLocalVersion() {
        return resourceLocalVersion;
    }

    public void setResourceLocalVersion(String resourceLocalVersion) {
        this.resourceLocalVersion = resourceLocalVersion;
    }

    public String getExtendParameters() {
        return extendParameters;
    }

    public void setExtendParameters(String extendParameters) {
        this.extendParameters = extendParameters;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public String getShowTopRight() {
        return showTopRight;
    }

    public void setShowTopRight(String showTopRight) {
        this.showTopRight = showTopRight;
    }

    public String getTopRightType() {
        return topRightType;
    }

    public void setTopRightType(String topRightType) {
        this.topRightType = topRightType;
    }

    public String getTopRightText() {
        return topRightText;
    }

    public void setTopRightText(String topRightText) {
        this.topRightText = topRightText;
    }

    public String getTopRightUrl() {
        return topRightUrl;
    }

    public void setTopRightUrl(String topRightUrl) {
        this.topRightUrl = topRightUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
