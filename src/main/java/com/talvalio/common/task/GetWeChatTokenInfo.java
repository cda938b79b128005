/*
 * Exchanges a WeChat OAuth authorization code for an access token through an HTTP GET to the
 * sns/oauth2/access_token endpoint. It then reports the token, openid and unionid through one of
 * two callback methods. doInBackground accepts the reply only if it contains "unionid", parses as
 * JSON, has no "errcode" and has "access_token". Any other outcome yields null, which
 * onPostExecute turns into getWeChatFail.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.HttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeChatTokenInfo extends AsyncTask<Void, String, JSONObject> {
    String mAuthToken;
    public GetWeChatCallBack mGetWeChatCallBack;

    public static final String ERRCODE = "errcode";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String HEADIMGURL = "headimgurl";
    public static final String NIKE_NAME = "nikeName";
    public static final String OPENID = "openid";
    public static final String UNIONID = "unionid";

    public GetWeChatTokenInfo(String authToken, GetWeChatCallBack cb) {
        mAuthToken = authToken;
        mGetWeChatCallBack = cb;
    }

    public interface GetWeChatCallBack {
        void getWeChatToken(String token, String openid, String unionid);

        void getWeChatFail();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        String tokenInfo = getToken(mAuthToken);

        // TextUtils.isEmpty covers both a null and an empty reply, and both count as failure.
        if (!TextUtils.isEmpty(tokenInfo)) {
            // This plain substring test runs before parsing, so a reply with no "unionid" text
            // anywhere fails even if it has a token.
            if (tokenInfo.contains("unionid")) {
                try {
                    JSONObject obj = new JSONObject(tokenInfo);
                    // errcode is checked first, so an error reply never counts as success. JSON
                    // with neither key also falls through to null.
                    if (obj.has("errcode")) {
                        return null;
                    } else if (obj.has("access_token")) {
                        return obj;
                    }
                } catch (JSONException e) {
                    LogUtils.e("", e);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // 结束,获取微信的token信息
        boolean fail = true;
        if (jsonObject != null) {
            try {
                // getString throws if any of the three keys is absent, for example when "unionid"
                // appeared only inside another value. The catch then leaves fail true and the
                // failure callback runs.
                mGetWeChatCallBack.getWeChatToken(jsonObject.getString(ACCESS_TOKEN), jsonObject.getString(OPENID), jsonObject.getString(UNIONID));
                fail = false;
            } catch (JSONException e) {
                LogUtils.e("", e);
            }
        }

        // One of the two callback methods runs for each finished task, and mGetWeChatCallBack is
        // used without a null check.
        if (fail) {
            mGetWeChatCallBack.getWeChatFail();
        }
    }


    /**
     * Sends four query parameters: the app id, the given code, the app secret and grant_type
     * "authorization_code". It returns whatever httpGet3 gives back.
     */
    public String getToken(String authToken) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appid", "YOUR_WECHAT_APP_ID");
        requestMap.put("code", authToken);
        requestMap.put("secret", "YOUR_WECHAT_APP_SECRET");
        requestMap.put("grant_type", "authorization_code");
        HttpClientManager mgr = new HttpClientManager();
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        return mgr.httpGet3(url, requestMap);
    }

}
