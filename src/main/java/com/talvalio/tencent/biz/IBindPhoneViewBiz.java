/*
 * View callbacks BindPhonePresenter uses for verify-code requests and account creation; the
 * presenter casts the implementation to BaseActivity.
 */
package com.talvalio.tencent.biz;

import com.talvalio.model.User;

public interface IBindPhoneViewBiz {

    void inputPhoneGetVerify(String phoneNumber, String verify);

    void phoneBindError(String errorMsg);

    void getVerifySuccess();


    void createUserSuccess(User user, String strAccessId);

    void createUserFail(String errorMsg);
}
