package com.talvalio.common.task;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.util.Utils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Fetches the app settings, stores them when the server flags an update, then runs every
 * registered callback and posts an "App_AppBaseSetting" event.
 */
public class LoadAppSettingTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Static, so callbacks passed to any instance and to addCallback share one list, and this
     * class only ever adds to it.
     */
    private static List<AsyncCallback> mCallbacks = new ArrayList<>();

    /**
     * True from onPreExecute until the end of onPostExecute; both run on the main thread.
     */
    public static boolean isLoading = false;

    public static final String DATA = "data";
    public static final String SETTING_LIST = "settingList";
    public static final String MODEL_NAME = "modelName";
    public static final String MODEL_VALUE = "modelValue";
    public static final String AD_AFTER_PAY = "adAfterPay";

    /**
     * A null callback is ignored.
     */
    public LoadAppSettingTask(@Nullable AsyncCallback asyncCallback) {
        if (null != asyncCallback) {
            mCallbacks.add(asyncCallback);
        }
    }

    @Override
    protected void onPreExecute() {
        isLoading = true;
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String jsonStr = AppNetManager.getAppSetting();
        BaseResponse baseRsp = ProtocolUtil.parseBaseResponseJsonByGson(jsonStr);
        return handlerRsp(baseRsp, jsonStr);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        for (AsyncCallback callback : mCallbacks) {
            callback.callback(true);
        }
        MyEvent event = new MyEvent();
        event.setEventId("App_AppBaseSetting");

        // The event is posted whether or not the load succeeded.
        EventUtil.sendEvent(event, false);

        // The upload check runs only when handlerRsp returned true (code "1000"), even if no
        // setting was stored.
        if (result) {
            getAppsPackageNameIfIsNeed();
        }

        isLoading = false;

        super.onPostExecute(result);
    }

    /**
     * 获取上传App列表 and 上传
     */
    private void getAppsPackageNameIfIsNeed() {
        // Starts the upload once the time since the last stored upload reaches delayMillis. If
        // uploadTime is still the default 0L, nowDelay is the full current epoch time, so the
        // first check passes. If the setting is missing, the upload is skipped.
        AppBaseSetting cycleTime = AppBaseSettingManager.getAppBaseSettingByName("uploadAppInfoCycleTime");
        if (cycleTime != null) {
            // A value that cannot be cast falls back to the default 0 passed here.
            int cycleDay = Utils.CastUtils.cast(cycleTime.getModelValue(), 0);
            long delayMillis = DateUtil.getDayDistance(cycleDay);

            long uploadTime = SPManager.get(SPManager.LAST_INSTALLED_APP_PACKAGE_NAME_UPLOAD_TIME, 0L);

            long nowDelay = Calendar.getInstance().getTimeInMillis() - uploadTime;

            if (nowDelay >= delayMillis) {
                new GetAndUploadAppInfoListTask().execute();
            }
        }
    }

    public static void addCallback(AsyncCallback asyncCallback) {
        if (null != asyncCallback) {
            mCallbacks.add(asyncCallback);
        }
    }

    /**
     * Returns true only for code "1000". A null baseRsp or data map, or a bad cast, throws inside
     * the try, is logged, and gives false.
     */
    private boolean handlerRsp(BaseResponse baseRsp, String jsonStr) {
        boolean result = false;

        try {
            if (ProtocolUtil.HTTP_OK.equals(baseRsp.getCode())) {
                Map<String, Object> pushContent = baseRsp.getData();
                List<AppBaseSetting> list = new ArrayList<AppBaseSetting>();
                String updateFlag = StringUtil.nullToEmpty(pushContent.get("updateFlag"));
                if ("1".equals(updateFlag)) {
                    String updateTime = StringUtil.nullToEmpty(pushContent.get("updateTime"));
                    // Unchecked cast: a value that is not a list throws ClassCastException, which
                    // is caught below and gives false.
                    List<Map> ll = (List<Map>) pushContent.get(AppNetManager.SETTING_LIST);
                    if (ll != null) {
                        for (Map c : ll) {
                            String umengEvent = StringUtil.nullToEmpty(c.get(AppNetManager.UMENG_EVENT));
                            String modelName = StringUtil.nullToEmpty(c.get(AppNetManager.MODEL_NAME));
                            String modelValue = StringUtil.nullToEmpty(c.get(AppNetManager.MODEL_VALUE));
                            // 如果图片服务器地址解析不到,使用线上
                            if ("uploadPic".equals(modelName)) {
                                if (TextUtils.isEmpty(modelValue)) {
                                    modelValue = "http://upload.example:9092/appmsg/appUploadPicture";
                                }
                            }
                            AppBaseSetting setting = new AppBaseSetting();
                            setting.setModelName(modelName);
                            setting.setModelValue(modelValue);
                            setting.setUmengEvent(umengEvent);
                            // Every entry shares the response-level updateTime.
                            setting.setUpdateTime(updateTime);
                            list.add(setting);
                        }
                    }
                }

                // Stored settings are replaced only when updateFlag is "1" and at least one entry
                // was read. An empty or missing settingList keeps the old settings.
                if (list.size() > 0) {
                    AppBaseSettingManager.resetAppBaseSetting(list);
                }

                result = true;
            }

        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }

        return result;
    }

    public interface AsyncCallback {
        public void callback(boolean isSignChange);
    }
}
