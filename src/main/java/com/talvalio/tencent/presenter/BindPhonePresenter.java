/*
 * Connects the bind-phone screen to two background tasks: requesting a BIND_PHONE verification
 * code, and creating an account from a third-party profile plus phone and code. Each task callback
 * is forwarded to the matching IBindPhoneViewBiz method, so the view receives either success or an
 * error message. The view must be a BaseActivity, because the account task is built from it.
 */
package com.talvalio.tencent.presenter;

import com.talvalio.base.BaseActivity;
import com.talvalio.common.task.CreateAccountByThridPartyTask;
import com.talvalio.common.task.GetVerifyTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.tencent.biz.IBindPhoneViewBiz;
import com.talvalio.tencent.model.ThirdUser;

public class BindPhonePresenter {

    IBindPhoneViewBiz mIBindPhoneViewBiz;

    public BindPhonePresenter(IBindPhoneViewBiz mIBindPhoneViewBiz) {
        this.mIBindPhoneViewBiz = mIBindPhoneViewBiz;
    }

    public void getVerify(String strTelPhone, String strVerifyCode) {

        // The view is notified with the entered values before the verify task is created and
        // started.
        mIBindPhoneViewBiz.inputPhoneGetVerify(strTelPhone, strVerifyCode);

        GetVerifyTask getVerifyCodeTask = new GetVerifyTask(new GetVerifyTask.GetVerifyTaskCallBack() {
            @Override
            public void getVerifyTaskCallBack(boolean isSuccess, String errorMsg) {

                if (isSuccess == true) {
                    mIBindPhoneViewBiz.getVerifySuccess();
                } else {
                    mIBindPhoneViewBiz.phoneBindError(errorMsg);
                }
            }
        }, UserNetManager.VerifyCodeType.BIND_PHONE);
        getVerifyCodeTask.execute(strTelPhone, strVerifyCode);

    }

    public void loadUserInfo(ThirdUser thirdUser, String strVerifyCode, String strPhone) {

        // Account creation takes the ThirdUser gathered during sign-in; errors arrive as text and
        // are passed to createUserFail.
        CreateAccountByThridPartyTask createAccountByThridPartyTask = new CreateAccountByThridPartyTask((BaseActivity) mIBindPhoneViewBiz, thirdUser, new CreateAccountByThridPartyTask.CreateAccountTaskCallBack() {
            @Override
            public void createUserSuccess(User user, String strAccessId) {
                mIBindPhoneViewBiz.createUserSuccess(user, strAccessId);
            }

            @Override
            public void errorMsg(String errorMsg) {
                mIBindPhoneViewBiz.createUserFail(errorMsg);
            }
        });
        // The execute arguments are verify code then phone, the reverse of this method's parameter
        // order.
        createAccountByThridPartyTask.execute(strVerifyCode, strPhone);
    }
}
