/*
 * Uploads a position record on a background thread, building one from the current user and the
 * saved location when none is passed.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.http.network.UploadPostionNetManager;
import com.talvalio.model.UploadPosition;
import com.talvalio.model.manager.UserManager;

public class UploadPositionTask extends AsyncTask<UploadPosition, Void, Object> {

    @Override
    protected Object doInBackground(UploadPosition... params) {
        UploadPosition uploadPosition;
        // With no argument or a null first argument, latitude and longitude are read with an empty
        // string as the fallback, and city name and code with the LocationSPManager defaults.
        if(params.length==0||params[0]==null){
             uploadPosition = new UploadPosition();
            uploadPosition.setAccountId(UserManager.getUser().getAccountId());
            uploadPosition.setDeviceId(UserManager.getUser().getDeviceId());
            uploadPosition.setLatitude(LocationSPManager.getGpsLatitudeStr(""));
            uploadPosition.setLongitude(LocationSPManager.getGpsLongitudeStr(""));
            uploadPosition.setCityName(LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME));
            uploadPosition.setCityCode(LocationSPManager.get("userCityCode", LocationSPManager.DEFAULT_CITY_CODE));
        }else{
            uploadPosition = params[0];
        }

        // The upload result is returned, but onPostExecute does nothing with it.
        return UploadPostionNetManager.uploadPostion(uploadPosition);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
