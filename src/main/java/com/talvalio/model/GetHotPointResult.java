package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 违章高发点 (hotspotList 项), 存于 GetHotPointResult 表.
 */
@DatabaseTable(tableName = "GetHotPointResult")
public class GetHotPointResult implements Serializable {

    private static final long serialVersionUID = 3818320399755507860L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "count")
    private String count;
    @DatabaseField(columnName = "latitude")
    private String latitude;
    @DatabaseField(columnName = "longitude")
    private String longitude;
    @DatabaseField(columnName = "location")
    private String location;
    @DatabaseField(columnName = "locationName")
    private String locationName;
    @DatabaseField(columnName = "reason")
    private String reason;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
