package com.talvalio.model;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 首页广告 (appService.getUIConfigList 的 "10" 组), 存于 HomePageAd 表, 以广告 id (id 列) 为主键;
 * 只显示 status 为 "1" 的广告. 曝光/点击上报地址以 JSON 数组存储.
 */
@DatabaseTable(tableName = "HomePageAd")
public class HomePageAd implements Serializable {

    private static final long serialVersionUID = 3005774757747319970L;

    @DatabaseField(columnName = "id", id = true)
    private String adId;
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
    @DatabaseField(columnName = "placeholder")
    private String placeholder;
    @DatabaseField(columnName = "badgeText")
    private String badgeText;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;
    /** JSON 数组 */
    @DatabaseField(columnName = "showRptUrls")
    private String showRptUrls;
    /** JSON 数组 */
    @DatabaseField(columnName = "clickRptUrls")
    private String clickRptUrls;

    public HomePageAd() {
    }

    /**
     * 参数顺序与网关返回字段一致; 列表为 null 时存为空串
     */
    public HomePageAd(String adId, String icon, String duration, String title, String height, String desc, String status,
                      String width, String action, String type, String code, String url, String modified,
                      String umengEventId, String resourceName, String resourceVersion, String resourceUrl,
                      String placeholder, String badgeText, List<String> showRptUrls, List<String> clickRptUrls,
                      String updateTime) {
        this.adId = adId;
        this.icon = icon;
        this.duration = duration;
        this.title = title;
        this.height = height;
        this.desc = desc;
        this.status = status;
        this.width = width;
        this.action = action;
        this.type = type;
        this.code = code;
        this.url = url;
        this.modified = modified;
        this.umengEventId = umengEventId;
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
        this.resourceUrl = resourceUrl;
        this.placeholder = placeholder;
        this.badgeText = badgeText;
        setShowRptUrls(showRptUrls);
        setClickRptUrls(clickRptUrls);
        this.updateTime = updateTime;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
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

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 曝光上报地址; 没有时为 null
     */
    public List<String> getShowRptUrls() {
        return parseUrls(showRptUrls);
    }

    public void setShowRptUrls(List<String> showRptUrls) {
        this.showRptUrls = StringUtil.nullToEmpty(showRptUrls);
    }

    /**
     * 点击上报地址; 没有时为 null
     */
    public List<String> getClickRptUrls() {
        return parseUrls(clickRptUrls);
    }

    public void setClickRptUrls(List<String> clickRptUrls) {
        this.clickRptUrls = StringUtil.nullToEmpty(clickRptUrls);
    }

    private static List<String> parseUrls(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return AppUtils.genGson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
