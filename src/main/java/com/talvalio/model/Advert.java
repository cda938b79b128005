/*
 * Holds one advertisement, with its placement, text, image, landing link and two lists of
 * reporting URLs. The URL lists are kept as strings and parsed back into lists with a Gson
 * instance from MyAppUtils.genGson, which is created lazily.
 */
package com.talvalio.model;

import com.drarinor.applib.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.util.MyAppUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 广告
 */
public class Advert implements Serializable {

    /** id */
    private int id;
    /** 广告位id */
    private String placementId;
    /** 广告标题 */
    private String title;
    /** 广告简洁描述 */
    private String desc;
    /** 广告图片url */
    private String imgUrl;
    /** 广告url(点击跳转url) */
    private String landingUrl;
    /** 广告展示上报url */
    private String showRptUrls;
    /** 广告点击上报url */
    private String clickRptUrls;

    /**
     * Marked transient so Java serialization skips it, and getGson rebuilds it on first use after
     * deserialization.
     */
    private transient Gson gson;

    private Gson getGson() {
        if (gson == null) {
            gson = MyAppUtils.genGson();
        }
        return gson;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    /**
     * The stored string is parsed as a JSON array on every call. When the field is null,
     * nullToEmpty hands Gson an empty string, and Gson returns null for that instead of an empty
     * list.
     */
    public List<String> getShowRptUrls() {
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> urls = getGson().fromJson(StringUtil.nullToEmpty(showRptUrls), type);
        return urls;
    }

    /**
     * The list is stored through StringUtil.nullToEmpty as a string, and getShowRptUrls expects
     * that string to parse as a JSON array.
     */
    public void setShowRptUrls(List<String> showRptUrls) {
        this.showRptUrls = StringUtil.nullToEmpty(showRptUrls);
    }

    public List<String> getClickRptUrls() {
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> urls = getGson().fromJson(StringUtil.nullToEmpty(clickRptUrls), type);
        return urls;
    }

    public void setClickRptUrls(List<String> clickRptUrls) {
        this.clickRptUrls = StringUtil.nullToEmpty(clickRptUrls);
    }

    @Override
    public String toString() {
        // The report URLs are printed as their raw stored strings, not as parsed lists.
        return "Advert{" +
                "id='" + id + '\'' +
                ", placementId='" + placementId + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", landingUrl='" + landingUrl + '\'' +
                ", showRptUrls=" + showRptUrls +
                ", clickRptUrls=" + clickRptUrls +
                '}';
    }

}
