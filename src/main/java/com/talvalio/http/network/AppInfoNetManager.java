/*
 * Wraps the app-service gateway calls that fetch the app list and upload a list of IDs for this
 * device, plus a parser that turns the list response into AppInfo objects.
 */
package com.talvalio.http.network;

import com.talvalio.model.AppInfo;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppInfoNetManager extends BaseNetManager {
    public static BaseResponse getAppInfoList() {
        Map<String, Object> params = new HashMap<>();

        return post(params, "appgw.service.appService.getAppInfoList");
    }

    public static BaseResponse uploadAppInfo(List<String> packageNameList) {
        Map<String, Object> params = new HashMap<>();

        params.put("deviceId", UserManager.getUser().getDeviceId());
        // The given package names are sent under configIdList, alongside the current user's device
        // ID.
        params.put("configIdList", packageNameList);

        return post(params, "appgw.service.appService.uploadAppInfo");
    }

    /**
     * Builds the result from data.appInfoList. Entries lacking packageName or configId are
     * skipped, and a missing data map or list yields an empty list. Both values are cast to
     * String, so any other type throws ClassCastException.
     */
    public static List<AppInfo> parseResponseToAppInfo(BaseResponse res) {
        List<AppInfo> appList = new ArrayList<>();

        Map data = res.getData();
        if (data != null && data.containsKey("appInfoList")) {
            List list = (List) data.get("appInfoList");
            if (list != null) {
                Iterator<Map> iter = list.iterator();
                while (iter.hasNext()) {
                    Map item = iter.next();
                    if (item.containsKey("packageName") && item.containsKey("configId")) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.packageName = (String) item.get("packageName");
                        appInfo.configId = (String) item.get("configId");
                        appList.add(appInfo);
                    }
                }
            }
        }

        return appList;
    }
}
