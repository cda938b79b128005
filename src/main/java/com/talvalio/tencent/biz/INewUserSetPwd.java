/*
 * Callbacks SetNewUserPwdPresenter fires before, on success and on failure of verify-code and
 * password-setting requests.
 */
package com.talvalio.tencent.biz;

public interface INewUserSetPwd {

    void getVerifyBefore();

    void getVerifySuccess();

    void getVerifyFail(String errorMsg);


    void setNewUserPwdBefore();

    void setNewUserPwdSuccess(String accessId);

    void setNewUserPwdFail(String errorMsg);
}
