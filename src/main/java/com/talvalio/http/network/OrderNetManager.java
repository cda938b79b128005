/*
 * Builds payment-status and car-requirement requests for the app gateway. queryPayState and
 * getCarExtraMaterials wrap their fields in a "params" map inside the setParams body, add a
 * "command" name, post the Gson JSON to getServerUrl and parse the reply into a BaseResponse.
 * parseBaseResponseToAddOrderMaterials reads the requirementList out of such a reply.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.talvalio.model.AddOrderMaterial;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.PayManager;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderNetManager extends BaseNetManager {

    public static final String TAG = "OrderNetManager";
    public static final String PAY_TYPE = "payType";
    public static final String ORDER_TYPE = "orderType";
    public static final String ORDER_ID = "orderId";

    public static final String PAY_SIGN = "paySign";//支付码

    public static final String CAR_NUMBER = "carNumber";
    public static final String CAR_ID = "carId";


    public static BaseResponse queryPayState(String orderType, String orderId, PayManager.PayType payType) {
        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put(ORDER_ID, orderId);
        innerMap.put(ORDER_TYPE, orderType);
        // payType is sent as payType.codeStr(), the code string of the enum value.
        innerMap.put(PAY_TYPE, payType.codeStr());
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.pay.getOuterPayStatus");
        requestMap.put("params", innerMap);
        String url = getServerUrl();
        String result = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(result);
    }

    /**
     * Returns an empty list, never null, in three cases: the code is not HTTP_OK, the data lacks
     * requirementList, or Gson fails (the failure is only logged).
     */
    @NonNull
    public static List<AddOrderMaterial> parseBaseResponseToAddOrderMaterials(BaseResponse response) {
        List<AddOrderMaterial> materialList = null;
        try {
            if (ProtocolUtil.HTTP_OK.equals(response.getCode())) {
                Map<String, Object> dataMap = response.getData();
                if (dataMap != null && dataMap.containsKey("requirementList")) {
                    // The list is re-serialized to JSON so Gson can rebuild it as typed
                    // AddOrderMaterial objects.
                    String json = gson.toJson(dataMap.get("requirementList"));
                    // The anonymous TypeToken subclass keeps the List<AddOrderMaterial> generic
                    // type, which erasure would otherwise lose.
                    materialList = gson.fromJson(json, new TypeToken<List<AddOrderMaterial>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        if (materialList == null) {
            materialList = new ArrayList<>();
        }
        return materialList;
    }

    /**
     * Reads the account id from UserManager.getUser(), so a user must be present.
     */
    public static BaseResponse getCarExtraMaterials(String carId) {
        HashMap<String, Object> outMap = new HashMap<>();
        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put("accountId", UserManager.getUser().getAccountId());
        innerMap.put(CAR_ID, carId);
        Map<String, Object> requestMap = setParams(outMap);
        requestMap.put("command", "appgw.service.car.getCarRequirement");
        requestMap.put("params", innerMap);
        String url = getServerUrl();
        String result = ProtocolUtil.excutePost(url, gson.toJson(requestMap));
        return ProtocolUtil.parseBaseResponseJsonByGson(result);
    }

}
