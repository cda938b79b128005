// Stand-in for the Tencent QQ open SDK's UserInfo: the QQ profile request. No request is made: getUserInfo()
// answers only with what a test set by setNextResponse()/setNextError() (once); otherwise it never answers.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private static Object sNextResponse;
    private static UiError sNextError;

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        this.mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        Object response;
        UiError error;
        synchronized (UserInfo.class) {
            response = sNextResponse;
            error = sNextError;
            sNextResponse = null;
            sNextError = null;
        }
        if (listener == null) {
            return;
        }
        if (mToken == null || !mToken.isSessionValid()) {
            if (response != null || error != null) {
                listener.onError(new UiError(-1, "session invalid", null));
            }
            return;
        }
        if (error != null) {
            listener.onError(error);
        } else if (response != null) {
            listener.onComplete(response);
        }
    }

    // ---- for tests ----

    /** 下一次 getUserInfo 的资料（JSONObject：nickname, figureurl_qq_2, ...） */
    public static synchronized void setNextResponse(Object response) {
        sNextResponse = response;
        sNextError = null;
    }

    public static synchronized void setNextError(UiError error) {
        sNextError = error;
        sNextResponse = null;
    }
}
