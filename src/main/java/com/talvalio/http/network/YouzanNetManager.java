/*
 * Talks to the gateway's Youzan shop endpoints. initToken asks for an access token, login
 * exchanges the current user's profile for a token plus a cart cookie, and logout ends the shop
 * session. Each method sends the same client id and secret through BaseNetManager.post. The login
 * and logout paths read the signed-in user from UserManager, so a user must already be set before
 * they are called.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.youzan.sdk.YouzanToken;

import java.util.HashMap;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class YouzanNetManager extends BaseNetManager {

    /**
     * 商城初始化
     *
     * @return 返回商店token
     * @throws NormalException 获取商城token失败
     */
    public static YouzanToken initToken() throws NormalException {
        final String clientId = "YOUR_YOUZAN_CLIENT_ID";
        final String clientSecret = "YOUR_YOUZAN_CLIENT_SECRET";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("clientId", clientId);
        parameters.put("clientSecret", clientSecret);
        BaseResponse resp = post(parameters, "appgw.service.youzan.initToken");
        // A non-OK code throws with the server's message. An OK response counts as success only if
        // it carries a non-empty accessToken, and anything else falls through to the generic
        // initialization failure.
        if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
            Map<String, Object> data = resp.getData();
            if (null != data && data.size() > 0) {
                String accessToken = StringUtil.nullToEmpty(data.get("accessToken"));
                if (!TextUtils.isEmpty(accessToken)) {
                    YouzanToken youzanToken = new YouzanToken();
                    youzanToken.setAccessToken(accessToken);
                    return youzanToken;
                }
            }
            throw new NormalException("商城初始化失败，请稍后重试");
        } else {
            throw new NormalException(resp.getMsg(), resp.getCode());
        }
    }

    /**
     * 商城登录
     *
     * @return 获取商店cookie，用于购物车
     * @throws NormalException 获取商城token失败
     */
    public static YouzanToken login() throws NormalException {
        final String clientId = "YOUR_YOUZAN_CLIENT_ID";
        final String clientSecret = "YOUR_YOUZAN_CLIENT_SECRET";
        // The shop session is tied to the locally stored user, and that user's account id, name,
        // sex, phone, image and device id are all forwarded.
        User user = UserManager.getUser();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("clientId", clientId);
        parameters.put("clientSecret", clientSecret);
        parameters.put("accountId", user.getAccountId());
        parameters.put("nickName", user.getName());
        parameters.put("gender", user.getSex());
        parameters.put("phoneNumber", user.getPhone());
        parameters.put("avatar", user.getImage());
        parameters.put("deviceId", user.getDeviceId());
        BaseResponse resp = post(parameters, "appgw.service.youzan.loginShop");
        if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
            Map<String, Object> data = resp.getData();
            // Unlike initToken, any non-empty data map counts as success, so the token, cookie key
            // and cookie value may each be empty strings.
            if (null != data && data.size() > 0) {
                String accessToken = StringUtil.nullToEmpty(data.get("accessToken"));
                String cookieKey = StringUtil.nullToEmpty(data.get("cookieKey"));
                String cookieValue = StringUtil.nullToEmpty(data.get("cookieValue"));
                YouzanToken youzanToken = new YouzanToken();
                youzanToken.setAccessToken(accessToken);
                youzanToken.setCookieKey(cookieKey);
                youzanToken.setCookieValue(cookieValue);
                return youzanToken;
            }
            throw new NormalException("商城登录失败，请稍后重试");
        } else {
            throw new NormalException(resp.getMsg(), resp.getCode());
        }
    }

    /**
     * 商城退出
     *
     * @return 是否退出成功
     */
    public static boolean logout() {
        final String clientId = "YOUR_YOUZAN_CLIENT_ID";
        final String clientSecret = "YOUR_YOUZAN_CLIENT_SECRET";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("clientId", clientId);
        parameters.put("clientSecret", clientSecret);
        parameters.put("accountId", UserManager.getUser().getAccountId());
        BaseResponse resp = post(parameters, "appgw.service.youzan.logoutShop");
        // Logout reports failure as false instead of throwing, so callers get no server message.
        if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
            return true;
        } else {
            return false;
        }
    }
}
