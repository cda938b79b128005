/*
 * Stores location data as typed key/value pairs in the "location" preferences file of the
 * application context. Each setter commits synchronously and returns whether the write succeeded.
 * Doubles go through the long overloads as bit patterns. The two string helpers read stored
 * coordinates and return them as text. The public constants are the keys, plus default city values
 * that callers can use.
 */
package com.talvalio.common.manager.sp;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtil;
import com.talvalio.MainApplication;

public class LocationSPManager {

    public static final String GPS_LATITUDE = "gpsLat";
    public static final String GPS_LONGITUDE = "gpsLng";
    //用户选择的城市
    public static final String USER_CITY_CODE = "userCityCode";
    public static final String USER_CITY_AREA_CODE = "userCityAreaCode";
    public static final String USER_CITY_NAME = "userCityName";
    //定位得到的城市
    public static final String GPS_CITY_CODE = "gpsCityCode";
    public static final String GPS_CITY_AREA_CODE = "gpsCityAreaCode";
    public static final String GPS_CITY_NAME = "gpsCityName";

    // 用户附近的搜索商户的信息
    public static final String NEARBY_MERCHANT_INFO = "nearby_merchant_info";

    // 上一次地图可视模版的状态，经纬度缩放级别
    public static final String LAST_MAP_VIEW_STATUS_LAT = "last_map_view_status_lat";
    public static final String LAST_MAP_VIEW_STATUS_LNG = "last_map_view_status_lng";
    public static final String LAST_MAP_VIEW_STATUS_ZOOM = "last_map_view_status_zoom";
    // 默认城市: 北京
    public static final String DEFAULT_CITY_CODE = "11";
    public static final String DEFAULT_CITY_AREA_CODE = "010";
    public static final String DEFAULT_CITY_NAME = "北京";
    /**
     * Default coordinates are 0.0, not a real position.
     */
    public static final double DEFAULT_LATITUDE = 0.0;
    public static final double DEFAULT_LONGITUDE = 0.0;

    private static final String SP_NAME_LOCATION = "location";

    private static SharedPreferences getSp(){
        // Mode 0 is Context.MODE_PRIVATE.
        return MainApplication.getContext().getSharedPreferences(SP_NAME_LOCATION, 0);
    }

    public static String get(String key, String defaultValue){
        return getSp().getString(key, defaultValue);
    }

    public static boolean set(String key, String value){
        // commit blocks until written and returns false if the write failed.
        return getSp().edit().putString(key, value).commit();
    }

    public static boolean get(String key,boolean defaultValue){
        return getSp().getBoolean(key, defaultValue);
    }

    public static boolean set(String key,boolean defaultValue){
        return getSp().edit().putBoolean(key, defaultValue).commit();
    }

    public static int get(String key,int defaultValue){
        return getSp().getInt(key, defaultValue);
    }

    public static boolean set(String key,int defaultValue){
        return getSp().edit().putInt(key, defaultValue).commit();
    }

    public static long get(String key, long defaultValue){
        return getSp().getLong(key, defaultValue);
    }

    public static boolean set(String key,long defaultValue){
        return getSp().edit().putLong(key, defaultValue).commit();
    }

    public static float get(String key, float defaultValue){
        return getSp().getFloat(key, defaultValue);
    }

    public static boolean set(String key,float defaultValue){
        return getSp().edit().putFloat(key, defaultValue).commit();
    }

    // double 以其 long 位模式存储
    public static double get(String key, double defaultValue){
        // The default's bits serve as the long default, so a missing key returns the exact
        // default. The key must have been written by set(String, double).
        return Double.longBitsToDouble(get(key, Double.doubleToLongBits(defaultValue)));
    }

    public static boolean set(String key, double defaultValue){
        return getSp().edit().putLong(key, Double.doubleToRawLongBits(defaultValue)).commit();
    }

    /**
     * An empty default becomes -1. If nothing is stored, gps equals -1 and the empty default is
     * returned as-is. Otherwise the number is returned as text. Example: "" with nothing stored
     * gives "", while "116.4" with nothing stored gives "116.4". A stored value of exactly -1 with
     * an empty default also gives "".
     */
    public static String getGpsLongitudeStr(String defaultValue){
        double f = TextUtils.isEmpty(defaultValue) ? -1 : CastUtil.cast(defaultValue, -1d);
        double gps = get(GPS_LONGITUDE, f);
        if( TextUtils.isEmpty(defaultValue) && gps == f ){
            return defaultValue;
        }else{
            return gps + "";
        }
    }

    public static String getGpsLatitudeStr(String defaultValue){
        // Same rules as getGpsLongitudeStr, applied to the latitude key.
        double f = TextUtils.isEmpty(defaultValue) ? -1 : CastUtil.cast(defaultValue, -1d);
        double gps = get(GPS_LATITUDE, f);
        if( TextUtils.isEmpty(defaultValue) && gps == f ){
            return defaultValue;
        }else{
            return gps + "";
        }
    }
}
