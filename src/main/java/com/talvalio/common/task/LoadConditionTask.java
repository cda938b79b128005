package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.Province;
import com.talvalio.util.MyAppUtils;

import java.util.ArrayList;

/**
 * Downloads the query conditions into the database. The listener is called only on success.
 */
public class LoadConditionTask extends AsyncTask<Void, Void, Boolean> {

    public interface LoadCompleteListener {
        public void loadFinish();
    }

    /**
     * 24 * 60 * 60 = 86400 seconds.
     */
    private long INT_UPDATE_TIME = 24 * 60 * 60L; // 默认一天的单位为SECONDS

    private LoadCompleteListener mLoadCompleteListener = null;

    public LoadConditionTask(LoadCompleteListener listener) {
        this.mLoadCompleteListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        LogUtils.i("AsyncTask", this.getClass().getSimpleName() + this.toString());

        boolean result = false;
        try {
            result = AppNetManager.getAndResetNetWorkConditionsIntoDatabase();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When the load fails, the listener is not called at all.
        if (mLoadCompleteListener != null) {
            if (result == true) {
                mLoadCompleteListener.loadFinish();
            }
        }
    }

    /**
     * Reads the bundled car_city raw resource as a JSON list of Province and writes it with the
     * flag false. new String(bytes) decodes with the platform default charset.
     */
    private void setLocalizedData() {
        String selectCityJson = new String(
                MyAppUtils.readRaw(MainApplication.getContext(), R.raw.car_city));
        ArrayList<Province> provinces = AppUtils.genGson().fromJson(selectCityJson,
                new TypeToken<ArrayList<Province>>() {
                }.getType());
        AppNetManager.updateConditionIntoDatabase(provinces, false);
    }
}
