package com.talvalio.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.model.entity.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 添加车辆时可选的省份(车牌前缀). 存于 Province 表, 主键为 province_id;
 * 城市不在本表中, 存于 City 表并以 province_id 关联, 由 ProvinceManager 手动读写.
 * Gson 字段名与服务器 car.queryCarConditionList 及 raw/car_city.json 一致.
 */
@DatabaseTable(tableName = "Province")
public class Province implements Serializable {

    private static final long serialVersionUID = -2604315738217006213L;

    public static final String COLUMN_PROVINCE_ID = "province_id";
    public static final String COLUMN_PROVINCE_NAME = "province_name";
    public static final String COLUMN_PROVINCE_PREFIX = "province_prefix";

    @SerializedName("ProvinceID")
    @DatabaseField(columnName = COLUMN_PROVINCE_ID, id = true)
    private String provinceID;
    @SerializedName("ProvinceName")
    @DatabaseField(columnName = COLUMN_PROVINCE_NAME)
    private String provinceName;
    /** 车牌前缀, 如 "京" */
    @SerializedName("ProvincePrefix")
    @DatabaseField(columnName = COLUMN_PROVINCE_PREFIX)
    private String provincePrefix;

    /** 不入库 */
    @SerializedName("Cities")
    private List<City> cities;

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvincePrefix() {
        return provincePrefix;
    }

    public void setProvincePrefix(String provincePrefix) {
        this.provincePrefix = provincePrefix;
    }

    /**
     * 从未设置时返回空列表
     */
    public List<City> getCities() {
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities;
    }

    public void setCities(Collection<City> cities) {
        if (cities == null || cities instanceof List) {
            this.cities = (List<City>) cities;
        } else {
            this.cities = new ArrayList<>(cities);
        }
    }
}
