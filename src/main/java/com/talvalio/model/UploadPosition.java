package com.talvalio.model;

import java.io.Serializable;

/**
 * 上传的用户位置 (position.uploadPosition 的参数).
 */
public class UploadPosition implements Serializable {

    private static final long serialVersionUID = 1417593865666739121L;

    private String accountId;
    private String deviceId;
    private String longitude;
    private String latitude;
    private String cityCode;
    private String cityName;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
