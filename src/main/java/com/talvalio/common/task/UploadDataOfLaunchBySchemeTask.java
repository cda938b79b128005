/*
 * Sends the activity code and token recorded for a scheme launch to the server on a background
 * thread, ignoring the response.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.BaseResponse;

public class UploadDataOfLaunchBySchemeTask extends AsyncTask<Void, Void, BaseResponse> {

    private String activityCode;
    private String activityToken;

    public UploadDataOfLaunchBySchemeTask(String activityCode, String activityToken){
        this.activityCode = activityCode;
        this.activityToken = activityToken;
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        if(isNeedToUpload()){
            AppNetManager.uploadDataOfLaunchByScheme(activityCode, activityToken);
        }
        // Always returns null; the upload's response is not kept.
        return null;
    }

    private boolean isNeedToUpload(){
        // Skips only when both values are empty; a code "A" with an empty token still uploads.
        if(TextUtils.isEmpty(activityCode) && TextUtils.isEmpty(activityToken)){
            return false;
        }
        return true;
    }
}
