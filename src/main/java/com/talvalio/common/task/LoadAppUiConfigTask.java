package com.talvalio.common.task;

import android.app.Service;
import android.os.AsyncTask;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.AppNetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the home page data. Only eventTag "App_Tab1Advertisement" does any work; any other tag
 * returns false without calling the network.
 */
public class LoadAppUiConfigTask extends AsyncTask<Void, Integer, Boolean> {
    public static final String TAG = "LoadAppUiConfigTask";

    private Service service;
    private AsyncCallback mCallback;
    private String eventTag = "";

    public LoadAppUiConfigTask(AsyncCallback asyncCallback, Service svr, String eventTag) {
        mCallback = asyncCallback;
        service = svr;
        this.eventTag = eventTag;
    }

    public LoadAppUiConfigTask(AsyncCallback asyncCallback, String eventTag) {
        this(asyncCallback, null, eventTag);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        if ("App_Tab1Advertisement".equals(eventTag)) {
            MyEvent event = new MyEvent();
            event.setEventId("App_Tab1Advertisement");
            Map<String, Object> data = new HashMap<>();
            try {
                boolean isGetSuccess = true;
                // The two loads run in order. If the first throws, the second is skipped, and the
                // event carries isGetSuccess "0" with no isHasUpdate key.
                boolean isHasUpdate1 = AppNetManager.loadHomePageData();
                boolean isHasUpdate2 = AppNetManager.loadHomePageServiceList();

                data.put("isGetSuccess", isGetSuccess ? "1" : "0");
                // "1" when either load reports an update.
                data.put("isHasUpdate", (isHasUpdate1 || isHasUpdate2) ? "1" : "0");

                result = true;
            } catch (Exception ex) {
                LogUtils.e(TAG, "加载首页广告配置出错", ex);
                data.put("isGetSuccess", "0");
            }
            event.setData(data);
            EventUtil.sendEvent(event, false);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The callback receives false for an unknown tag or a failed load.
        if (mCallback != null) {
            mCallback.callback(aBoolean);
        }
        super.onPostExecute(aBoolean);
    }

    public interface AsyncCallback {
        public void callback(boolean isSignChange);
    }
}
