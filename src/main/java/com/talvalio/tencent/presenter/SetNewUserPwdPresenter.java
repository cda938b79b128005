/*
 * Handles the set-password step for a new user. It requests a SETTING_PASSWORD verification code,
 * then submits phone, code and new password for an access id on a background task. On success the
 * task also fetches and saves the user's profile before the view is told. Results reach the view
 * through INewUserSetPwd before, success and fail callbacks.
 */
package com.talvalio.tencent.presenter;

import android.os.AsyncTask;

import com.drarinor.applib.global.NormalException;
import com.talvalio.common.task.GetVerifyTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.biz.INewUserSetPwd;

public class SetNewUserPwdPresenter {
    INewUserSetPwd mINewUserSetPwd;
    /**
     * Written on the background thread from params[3], then read in onPostExecute and passed to
     * setNewUserPwdSuccess.
     */
    private String accountId;

    public SetNewUserPwdPresenter(INewUserSetPwd iNewUserSetPwd) {
        this.mINewUserSetPwd = iNewUserSetPwd;
    }

    public void getVerifyCodeByPhoneNumber(String phoneNumber) {
        GetVerifyTask getVerifyCodeTask = new GetVerifyTask(new GetVerifyTask.GetVerifyTaskCallBack() {
            @Override
            public void getVerifyTaskCallBack(boolean isSuccess, String errorMsg) {
                if (isSuccess == true) {
                    mINewUserSetPwd.getVerifySuccess();
                } else {
                    mINewUserSetPwd.getVerifyFail(errorMsg);
                }
            }
        }, UserNetManager.VerifyCodeType.SETTING_PASSWORD);
        getVerifyCodeTask.execute(phoneNumber);
        // getVerifyBefore is called after execute has been issued, not before.
        mINewUserSetPwd.getVerifyBefore();
    }

    public void setNewPwdByPhoneNumber(String strTelPhone, String strVerifyCode, String strConfirmPassword, String accessId) {
        // Order matters: doInBackground reads phone, code, password and access id as params[0] to
        // params[3].
        new SetNewUserPwdTask().execute(strTelPhone, strVerifyCode, strConfirmPassword, accessId);
    }

    class SetNewUserPwdTask extends AsyncTask<String, Boolean, Boolean> {

        private String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mINewUserSetPwd.setNewUserPwdBefore();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // A call with fewer than four arguments fails here with an
            // ArrayIndexOutOfBoundsException.
            accountId = params[3];
            boolean isSuccess = false;
            try {
                isSuccess = UserNetManager.setPasswordByVerifyCode(params[0], params[1], params[2], params[3]);
            } catch (NormalException e) {
                // Only NormalException is caught, and its message becomes the failure text; if the
                // call just returns false, msg stays null and the view receives null.
                msg = e.getMessage();
            }
            if (isSuccess) {
                // The profile is fetched and saved only after a successful password change, still
                // off the main thread.
                User user = UserNetManager.getUserInfo(accountId);
                UserManager.saveUser(user);
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {
                mINewUserSetPwd.setNewUserPwdSuccess(accountId);
            } else {
                mINewUserSetPwd.setNewUserPwdFail(msg);
            }
        }
    }
}
