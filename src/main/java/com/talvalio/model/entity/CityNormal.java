/*
 * ORMLite entity for a city row holding an id, a name, an English-name column, an area code, a
 * numeric status and a hot flag, with column-name constants for queries and plain accessors.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CityNormal")
public class CityNormal {

    public static final String COLUMN_CITY_ID = "cityId";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CITY_NAME = "city_name";
    public static final String COLUMN_CITY_ENAME = "cityEname";
    public static final String COLUMN_AREA_CODE = "areaCode";
    public static final String COLUMN_IS_HOT = "isHot";

    /**
     * Mapped to the cityId column but not declared as an ORMLite id, so DAO operations that need
     * an id field, such as queryForId or update, cannot be used on this table.
     */
    @DatabaseField(columnName = COLUMN_CITY_ID)
    private String id;
    @DatabaseField(columnName = COLUMN_CITY_NAME)
    private String cityName;
    /**
     * Stored as an int; this class defines no meaning for its values.
     */
    @DatabaseField(columnName = COLUMN_STATUS)
    private int status;
    @DatabaseField(columnName = COLUMN_CITY_ENAME)
    private String EName;
    @DatabaseField(columnName = COLUMN_AREA_CODE)
    private String areaCode;
    @DatabaseField(columnName = COLUMN_IS_HOT)
    private boolean isHot;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEName() {
        return this.EName;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }

    public String getAreaCode() {
        return this.areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * isHot is a primitive boolean, so a newly constructed city reads as not hot until setHot is
     * called.
     */
    public boolean isHot() {
        return this.isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    @Override
    public String toString() {
        return "CityNormal{" +
                "id='" + id + '\'' +
                ", cityName='" + cityName + '\'' +
                ", status=" + status +
                ", EName='" + EName + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", isHot=" + isHot +
                '}';
    }
}
