/*
 * Decides on the UI thread whether the protocol key needs refreshing, then fetches the latest key
 * on a background thread only when it does.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.Calendar;

public class UpdateKeyTask extends AsyncTask<Object, Object, Object> {

    private boolean isNeedUpdate;

    @Override
    protected void onPreExecute() {
        LogUtils.i("AsyncTask",this.getClass().getSimpleName()+toString());
        long nowstamp = SPManager.getNow();
        long currentStamp = Calendar.getInstance().getTimeInMillis();
        long diffTime = currentStamp - nowstamp;
        long sevenDayTime = DateUtil.getDayDistance(7);
        // Updates when the time since the stored timestamp reaches the seven-day span; for
        // example, a stamp eight days old gives true and one two days old gives false.
        isNeedUpdate = diffTime >= sevenDayTime ? true : false;
        //如果更新状态是false则更新一下key
        if(!SPManager.getKeyIsUpdated()){
            isNeedUpdate = true;
        }
        super.onPreExecute();
    }


    @Override
    protected Object doInBackground(Object... params) {
        if(isNeedUpdate){
            ProtocolUtil.getLatestKey();
        }
        return null;
    }

}
