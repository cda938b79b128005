package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.talvalio.http.network.CarNetManager;

import java.util.ArrayList;

/**
 * strings[0] is the event tag and must be passed; calling with no arguments throws.
 */
public class LoadCarListTask extends AsyncTask<String, Integer, Boolean> {
    public static final String TAG = "LoadCarListTask";
    private String eventTag = "";

    @Override
    protected Boolean doInBackground(String... strings) {
        eventTag = strings[0];

        new ArrayList<>();

        // Success only means a non-null result; an empty car list still counts as true.
        return CarNetManager.getCarInfoList(true) != null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // No event is posted when the tag is null or empty.
        if (!TextUtils.isEmpty(eventTag)) {
            MyEvent event = new MyEvent();
            event.setData("isSuccess", result);
            event.setEventId(eventTag);
            EventUtil.sendEvent(event, false);
        }

        super.onPostExecute(result);
    }
}
