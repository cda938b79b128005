/*
 * Talks to the ad gateway: it uploads device identifiers, fetches the ad for a placement, and
 * fires report URLs. The first two build a parameter map and go through the inherited post, which
 * wraps it in the common envelope. reportAdEvent instead sends a plain GET to the given URL,
 * outside the gateway.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.cxystatistics.base.DeviceInfo;
import com.talvalio.common.manager.AdDeviceInfoManager;
import com.talvalio.model.Advert;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class AdNetManager extends BaseNetManager {
    /**
     * 上传广告设备信息
     *
     * @param deviceInfo
     */
    public static void uploadAdDeviceInfo(@NonNull DeviceInfo deviceInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("bundle",
                "com.talvalio");
        params.put("imeiMd5", deviceInfo.getImeiMd5());
        params.put("imeiSha1", deviceInfo.getImeiSha1());
        params.put("deviceMd5", deviceInfo.getDeviceMd5());
        params.put("deviceSha1", deviceInfo.getDeviceSha1());
        params.put("ua", deviceInfo.getUa());
        params.put("mac", deviceInfo.getMac());
        // android_id comes from the stored user's device ID, not from deviceInfo, and uid comes
        // from the user's account ID.
        params.put("android_id", UserManager.getUser().getDeviceId());
        // The imei field carries the same MD5 value as imeiMd5.
        params.put("imei", deviceInfo.getImeiMd5());
        params.put("uid", UserManager.getUser().getAccountId());
        params.put("ct", deviceInfo.getCt());
        params.put("ca", deviceInfo.getCa());
        params.put("ot", deviceInfo.getOt());
        params.put("ov", deviceInfo.getOv());
        params.put("dt", deviceInfo.getDt());
        params.put("db", deviceInfo.getDb());
        params.put("dm", deviceInfo.getDm());
        params.put("lgt", deviceInfo.getLgt());
        params.put("lat", deviceInfo.getLat());
        params.put("an", deviceInfo.getAn());
        params.put("av", deviceInfo.getAv());
        params.put("ap", deviceInfo.getAp());
        params.put("dl", deviceInfo.getDl());
        // Putting "an" again replaces the earlier entry with the same value, so the map still
        // holds one "an" key.
        params.put("an", deviceInfo.getAn());

        BaseResponse baseResponse = post(params, "appgw.service.advert.deviceInfo");
        // A successful upload needs no further handling; only a non-OK code is logged, and nothing
        // is returned to the caller.
        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {

        } else {
            LogUtils.e(TAG, new NormalException(baseResponse.getMsg(), baseResponse.getCode()));
        }
    }


    /**
     * Returns at most one ad, and an empty list when the code is not OK, the data map is empty, or
     * parsing yields null.
     */
    public static List<Advert> getAdInfo(String position) {
        Map<String, Object> params = new HashMap<>();
        List<Advert> adList = new ArrayList<>();

        params.put("position", position);
        BaseResponse baseResponse = post(params, "appgw.service.advert.info");
        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            Map<String, Object> dataMap = baseResponse.getData();
            if (dataMap != null && dataMap.size() > 0) {
                Advert ad = parseApiAd(position, dataMap);
                if (ad != null) {
                    adList.add(ad);
                }
            }
        }
        return adList;
    }

    /**
     * Missing text fields become empty strings. The report URL lists are cast unchecked, so a
     * value that is not a list throws ClassCastException.
     */
    private static Advert parseApiAd(String position, Map<String, Object> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        Advert ad = new Advert();
        ad.setPlacementId(position);
        ad.setTitle(StringUtil.nullToEmpty(map.get("title")));
        ad.setDesc(StringUtil.nullToEmpty(map.get("desc")));
        ad.setImgUrl(StringUtil.nullToEmpty(map.get("imgUrl")));
        ad.setLandingUrl(StringUtil.nullToEmpty(map.get("landingUrl")));
        ad.setShowRptUrls((List) map.get("showRptUrls"));
        ad.setClickRptUrls((List) map.get("clickRptUrls"));

        return ad;
    }

    public static boolean reportAdEvent(String url) {
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            conn = (HttpURLConnection) realUrl.openConnection();
            // 设置超时和请求方式
            conn.setConnectTimeout(10000);
            // Timeouts are in milliseconds: 10 s to connect and 15 s to read.
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            DeviceInfo deviceInfo = AdDeviceInfoManager.getDeviceInfo();
            // Uses the device's user agent when device info is available, otherwise a fixed
            // desktop browser string.
            conn.setRequestProperty("User-Agent", (null == deviceInfo) ? "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.126 Safari/533.4 ChromePlus/1.4.1.0)" : deviceInfo.getUa());

            // getResponseCode sends the request and waits for the status; only 200 counts as
            // success, so 204 or any other code returns false.
            int rst = conn.getResponseCode();
            LogUtils.i(TAG, "on reportAdEvent rst = " + rst + ", url = " + url);
            if (HttpURLConnection.HTTP_OK == rst) {
                success = true;
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is logged and yields false.
            LogUtils.e(TAG, e);
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on both success and failure.
                conn.disconnect();
            }
        }
        return success;
    }
}
