package com.drarinor.cxystatistics.base;

/**
 * 设备信息：广告监测上报的UA及设备、网络、位置、应用参数
 */
public class DeviceInfo {

    private String ua;
    private String imeiMd5;
    private String imeiSha1;
    private String deviceMd5;
    private String deviceSha1;
    private String mac;
    private String ct;
    private String ca;
    private String ot;
    private String ov;
    private String dt;
    private String db;
    private String dm;
    private String lgt;
    private String lat;
    private String an;
    private String av;
    private String ap;
    private String dl;

    public String getUa() {
        return ua;
    }

    public DeviceInfo setUa(String ua) {
        this.ua = ua;
        return this;
    }

    public String getImeiMd5() {
        return imeiMd5;
    }

    public DeviceInfo setImeiMd5(String imeiMd5) {
        this.imeiMd5 = imeiMd5;
        return this;
    }

    public String getImeiSha1() {
        return imeiSha1;
    }

    public DeviceInfo setImeiSha1(String imeiSha1) {
        this.imeiSha1 = imeiSha1;
        return this;
    }

    public String getDeviceMd5() {
        return deviceMd5;
    }

    public DeviceInfo setDeviceMd5(String deviceMd5) {
        this.deviceMd5 = deviceMd5;
        return this;
    }

    public String getDeviceSha1() {
        return deviceSha1;
    }

    public DeviceInfo setDeviceSha1(String deviceSha1) {
        this.deviceSha1 = deviceSha1;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public DeviceInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public String getCt() {
        return ct;
    }

    public DeviceInfo setCt(String ct) {
        this.ct = ct;
        return this;
    }

    public String getCa() {
        return ca;
    }

    public DeviceInfo setCa(String ca) {
        this.ca = ca;
        return this;
    }

    public String getOt() {
        return ot;
    }

    public DeviceInfo setOt(String ot) {
        this.ot = ot;
        return this;
    }

    public String getOv() {
        return ov;
    }

    public DeviceInfo setOv(String ov) {
        this.ov = ov;
        return this;
    }

    public String getDt() {
        return dt;
    }

    public DeviceInfo setDt(String dt) {
        this.dt = dt;
        return this;
    }

    public String getDb() {
        return db;
    }

    public DeviceInfo setDb(String db) {
        this.db = db;
        return this;
    }

    public String getDm() {
        return dm;
    }

    public DeviceInfo setDm(String dm) {
        this.dm = dm;
        return this;
    }

    public String getLgt() {
        return lgt;
    }

    public DeviceInfo setLgt(String lgt) {
        this.lgt = lgt;
        return this;
    }

    public String getLat() {
        return lat;
    }

    public DeviceInfo setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public String getAn() {
        return an;
    }

    public DeviceInfo setAn(String an) {
        this.an = an;
        return this;
    }

    public String getAv() {
        return av;
    }

    public DeviceInfo setAv(String av) {
        this.av = av;
        return this;
    }

    public String getAp() {
        return ap;
    }

    public DeviceInfo setAp(String ap) {
        this.ap = ap;
        return this;
    }

    public String getDl() {
        return dl;
    }

    public DeviceInfo setDl(String dl) {
        this.dl = dl;
        return this;
    }
}
