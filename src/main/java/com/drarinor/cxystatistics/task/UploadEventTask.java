/*
 * Uploads stored user behavior records in a background batch and deletes them locally only after
 * the upload succeeds. isWorking is set before the work starts and cleared after it finishes,
 * which marks a run as in progress.
 */
package com.drarinor.cxystatistics.task;

import android.os.AsyncTask;

import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.database.entityManager.UserBehaviorManager;
import com.drarinor.cxystatistics.network.NetWorkManager;

import java.util.List;

public class UploadEventTask extends AsyncTask<Void, Void, Void> {
    public static boolean isWorking;

    @Override
    protected void onPreExecute() {
        isWorking = true;
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        long currentTime = System.currentTimeMillis();
        long lastTime, spaceTime;
        boolean timeUpload = false;
        if (ModuleContext.isDebug()) {
            // Minimum gap between uploads is 5 * 200 = 1000 ms in debug and 5 * 60 * 1000 = 300000
            // ms (five minutes) otherwise.
            lastTime = 5 * 200L;
            spaceTime = currentTime - UserBehaviorManager.getLastUploadTime();
        } else {
            lastTime = 5 * 60 * 1000l;
            spaceTime = currentTime - UserBehaviorManager.getLastUploadTime();
        }
        if (spaceTime > lastTime) {    //距离上次发送的时间超过上传间隔
            timeUpload = true;
        }

        List<UserBehavior> list = UserBehaviorManager.getExpectedCountOfBehaviors(10, timeUpload);
        boolean mark = false;
        // Only a non-empty list is sent, and only when the gap has passed or at least ten records
        // are waiting; for example, 4 records inside the gap are held back.
        if (list.size() > 0 && (timeUpload || list.size() >= 10)) {
            mark = NetWorkManager.uploadUserBehaviors(list);
        }
        // On failure both the records and the timestamp stay as they are, so the same batch is
        // tried again on a later run.
        if (mark) {
            UserBehaviorManager.deleteUserBehavior(list);
            UserBehaviorManager.setLastUploadTime(currentTime);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        isWorking = false;
    }
}
