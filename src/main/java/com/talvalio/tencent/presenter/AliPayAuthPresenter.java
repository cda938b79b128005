/*
 * Runs an Alipay sign-in on a background thread. It fetches the auth request info from the server,
 * opens the Alipay SDK auth flow, and on success exchanges the returned auth code for a login
 * through UserNetManager. The background step returns an Object that is a ThirdLoginResp, an
 * exception or null. onPostExecute turns that into one view callback: existing user, new
 * third-party user, or failure. The view must be an Activity, because the SDK task is built from
 * it.
 */
package com.talvalio.tencent.presenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.biz.IAuthViewBiz;

import java.util.Map;

public class AliPayAuthPresenter {

    private IAuthViewBiz authView;

    public AliPayAuthPresenter( IAuthViewBiz iauth) {
        this.authView = iauth;
    }

    public void doAuth() {
        if(null != authView){
            authView.doGoAuthBefore("alipay");
        }
        // The result type is Object so that errors can reach onPostExecute as values; anything
        // that is not a ThirdLoginResp is treated as a failure there.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {

                Object thirdLoginResp = null;

                try {
                    String authInfo = UserNetManager.getAliAuthReqInfo();
                    if (TextUtils.isEmpty(authInfo)) {
                        // An empty auth string is returned as an exception object, so it also ends
                        // in doAuthFail.
                        return new NormalException("获取授权请求参数为空");
                    }

                    // authV2 is called inside doInBackground, so the wait for the Alipay result
                    // happens off the main thread.
                    AuthTask authTask = new AuthTask((Activity) authView);

                    Map<String, String> result = authTask.authV2(
                            authInfo, false);

                    LogUtils.i("--->", "授权结果：\n" + result);

                    // Only a non-empty map whose resultStatus is "9000" goes further; any other
                    // status, an empty map or a null map falls through and returns null.
                    if (result != null && result.size() > 0 && "9000".equals(result.get("resultStatus"))) {
                        String authResult = StringUtil.nullToEmpty(result.get("result"));

                        // StringUtil.getValue reads named fields from the result string;
                        // result_code must be "200" before auth_code and user_id are sent to the
                        // server as an "alipay" login.
                        String resultCode = StringUtil.getValue(authResult, "result_code");
                        if ("200".equals(resultCode)) {
                            String auth_code = StringUtil.getValue(authResult, "auth_code");
                            String userId = StringUtil.getValue(authResult, "user_id");
                            return UserNetManager.loginByThridParty(userId, auth_code, "alipay");
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are returned, not rethrown, so onPostExecute still runs and
                    // reports doAuthFail.
                    LogUtils.e(e.getMessage(), e);
                    return e;
                }

                return thirdLoginResp;
            }

            @Override
            protected void onPostExecute(Object o) {

                if (null != o && o instanceof UserNetManager.ThirdLoginResp) {
                    UserNetManager.ThirdLoginResp thirdLoginResp = (UserNetManager.ThirdLoginResp) o;
                    // Flag "1" means the account exists, and UserManager.getUser() supplies the
                    // user; "0" with a non-null thirdUser means a new account is needed; any other
                    // flag is a failure.
                    if ("1".equals(thirdLoginResp.flag)) {

                        authView.doExistUser(UserManager.getUser(), "alipay");

                    } else if ("0".equals(thirdLoginResp.flag) && null != thirdLoginResp.thirdUser) {

                        authView.doNotExistUser("alipay", thirdLoginResp.thirdUser);
                    } else {
                        authView.doAuthFail("alipay");
                    }

                } else {
                    authView.doAuthFail("alipay");
                }

            }
        }.execute();
    }
}
