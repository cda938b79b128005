/*
 * Fetches the user's sign-in status on a worker thread. On the UI thread it parses the raw
 * response into a SignInInfo and gives it to the callback. Parsing happens only when a callback
 * was supplied, and the reply code is not checked first.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.talvalio.http.network.IntegralNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.SignInInfo;

/**
 * 获取签到状态的异步 task
 */
public class GetSignInInfoTask extends AsyncTask<Void, Void, BaseResponse> {

    /**
     * May be null; the fetch still runs but nothing is parsed or reported.
     */
    private FinishCallback mFinishCallback;

    public GetSignInInfoTask(FinishCallback callback) {
        mFinishCallback = callback;
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        return IntegralNetManager.getSignInInfo();
    }

    @Override
    protected void onPostExecute(BaseResponse baseResponse) {
        super.onPostExecute(baseResponse);
        if (mFinishCallback != null) {
            SignInInfo signInInfo = IntegralNetManager.parseBaseResponseForSignInInfo(baseResponse);
            mFinishCallback.callback(signInInfo);
        }
    }

    public interface FinishCallback {
        void callback(@NonNull SignInInfo integral);
    }
}
