/*
 * Loads block data for one position on a worker thread and broadcasts it as an "App_UpdateBlocks"
 * event whose data map holds the position and the blocks. A NormalException from the request is
 * returned as the result and only logged. The static isLoading flag is set in onPreExecute and
 * cleared in onPostExecute, and it is shared by every instance.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.BlocksNetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 楼板数据更新接口
 */
public class GetBlocksTask extends AsyncTask<String, Void, Object> {
    private static final String TAG = "GetBlocksTask";
    /**
     * Stays "" when execute gets no argument. It is written on the worker thread and read again in
     * onPostExecute for the event.
     */
    private String position = "";

    public static boolean isLoading = false;

    @Override
    protected void onPreExecute() {
        isLoading = true;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(String... params) {
        if (params != null && params.length > 0) {
            position = params[0];
        }
        Object result;
        try {
            result = BlocksNetManager.getBlocks(position);
        } catch (NormalException e) {
            result = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        isLoading = false;
        // Only NormalException is caught in doInBackground, so an Exception result always comes
        // from that path and no event is sent.
        if (result instanceof Exception) {
            LogUtils.e(TAG, (Exception) result);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("position", position);
            map.put("blocks", result);

            MyEvent event = new MyEvent();
            event.setEventId("App_UpdateBlocks").setData(map);
            EventUtil.sendEvent(event, false);
        }
    }
}
