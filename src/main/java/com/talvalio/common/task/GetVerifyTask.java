/*
 * Requests a verification code for a phone number on a worker thread and reports success plus any
 * error message to a callback on the UI thread.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.global.NormalException;
import com.talvalio.http.network.UserNetManager;

public class GetVerifyTask extends AsyncTask<String, String, String> {
    public interface GetVerifyTaskCallBack {
        void getVerifyTaskCallBack(boolean success, String msg);
    }

    UserNetManager.VerifyCodeType mVerifyCodeType;
    GetVerifyTaskCallBack mGetVerifyTaskCallBack;
    /**
     * Set in doInBackground and read in onPostExecute. It stays false when NormalException is
     * thrown.
     */
    boolean isSuccess = false;

    public GetVerifyTask(GetVerifyTaskCallBack callBack, UserNetManager.VerifyCodeType verifyCodeType) {
        mGetVerifyTaskCallBack = callBack;
        mVerifyCodeType = verifyCodeType;
    }

    @Override
    protected String doInBackground(String... params) {
        String bindPhone = "";
        // execute needs at least one argument, the phone, and a second one, the number to bind,
        // for BIND_PHONE, or the array access throws.
        String phone = params[0];

        if (mVerifyCodeType == UserNetManager.VerifyCodeType.BIND_PHONE) {
            bindPhone = params[1];
        }

        String msg = "";
        try {
            isSuccess = UserNetManager.getVertifyCode(null, phone, mVerifyCodeType, bindPhone);
        } catch (NormalException e) {
            msg = e.getMessage();
        }

        // Returns "" when no exception occurred, or the exception's message.
        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);
        // The callback is called without a null check, so the constructor must receive one.
        mGetVerifyTaskCallBack.getVerifyTaskCallBack(isSuccess, msg);
    }
}
