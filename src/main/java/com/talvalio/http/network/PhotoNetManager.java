/*
 * Uploads photos from the app's image cache, and binds or removes a car's vehicle license images.
 * The uploadPhoto overloads join the cache directory from MyImageCatchUtil with a file name and
 * send the file through HttpClientManager.uploadFile. The license methods post a "command" with a
 * "params" map built on setParams to getServerUrl.
 */
package com.talvalio.http.network;

import com.drarinor.applib.utils.StringUtil;
import com.talvalio.http.HttpClientManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.util.MyImageCatchUtil;
import com.talvalio.util.protocol.ProtocolUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoNetManager extends BaseNetManager {
    public static final String CAR_ID = "carId";

    /**
     * @param imgUrlParam 图片缓存目录下的文件名
     * @param pictureType 照片类型
     * @return
     */
    public static BaseResponse uploadPhoto(String imgUrlParam, HttpClientManager.PictureType pictureType, String status) {

        // imgUrlParam must be a bare file name: "a.jpg" becomes the cache path, then a separator,
        // then "a.jpg". The upload reply is parsed into a BaseResponse.
        String file = MyImageCatchUtil.getPath() + File.separator + imgUrlParam;
        String result2 = HttpClientManager.uploadFile(file, pictureType);
        return ProtocolUtil.parseBaseResponseJsonByGson(result2);
    }

    /***
     * 上传图片
     * @param pathUrl
     * @param pictureType
     * @return
     */
    public static String uploadPhoto(String pathUrl, HttpClientManager.PictureType pictureType) {

        // Returns the raw upload reply text, with null turned into "", so callers can test for an
        // empty string instead of null.
        String file = MyImageCatchUtil.getPath() + File.separator + pathUrl;
        String result = HttpClientManager.uploadFile(file, pictureType);
        result = StringUtil.nullToEmpty(result);
        return result;
    }

    /**
     * 删除行驶证
     * @return
     */
    public static BaseResponse deleteXingShiZheng(String carId) {
        // Sends only the car id. The reply is parsed into a BaseResponse for the caller to check.
        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put(CAR_ID, carId);
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.car.deleteXingshizheng");
        requestMap.put("params", innerMap);

        String url = getServerUrl();
        String str = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(str);
    }

    /**
     * 绑定行驶证照
     * @param cardId 车辆id
     * @param vehicleLicenseFirstImgURL 行驶证正页照
     * @param vehicleLicenseSecondImgURL 行驶证副页照
     * @return
     */
    public static BaseResponse bindXingShiZheng(String cardId, String vehicleLicenseFirstImgURL, String vehicleLicenseSecondImgURL
                                             ){

        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        // cardId is sent under the carId key, and the two image URLs go under their own keys.
        innerMap.put(CAR_ID, cardId);
        innerMap.put("vehicleLicenseFirstImgURL",vehicleLicenseFirstImgURL);
        innerMap.put("vehicleLicenseSecondImgURL",vehicleLicenseSecondImgURL);
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.car.updateXingshizhengUrl");
        requestMap.put("params", innerMap);
        String url = getServerUrl();
        String str = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(str);

    }

}
