/*
 * Base for the gateway clients. Each request is a JSON envelope of common device, app, location
 * and user fields plus a command name, with the call's own fields nested under params. post builds
 * the envelope, sends it through ProtocolUtil to the server URL, and parses the reply into a
 * BaseResponse. Subclasses call post statically and share the one Gson instance.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.common.config.ServerConfig;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseNetManager {
    protected static final String TAG = "BaseNetManager";

    public static final String VERSION = "version";
    // 外部渠道
    public static final String APP_CHANNEL = "channel";
    public static final String USER_AGENT = "userAgent";
    public static final String DEVICE_TYPE_VALUE = "Android";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String APP_VERSION = "appVersion";
    /**
     * Computed once when the class is loaded, not on each request.
     */
    public static final String APP_NAME_VALUE = MyAppUtils.getAppName();
    public static final String APP_NAME = "appName";
    public static final String OS_VERSION = "osVersion";
    // 查询接口命令
    public static final String COMMAND = "command";
    // 查询参数
    public static final String PARAMS = "params";
    public static final String DEVICE_ID = "deviceId";
    public static final String TOKEN = "token";

    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String CITY_CODE = "cityCode";
    public static final String CITY_NAME = "cityName";
    public static final String ACCOUNT_ID = "accountId";
    public static final String UPDATE_FLAG = "updateFlag";
    public static final String UPDATE_TIME = "updateTime";
    public static final String UPDATE_FLAG_HAD_DATA = "1";


    public static Gson gson = AppUtils.genGson();

    public static String getServerUrl() {
        return ServerConfig.getServer() + "/appservice.gdo";
    }

    /**
     * Writes the common fields into the given map and returns that same map, replacing any
     * existing values under these keys. Location fields fall back to empty strings and city fields
     * to the stored defaults.
     */
    public static Map<String, Object> setParams(Map<String, Object> params) {
        // 版本号
        params.put(VERSION, "6.8.0");
        // 外部渠道
        params.put(APP_CHANNEL, MyAppUtils.getChannel());
        // userAgent is sent as the fixed value Android, the same as deviceType.
        params.put(USER_AGENT, DEVICE_TYPE_VALUE);
        // 设备类型
        params.put(DEVICE_TYPE, DEVICE_TYPE_VALUE);
        // 设备型号
        params.put(DEVICE_MODEL, MyAppUtils.getAndroidDeviceName());
        // 版本号
        params.put(APP_VERSION, MyAppUtils.getAppVersion(MainApplication.getContext()));
        // APP名称
        params.put(APP_NAME, APP_NAME_VALUE);
        // App操作系统版本号
        params.put(OS_VERSION, MyAppUtils.getAndroidSystemVersion());
        // 经度
        params.put(LONGITUDE, LocationSPManager.getGpsLongitudeStr(""));
        // 纬度
        params.put(LATITUDE, LocationSPManager.getGpsLatitudeStr(""));
        // 城市编码
        params.put(CITY_CODE, LocationSPManager.get("userCityCode", LocationSPManager.DEFAULT_CITY_CODE));
        // 城市名称
        params.put(CITY_NAME, LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME));
        // 用户id
        params.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        // 设备id
        String deviceId = UserManager.getUser().getDeviceId();
        params.put(DEVICE_ID, deviceId);

        // An empty device ID is only logged; the request is still sent with it.
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.e("bdebug", "请注意，设备ID为空！！！！！！！！！");
        }
        // 用户 token
        params.put(TOKEN, UserManager.getToken());

        return params;
    }

    /**
     * Each call returns a new map, so envelopes are never shared between requests.
     */
    public static Map<String, Object> genOuterMap(String command) {
        // 通用参数
        Map<String, Object> outer = new HashMap<>();
        setParams(outer);
        // 查询命令字段
        outer.put(COMMAND, command);

        return outer;
    }

    public static BaseResponse post(Map<String, Object> params, String command) {
        Map<String, Object> outerParams = genOuterMap(command);
        // 查询参数字段
        if (null == params) {
            // A null params becomes an empty map, so the params key is always present in the
            // request.
            params = new HashMap<>();
        }

        outerParams.put(PARAMS, params);
        LogUtils.timeCost(command, LogUtils.CostStatus.START);
        String result = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(outerParams), command, false);
        LogUtils.timeCost(command, LogUtils.CostStatus.END);
        // 日志中不输出用户 token
        Map<String, Object> logParams = new HashMap<>(outerParams);
        logParams.remove(TOKEN);
        LogUtils.d("-->", "requset:" + gson.toJson(logParams));
        LogUtils.d("-->", "get:" + result);
        return ProtocolUtil.parseBaseResponseJsonByGson(result);
    }

    // for debug, start
    public static BaseResponse genTestResp(String dataJson, String code) {
        // Builds a fake reply with the given code. msg is empty for OK, a timeout note for the
        // timeout code, and an error note otherwise. dataJson is inserted raw, so it must itself
        // be valid JSON, for example {} or null.
        String tmpl = "{\"code\":\"" + code + "\",\"msg\":\"" + (ProtocolUtil.HTTP_TIME_OUT.equals(code) ? "模拟接口：网络超时" : (ProtocolUtil.HTTP_OK.equals(code) ? "" : "模拟接口：网络错误")) + "\",\"data\":" + dataJson + "}";

        try {
            if (ProtocolUtil.HTTP_TIME_OUT.equals(code)) {
                // Sleeps a random time on the calling thread to imitate latency: up to 10 s for
                // the timeout code and up to 1 s otherwise. An interrupt is only printed, and the
                // reply is still returned.
                Thread.sleep((long) (Math.random() * 10000));
            } else {
                Thread.sleep((long) (Math.random() * 1000));
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ProtocolUtil.parseBaseResponseJsonByGson(tmpl);
    }
    // for debug, end

}
