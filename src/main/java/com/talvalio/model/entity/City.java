package com.talvalio.model.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.model.Province;

import java.io.Serializable;

/**
 * 添加车辆时可选的城市及其车辆信息要求(车架号/发动机号/车主名需要的位数).
 * 存于 City 表, 以 province_id 关联所属省份; ProvinceManager 按 car_number_prefix 前缀删除旧城市.
 * Gson 字段名与服务器 car.queryCarConditionList 及 raw/car_city.json 一致.
 */
@DatabaseTable(tableName = "City")
public class City implements Serializable {

    private static final long serialVersionUID = 5520873195460741862L;

    public static final String COLUMN_PROVINCE_ID = "province_id";
    public static final String COLUMN_CAR_NUMBER_PREFIX = "car_number_prefix";

    @DatabaseField(generatedId = true)
    private int id;
    @SerializedName("CityID")
    @DatabaseField(columnName = "city_id")
    private String cityID;
    @SerializedName("CityName")
    @DatabaseField(columnName = "city_name")
    private String cityName;
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;
    /** 车架号需要输入的位数, "0" 不需要, "99" 全部 */
    @SerializedName("CarCodeLen")
    @DatabaseField(columnName = "car_code_len")
    private String carCodeLen;
    /** 发动机号需要输入的位数 */
    @SerializedName("CarEngineLen")
    @DatabaseField(columnName = "car_engine_len")
    private String carEngineLen;
    @SerializedName("CarOwnerLen")
    @DatabaseField(columnName = "car_owner_len")
    private String carOwnerLen;
    @SerializedName("ProxyEnable")
    @DatabaseField(columnName = "proxy_enable")
    private String proxyEnable;
    /** 车牌前缀, 如 "京" 或 "粤B" */
    @SerializedName("CarNumberPrefix")
    @DatabaseField(columnName = COLUMN_CAR_NUMBER_PREFIX)
    private String carNumberPrefix;
    @DatabaseField(columnName = COLUMN_PROVINCE_ID)
    private String provinceId;

    /** 所属省份, 只在内存中, 不入库 */
    private transient Province province;

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCarCodeLen(String carCodeLen) {
        this.carCodeLen = carCodeLen;
    }

    public void setCarEngineLen(String carEngineLen) {
        this.carEngineLen = carEngineLen;
    }

    public void setCarOwnerLen(String carOwnerLen) {
        this.carOwnerLen = carOwnerLen;
    }

    public void setProxyEnable(String proxyEnable) {
        this.proxyEnable = proxyEnable;
    }

    public String getCarNumberPrefix() {
        return carNumberPrefix;
    }

    public void setCarNumberPrefix(String carNumberPrefix) {
        this.carNumberPrefix = carNumberPrefix;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(Province province) {
        this.province = province;
    }
}
