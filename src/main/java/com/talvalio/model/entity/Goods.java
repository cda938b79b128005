package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 首页推荐商品 (appService.getGoodsList 的 goodsList 项), 存于 Goods 表; eventId 为服务器的 umengId.
 */
@DatabaseTable(tableName = "Goods")
public class Goods implements Serializable {

    private static final long serialVersionUID = 462332275170756705L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "numIid")
    private String numIid;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "reservePrice")
    private String reservePrice;
    @DatabaseField(columnName = "finalPrice")
    private String finalPrice;
    @DatabaseField(columnName = "pictUrl")
    private String pictUrl;
    @DatabaseField(columnName = "itemUrl")
    private String itemUrl;
    @DatabaseField(columnName = "volume")
    private String volume;
    @DatabaseField(columnName = "category")
    private String category;
    @DatabaseField(columnName = "categoryName")
    private String categoryName;
    @DatabaseField(columnName = "customTitle")
    private String customTitle;
    @DatabaseField(columnName = "describe")
    private String describe;
    @DatabaseField(columnName = "isPost")
    private String isPost;
    @DatabaseField(columnName = "eventId")
    private String eventId;

    public String getNumIid() {
        return numIid;
    }

    public void setNumIid(String numIid) {
        this.numIid = numIid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReservePrice() {
        return reservePrice;
    }

    public void setReservePrice(String reservePrice) {
        this.reservePrice = reservePrice;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getPictUrl() {
        return pictUrl;
    }

    public void setPictUrl(String pictUrl) {
        this.pictUrl = pictUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getIsPost() {
        return isPost;
    }

    public void setIsPost(String isPost) {
        this.isPost = isPost;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
