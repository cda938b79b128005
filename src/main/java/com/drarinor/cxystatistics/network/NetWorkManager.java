/*
 * Uploads a batch of UserBehavior records and reports success as a boolean. The list is wrapped as
 * the params of a command envelope, and that envelope is turned into a JSON string placed under
 * "energyData". The outer map is then serialized again and posted through ProtocolUtil.
 */
package com.drarinor.cxystatistics.network;

import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.util.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWorkManager
{
    private static final String COMMAND = "command";
    private static final String CMDVERSION = "cmdVersion";
    private static final String PARAMS = "params";

    /**
     * 上传事件数据
     */
    public static boolean uploadUserBehaviors(List<UserBehavior> eventList)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> param2 = new HashMap<String, Object>();

        param2.put("userBehaviorList", eventList);

        LogUtils.i("userBehaviorList", eventList.toString());

        boolean isDebug = ModuleContext.isDebug();
        String command = Command.ANALYSIS_USERBEHAVIOR_PRODUCT_RECORDUSERBEHAVIOR;

        // energyData holds JSON text, not a nested object. The body looks like
        // {"energyData":"{\"command\":...,\"cmdVersion\":\"3.0\",\"params\":{\"userBehaviorList\":[...]}}"}.
        params.put("energyData", envelopBaseData(param2, command));

        String url = ProtocolUtil.PROTOCOL_URL_DEV;
        if (!isDebug)
        {
            url = ProtocolUtil.PROTOCOL_URL;
        }

        String paramJson = new Gson().toJson(params);

        Map<String, Object> rst = ProtocolUtil.excutePost(url, paramJson);


        // Success depends only on the status code: a timeout ("4002"), a missing code or any
        // non-200 code returns false. The response body is not checked.
        if (rst != null && rst.containsKey(ProtocolUtil.CODE) && ProtocolUtil.HTTP_OK.equals(rst.get(ProtocolUtil.CODE)))
        {
            return true;
        }

        return false;
    }

    public static String envelopBaseData(Object param, String command)
    {
        Map<String, Object> each = new HashMap<String, Object>();

        each.put(COMMAND, command);
        each.put(CMDVERSION, "3.0");
        each.put(PARAMS, param);
        return  new Gson().toJson(each);
    }
    
    
}
