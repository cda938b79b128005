/*
 * Runs a third-party login on a background thread and reports one of three outcomes to a callback
 * on the UI thread. doInBackground asks the server whether the third-party id has an account: "1"
 * loads the local user, and "0" on a weiXin login fetches the WeChat profile using the two execute
 * arguments. onPostExecute then maps the result code, or a caught exception message, to existUser,
 * noExistUser or errorMsg.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

public class LoginByThridPartyTask extends AsyncTask<String,String,String> {
    /**
     * 第三方Id
     */
    String mThirdId;
    /**
     * 登录类型
     *
     */
    String mLoginType;
    User mUser;
    String msg = "";

    /**
     * Placeholder passed to noExistUser when the login type is not weiXin, since only the weiXin
     * path overwrites it.
     */
    private String userInfoStr = "只针对微信有效";

    LoginByThirdPartyCallBack mLoginByThirdPartyCallBack;

    public interface LoginByThirdPartyCallBack{
        void existUser(User u);
        void noExistUser(String userInfoStr);
        void errorMsg(String errMsg);
    };

    public LoginByThridPartyTask(String thirdId, String loginType, LoginByThirdPartyCallBack l) {
        mThirdId = thirdId;
        mLoginType = loginType;
        mLoginByThirdPartyCallBack = l;
    }


    @Override
    protected String doInBackground(String... params) {
        String res = "";
        try{
            res = UserNetManager.loginByThridParty(mThirdId, mLoginType);
            if(res.equals("1")){
                mUser = UserManager.getUser();
            }else if(res.equals("0") && mLoginType.equals("weiXin")){
                //如果是微信登录
                // params[0] == accessToken
                // params[1] == openId

                // 获取微信用户信息，生成用户信息字符串
                userInfoStr = getWeChatUserInfo(params[0], params[1]);
            }
        } catch (NormalException e) {
            // If the exception comes from the login call, res stays empty, so onPostExecute
            // reports this message through errorMsg.
            msg = e.getMessage();
        }
        return res;
    }

    @Override
    protected void onPostExecute(String s) {
        // An empty result with no message, or any code other than "1", "0" or "-1", reaches the
        // default branch and calls no callback.
        if(TextUtils.isEmpty(s) && !TextUtils.isEmpty(msg)){
            mLoginByThirdPartyCallBack.errorMsg(msg);
            return;
        }
        super.onPostExecute(s);
        switch(s){
            case "1"://存在用户
                mLoginByThirdPartyCallBack.existUser(mUser);
                break;
            case "0"://不存在用户
                mLoginByThirdPartyCallBack.noExistUser(userInfoStr);
                break;
            case "-1"://异常情况
                mLoginByThirdPartyCallBack.errorMsg("数据异常");
                break;
            default:
                break;
        }
    }

    /**
     * 获取微信用户信息
     * @param accessToken 微信授权码
     * @param openId 微信openId
     */
    public String getWeChatUserInfo(String accessToken,String openId){
        String formalUrl = "https://api.weixin.qq.com/sns/userinfo";
        Map<String,String> params = new HashMap<>();
        params.put("access_token",accessToken);
        params.put("openid",openId);
        HttpClientManager hcm = new HttpClientManager();
        // Returns the raw body of a GET to the WeChat userinfo endpoint, which doInBackground
        // hands on as-is as the user info string.
        String res = hcm.httpGet3(formalUrl,params);
        return res;
    }


}
