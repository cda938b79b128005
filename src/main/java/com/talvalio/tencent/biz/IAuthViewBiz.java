/*
 * Callbacks the Alipay, QQ and WeChat presenters use to report each stage and outcome of a
 * third-party sign-in, each tagged with a provider name such as "qq".
 */
package com.talvalio.tencent.biz;

import com.talvalio.model.User;
import com.talvalio.tencent.model.ThirdUser;

public interface IAuthViewBiz {
    void doAuthCancel(String authFrom);

    void doAuthFail(String authFrom);

    void doCXYGetUserInfoError(String errorValue, String authFrom);

    void doExistUser(User user, String authFrom);

    void doNotExistUser(String authFrom, ThirdUser mThirdUser);

    void doGoAuthBefore(String authFrom);

    void doGetUserInfo();

    void doGoWeChatAuthResult(Boolean result);
}
