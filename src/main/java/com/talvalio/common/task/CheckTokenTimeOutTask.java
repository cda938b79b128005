/*
 * Asks the server whether the stored token has expired and passes the answer to a callback,
 * optionally behind a cancelable progress dialog. The static isLoading flag lets other code see
 * whether a check is in progress.
 */
package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.http.network.UserNetManager;

/**
 *  检查Token是否过期
 */

public class CheckTokenTimeOutTask extends AsyncTask<Void, Void, Boolean> {

    public static boolean isLoading = false;


    public CheckTokenTimeOutTask(CheckTokenCallBack mCheckTokenCallBack) {
        this.mCheckTokenCallBack = mCheckTokenCallBack;
    }

    private CheckTokenCallBack mCheckTokenCallBack;
    private CxyProgressDialog pd;
    private boolean isNeedShowLoading = false;
    private Context context;


    /**
     * Must be called before execute, since onPreExecute reads both values; context is needed only
     * when loading is shown.
     */
    public CheckTokenTimeOutTask setNeedShowLoading(boolean isNeedShowLoading,Context context) {
        this.isNeedShowLoading = isNeedShowLoading;
        this.context = context;
        return CheckTokenTimeOutTask.this;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        isLoading = true;
        if(isNeedShowLoading)
            pd = ProgressDialogManager.show(context, true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return UserNetManager.checkTokenIsTimeOut();
    }

    protected void onPostExecute(Boolean isTimeOut) {
        super.onPostExecute(isTimeOut);
        isLoading = false;
        // The dialog is closed before the callback, so the callback may start new UI.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (mCheckTokenCallBack != null) {
            mCheckTokenCallBack.callBack(isTimeOut);
        }
    }


    public interface CheckTokenCallBack{
        void callBack(boolean isTimeOut);
    }

}
