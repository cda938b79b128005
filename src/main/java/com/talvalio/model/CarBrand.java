package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 车品牌 (car.queryCarBrandInfoList 的 brandList 项), 缓存于 CarBrand 表.
 * CarModelSelectManager 以 brand 列查询; "其他" 品牌的 brandId 为 "-1", 只在内存中.
 */
@DatabaseTable(tableName = "CarBrand")
public class CarBrand implements Serializable {

    private static final long serialVersionUID = 3310642287914476203L;

    public static final String COLUMN_BRAND = "brand";

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "brandId")
    private String brandId;
    /** 品牌名称 */
    @DatabaseField(columnName = COLUMN_BRAND)
    private String brand;
    @DatabaseField(columnName = "brandCode")
    private String brandCode;
    /** 索引字母 */
    @DatabaseField(columnName = "sortLetter")
    private String sortLetter;
    @DatabaseField(columnName = "logoUrl")
    private String logoUrl;
    /** 服务器更新时间 yyyy-MM-dd HH:mm:ss */
    @DatabaseField(columnName = "timeStampServer")
    private String timeStampServer;
    /** 本地拉取时间 yyyy-MM-dd HH:mm:ss */
    @DatabaseField(columnName = "timeStampLocal")
    private String timeStampLocal;
    /** 品牌名拼音, 用于检索 */
    @DatabaseField(columnName = "fullBrand")
    private String fullBrand;
    @DatabaseField(columnName = "isHot")
    private boolean hot;

    public int getId() {
        return id;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTimeStampServer() {
        return timeStampServer;
    }

    public void setTimeStampServer(String timeStampServer) {
        this.timeStampServer = timeStampServer;
    }

    public String getTimeStampLocal() {
        return timeStampLocal;
    }

    public void setTimeStampLocal(String timeStampLocal) {
        this.timeStampLocal = timeStampLocal;
    }

    public String getFullBrand() {
        return fullBrand;
    }

    public void setFullBrand(String fullBrand) {
        this.fullBrand = fullBrand;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
