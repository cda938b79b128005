// Stand-in for the Tencent QQ open SDK's Tencent: QQ login. login() opens nothing and signs nobody in; it only
// remembers the listener. The result comes, as with the SDK, through onActivityResultData(Constants.REQUEST_LOGIN,
// ...) with the Constants.KEY_* extras that a test's own call puts in the Intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static IUiListener sPendingLoginListener;

    private final QQToken mToken;
    private final Context mContext;

    private Tencent(Context context) {
        this.mToken = new QQToken();
        this.mContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /**
     * @return 0：已发起（结果见 onActivityResultData）
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        synchronized (Tencent.class) {
            sPendingLoginListener = listener;
        }
        return 0;
    }

    /**
     * 把登录结果交给 listener（为 null 时交给 login 时的 listener）。返回是否处理了该结果。
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        IUiListener target;
        synchronized (Tencent.class) {
            target = listener != null ? listener : sPendingLoginListener;
            sPendingLoginListener = null;
        }
        if (target == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
            return true;
        }
        if (data.hasExtra(Constants.KEY_ERROR_CODE)) {
            target.onError(new UiError(data.getIntExtra(Constants.KEY_ERROR_CODE, -1),
                    data.getStringExtra(Constants.KEY_ERROR_MSG), data.getStringExtra(Constants.KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(Constants.KEY_RESPONSE);
        if (response == null) {
            target.onCancel();
            return true;
        }
        try {
            target.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            target.onError(new UiError(-4, "服务器返回数据格式有误!", response));
        }
        return true;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
