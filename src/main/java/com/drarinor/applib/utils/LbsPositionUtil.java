package com.drarinor.applib.utils;

/**
 * 坐标系转换
 * <p>
 * GCJ-02（国测局坐标，高德等国内地图使用）与 WGS-84（GPS 原始坐标）之间的换算。
 * 中国境外两者相同，不做偏移。
 */
public class LbsPositionUtil {

    /** 克拉索夫斯基椭球长半轴 */
    private static final double A = 6378245.0;
    /** 克拉索夫斯基椭球第一偏心率平方 */
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 转 WGS-84。先用偏移量反推，再迭代修正，误差在厘米级
     */
    public static GpsLatLon gcj02ToGps84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new GpsLatLon(lat, lon);
        }
        double wgLat = lat;
        double wgLon = lon;
        for (int i = 0; i < 5; i++) {
            double[] d = delta(wgLat, wgLon);
            double gcjLat = wgLat + d[0];
            double gcjLon = wgLon + d[1];
            wgLat -= gcjLat - lat;
            wgLon -= gcjLon - lon;
        }
        return new GpsLatLon(wgLat, wgLon);
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * WGS-84 坐标处的偏移量 {dLat, dLon}（度）
     */
    private static double[] delta(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * WGS-84 经纬度
     */
    public static class GpsLatLon {
        private final double wgLat;
        private final double wgLon;

        public GpsLatLon(double wgLat, double wgLon) {
            this.wgLat = wgLat;
            this.wgLon = wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }

        @Override
        public String toString() {
            return wgLat + "," + wgLon;
        }
    }
}
