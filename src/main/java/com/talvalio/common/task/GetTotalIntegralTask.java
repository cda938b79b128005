/*
 * Fetches the user's total integral on a worker thread. On an HTTP_OK reply it parses the value
 * and saves totalIntegral through SPManager.setPersonSp under "person_total_integral". The
 * Integral is then passed to the callback on the UI thread.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.IntegralNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.Integral;
import com.talvalio.util.protocol.ProtocolUtil;

public class GetTotalIntegralTask extends AsyncTask<Void, Void, Integral> {

    private FinishCallBack mFinishCallBack;


    public GetTotalIntegralTask(FinishCallBack finishCallBack) {
        mFinishCallBack = finishCallBack;
    }

    @Override
    protected Integral doInBackground(Void... params) {
        BaseResponse baseResponse = IntegralNetManager.getTotalIntegral();
        // A non-OK reply returns this fresh Integral, so the callback still fires, but with
        // default fields and nothing saved.
        Integral integral = new Integral();
        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            integral = IntegralNetManager.parseBaseResponseForTotalIntegral(baseResponse);
            SPManager.setPersonSp("person_total_integral", integral.totalIntegral);
        }
        return integral;
    }

    @Override
    protected void onPostExecute(Integral integral) {
        super.onPostExecute(integral);

        // A null callback just drops the result; the saved value is already written by then.
        if (integral != null && mFinishCallBack != null) {
            mFinishCallBack.callback(integral);
        }
    }

    public interface FinishCallBack {
        void callback(@NonNull Integral integral);
    }
}
