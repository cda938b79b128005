/*
 * Fetches the server's app configuration list, checks which listed packages are installed on this
 * device, and uploads the configIds of those apps. After an HTTP_OK upload reply it records the
 * current time in milliseconds through SPManager under
 * LAST_INSTALLED_APP_PACKAGE_NAME_UPLOAD_TIME.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppInfoNetManager;
import com.talvalio.model.AppInfo;
import com.talvalio.model.BaseResponse;
import com.talvalio.util.MyAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * Raw AsyncTask type, so execute accepts any arguments and this task ignores them.
 */
public class GetAndUploadAppInfoListTask extends AsyncTask {


    /**
     * 获取应用配置列表，上传其中已安装应用的 configId，成功后记录上传时间
     *
     * @param params The parameters of the task.
     * @return 始终为 null
     */
    @Override
    protected Object doInBackground(Object... params) {

        BaseResponse getAppInfoResponse = AppInfoNetManager.getAppInfoList();
        List<AppInfo> appInfoList = AppInfoNetManager.parseResponseToAppInfo(getAppInfoResponse);
        List<String> appInstalledList = new ArrayList<>();

        for (AppInfo app : appInfoList) {
            String appPackageName = app.packageName;
            if (MyAppUtils.isAppInstalled(MainApplication.getContext(), appPackageName)) {
                // The configId is what gets uploaded, not the package name used for the check.
                appInstalledList.add(app.configId);
            }
        }

        // With no installed match no upload request is sent, and the stored time stays unchanged.
        if (appInstalledList.size() > 0) {
            BaseResponse response = AppInfoNetManager.uploadAppInfo(appInstalledList);
            if (ProtocolUtil.HTTP_OK.equals(response.getCode())) {
                SPManager.set(SPManager.LAST_INSTALLED_APP_PACKAGE_NAME_UPLOAD_TIME, Calendar.getInstance().getTimeInMillis());
            }
        }
        return null;
    }
}
