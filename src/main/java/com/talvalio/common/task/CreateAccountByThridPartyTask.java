/*
 * Creates an account from a third-party user plus two string arguments behind a non-cancelable
 * progress dialog, then reports to a callback. doInBackground returns the server result or the
 * NormalException it threw, and onPostExecute turns that into success or an error message.
 */
package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.model.ThirdUser;

/**
 * 通过第三方账号创建用户
 */

public class CreateAccountByThridPartyTask extends AsyncTask<String, String, Object> {

    private final Context context;

    private CxyProgressDialog pd;

    public CreateAccountByThridPartyTask(Context context, ThirdUser mThirdUser, CreateAccountTaskCallBack mCreateAccountTaskCallBack) {
        this.context = context;
        this.mThirdUser = mThirdUser;
        this.mCreateAccountTaskCallBack = mCreateAccountTaskCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = ProgressDialogManager.show(context, false);
    }

    ThirdUser mThirdUser;

    CreateAccountTaskCallBack mCreateAccountTaskCallBack;
    User mUser;

    @Override
    protected Object doInBackground(String... params) {
        Object result = null;
        try {
            // execute needs at least two parameters, read as params[0] and params[1].
            result = UserNetManager.createAccountByThridParty(mThirdUser, params[0], params[1]);
            // The user is read only for the "1" result, so createUserSuccess receives a null user
            // for any other string.
            if("1".equals(result))
                mUser = UserManager.getUser();
        } catch (NormalException e) {
            result = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Null, or any result that is neither a String nor a NormalException, is reported with the
        // same generic message.
        if (result == null) {
            mCreateAccountTaskCallBack.errorMsg("数据异常");
            return;
        }
        if (result instanceof String) {
            mCreateAccountTaskCallBack.createUserSuccess(mUser, (String) result);
        } else if (result instanceof NormalException) {
            mCreateAccountTaskCallBack.errorMsg(((NormalException) result).getMessage());
        } else {
            mCreateAccountTaskCallBack.errorMsg("数据异常");
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    public interface CreateAccountTaskCallBack {
        void createUserSuccess(User user, String result);

        void errorMsg(String msg);
    }


}
