/*
 * Fetches and changes the signed-in user's points through the app gateway, and turns the replies
 * into model objects. Each request method gets a body from setParams and adds a "command" name and
 * a "params" map that holds the account id. It then posts the Gson JSON to getServerUrl and parses
 * the reply into a BaseResponse. The matching parseBaseResponseFor methods read that reply's data
 * map and return a non-null value even when the data is missing.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.Integral;
import com.talvalio.model.entity.SignInInfo;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public class IntegralNetManager extends BaseNetManager {

    /**
     * Keys that the parse methods below read from the response data map.
     */
    private static final String TIP = "tip";
    private static final String TOTAL_POINTS = "totalPoints";
    private static final String TOTAL_POINTS_TIP = "totalPointsTip";

    /**
     * Reads the account id from UserManager.getUser() at call time, so a user object must exist
     * first. Pass the reply to parseBaseResponseForTotalIntegral.
     */
    public static BaseResponse getTotalIntegral() {
        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put("accountId", UserManager.getUser().getAccountId());
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.points.getTotalPoints");
        requestMap.put("params", innerMap);
        String url = getServerUrl();
        String result = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(result);
    }

    public static BaseResponse getSignInInfo() {
        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put("accountId", UserManager.getUser().getAccountId());
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.points.getSignupMsg");
        requestMap.put("params", innerMap);
        String url = getServerUrl();
        String result = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(result);
    }

    /**
     * Sends ruleCodes unchanged as pointsCodes, together with the account id and device id. Pass
     * the reply to parseBaseResponseForChangeIntegralRule to get the tip text.
     */
    public static BaseResponse changeIntegralRule(String ruleCodes) {
        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put("accountId", UserManager.getUser().getAccountId());
        innerMap.put("deviceId", UserManager.getUser().getDeviceId());
        innerMap.put("pointsCodes", ruleCodes);
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.points.changePoints");
        requestMap.put("params", innerMap);
        String url = getServerUrl();
        String result = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(result);
    }

    /**
     * Returns "" when the data is null or has no tip key. A present tip goes through
     * StringUtil.nullToEmpty.
     */
    @NonNull
    public static String parseBaseResponseForChangeIntegralRule(BaseResponse response) {
        Map<String, Object> dataMap = response.getData();
        return dataMap != null && dataMap.containsKey(TIP) ? StringUtil.nullToEmpty(dataMap.get(TIP)) : "";
    }

    @NonNull
    public static Integral parseBaseResponseForTotalIntegral(BaseResponse response) {
        Map<String, Object> dataMap = response.getData();
        // The two defaults differ: a missing totalPoints becomes "0", so callers still get a
        // number string, while a missing tip becomes "".
        String totalPoints = dataMap != null && dataMap.containsKey(TOTAL_POINTS) ? StringUtil.nullToEmpty(dataMap.get(TOTAL_POINTS)) : "0";
        String totalPointsTip = dataMap != null && dataMap.containsKey(TOTAL_POINTS_TIP) ? StringUtil.nullToEmpty(dataMap.get(TOTAL_POINTS_TIP)) : "";
        Integral integral = new Integral();
        integral.totalIntegral =totalPoints;
        integral.totalIntegralTip = totalPointsTip;
        return integral;
    }

    @NonNull
    public static SignInInfo parseBaseResponseForSignInInfo(BaseResponse response) {
        SignInInfo info = null;
        try {
            Map<String, Object> dataMap = response.getData();
            if (response.getData() != null) {
                // Round-trips the data map through JSON so Gson can bind its keys onto SignInInfo
                // fields instead of copying them one by one.
                String json = gson.toJson(dataMap);
                info = gson.fromJson(json, SignInInfo.class);
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        if (info == null) {
            info = new SignInInfo();
        }
        return info;
    }
}
