/*
 * Wraps the app gateway's account and profile commands as static, blocking calls. Each method
 * builds a parameter map keyed by the constants at the end of the class, posts it with a command
 * name, and checks the response code against ProtocolUtil.HTTP_OK. Most methods go through the
 * inherited post helper. updateUserInfo, getUserInfo and updateToken build the request envelope
 * themselves and call ProtocolUtil directly. On success, the login, sign-up, reset, third-party
 * and logout paths write shared state: the token through UserManager.setToken, the user through
 * UserManager.saveUser, and the "lastLoginPhone" entry in SPManager. The paths that need a full
 * profile store the token first and then call getUserInfo.
 */
package com.talvalio.http.network;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.UserStatus;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; request helpers such as post, setParams, genOuterMap, getServerUrl
 * and gson come from BaseNetManager.
 */
public class UserNetManager extends BaseNetManager {
    private static final String TAG = "UserNetManager";

    /**
     * 更新用户信息
     *
     * @param user 用户信息实体
     * @return 更新用户信息方法返回结果
     */
    public static BaseResponse updateUserInfo(User user) {
        // A null user returns a freshly constructed BaseResponse and sends no request, so its code
        // is whatever that constructor leaves.
        if (user == null)
            return new BaseResponse();
        Map<String, Object> params;
        HashMap<String, Object> map;
        params = new HashMap<>();
        map = new HashMap<>();
        // Each User field goes out under the same key that getUserInfo reads back, e.g.
        // getLocation is sent as "city" and getImage as "headImgUrl", so the two methods
        // round-trip a profile.
        map.put(ACCOUNT_ID, user.getAccountId());
        map.put(NICK_NAME, user.getName());
        map.put(PHONE_NUMBER, user.getPhone());
        map.put(SEX, user.getSex());
        map.put(BIRTHDAY, user.getBirthday());
        map.put(CITY, user.getLocation());
        map.put(COMMENT, user.getComment());
        map.put(IMAGE, user.getImage());
        // params is replaced by whatever setParams returns, so the command and the nested field
        // map must be put on that returned map, not on the one created above.
        params = setParams(params);
        params.put("command", "appgw.service.user.updateUserInfo");
        params.put("params", map);
        // The raw JSON is posted and parsed here, and the parsed response is returned without any
        // code check, so the caller must inspect its code itself.
        String result = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
        BaseResponse response = ProtocolUtil.parseBaseResponseJsonByGson(result);
        return response;
    }

    /**
     * 根据账号查询用户信息
     *
     * @param accountId 账号id
     * @return 返回用户信息实体
     */
    public static User getUserInfo(String accountId) {
        // Sends the same envelope as updateUserInfo with only the account id, then copies the data
        // fields into a new User. It returns null when the code is not HTTP_OK or when reading the
        // data throws, and login-style callers then fall back to a bare User.
        Map<String, Object> params;
        HashMap<String, Object> map;
        params = new HashMap<>();
        map = new HashMap<>();
        map.put(ACCOUNT_ID, accountId);
        params = setParams(params);
        params.put("command", "appgw.service.user.queryUserInfo");
        params.put("params", map);
        String result = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
        BaseResponse response = ProtocolUtil.parseBaseResponseJsonByGson(result);
        User user = new User();
        if (response.getCode().equals(ProtocolUtil.HTTP_OK)) {
            try {
                Map<String, Object> resultMap = response.getData();
                // Every field starts as "", so a key missing from the data leaves an empty string
                // on the User; nullToEmpty covers keys that are present with a null value.
                String nickName = "";
                String phoneNumber = "";
                String sex = "";
                String birthday = "";
                String city = "";
                String comment = "";
                String headImgUrl = "";
                String couponTip = ""; // 优惠券提示
                String hasPassword = ""; // 是否设置密码
                if (resultMap.containsKey("nickname")) {
                    nickName = StringUtil.nullToEmpty(resultMap.get("nickname"));
                }
                if (resultMap.containsKey("phoneNumber")) {
                    phoneNumber = StringUtil.nullToEmpty(resultMap.get("phoneNumber"));
                }
                if (resultMap.containsKey("sex")) {
                    sex = StringUtil.nullToEmpty(resultMap.get("sex"));
                }
                if (resultMap.containsKey("birthday")) {
                    birthday = StringUtil.nullToEmpty(resultMap.get("birthday"));
                }
                if (resultMap.containsKey("city")) {
                    city = StringUtil.nullToEmpty(resultMap.get("city"));
                }
                if (resultMap.containsKey("comment")) {
                    comment = StringUtil.nullToEmpty(resultMap.get("comment"));
                }
                if (resultMap.containsKey("headImgUrl")) {
                    headImgUrl = StringUtil.nullToEmpty(resultMap.get("headImgUrl"));
                }
                if (resultMap.containsKey("couponTip")) {
                    couponTip = StringUtil.nullToEmpty(resultMap.get("couponTip"));
                }
                if (resultMap.containsKey("hasPassword")) {
                    hasPassword = StringUtil.nullToEmpty((resultMap.get("hasPassword")));
                }
                user.setBirthday(birthday);
                user.setComment(comment);
                // The account id is taken from the argument, not from the response data.
                user.setAccountId(accountId);
                user.setImage(headImgUrl);
                user.setHasPassword(hasPassword);
                user.setLocation(city);
                user.setName(nickName);
                user.setPhone(phoneNumber);
                user.setSex(sex);
                user.setCouponTip(couponTip);
                // Only a non-empty phone overwrites "lastLoginPhone", so a profile without a phone
                // keeps the previously stored one; login, signup and createAccountByThridParty
                // write the same key.
                if (!TextUtils.isEmpty(phoneNumber))
                    SPManager.set("lastLoginPhone", phoneNumber);
            } catch (Exception exception) {
                LogUtils.e(TAG, "An error occur when get data from base response in getUserInfo", exception);
                return null;
            }
        } else {
            user = null;
        }
        return user;
    }

    /**
     * 查询会员状态
     */
    public static UserStatus getUserStatus() {
        Map<String, Object> paramsMap = new HashMap<>();
        // Needs a current user from UserManager.getUser(); its account id is the only parameter
        // sent.
        paramsMap.put(ACCOUNT_ID, UserManager.getUser().getAccountId());

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.appService.mine.status");

        UserStatus info = new UserStatus();
        if (ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            Map<String, Object> resMap = response.getData();

            // Status fields are copied only when the data map is non-null and non-empty, and each
            // missing key becomes "".
            if (resMap != null && resMap.size() > 0) {
                String vipState = StringUtil.nullToEmpty(resMap.get("vipState")); // vip状态
                String vipType = StringUtil.nullToEmpty(resMap.get("vipType")); // vip类型
                String vipTypeName = StringUtil.nullToEmpty(resMap.get("vipTypeName"));
                String vipLoginText = StringUtil.nullToEmpty(resMap.get("vipLoginText"));
                String notVipLoginText = StringUtil.nullToEmpty(resMap.get("notVipLoginText"));
                String vipLogoutText = StringUtil.nullToEmpty(resMap.get("vipLogoutText"));
                String vipUrl = StringUtil.nullToEmpty(resMap.get("vipUrl"));
                info.setVipState(vipState);
                info.setVipType(vipType);
                info.setVipTypeName(vipTypeName);
                info.setVipUrl(vipUrl);
                info.setVipLoginText(vipLoginText);
                info.setNotVipLoginText(notVipLoginText);
                info.setVipLogoutText(vipLogoutText);
                return info;
            }
        }
        // Reached when the code is not HTTP_OK or the data map is null or empty. The message is
        // logged and a UserStatus with vipState "0" is returned rather than null, so callers get
        // an object on every non-throwing path.
        LogUtils.e(TAG, response.getMsg());
        info.setVipState("0");
        return info;
    }

    /**
     * 登录
     *
     * @param phoneNumber 手机号
     * @param password    当使用密码登录时传值，否则传null
     * @param verifyCode  当使用验证码登录时，传值，否则传null
     * @param loginType   登录方式：密码登录、验证码登录或激活码登录
     * @return 登录接口返回信息
     */
    public static String login(@NonNull String phoneNumber, String password, String verifyCode, @NonNull
            LoginType loginType) throws NormalException {
        // Builds the request from the login type. It throws NormalException with the server's
        // message and code on failure. On success it switches or keeps the account, stores the
        // token, fetches and saves the profile, and returns the server message.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(PHONE_NUMBER, phoneNumber);

        //将登录用手机号替换掉，方便以后用于提取
        SPManager.set("lastLoginPhone", phoneNumber);

        String command = "";

        // Password login has its own command. Verify-code and activation logins share loginByPhone
        // and differ only in LOGIN_TYPE, "1" or "2". Only the credential that matches the type is
        // sent, and the other argument is ignored.
        if (loginType == LoginType.LOGIN_WITH_PASSWORD) {
            command = "appgw.service.account.login";
            paramsMap.put(PASSWORD, password);
        } else if (loginType == LoginType.LOGIN_WITH_VERIFY_CODE) {
            command = "appgw.service.account.loginByPhone";
            paramsMap.put(VERIFY_CODE, verifyCode);
            paramsMap.put(LOGIN_TYPE, "1");
        } else if (loginType == LoginType.LOGIN_WITH_ACTIVATE) {
            command = "appgw.service.account.loginByPhone";
            paramsMap.put(VERIFY_CODE, verifyCode);
            paramsMap.put(LOGIN_TYPE, "2");
        }

        // The device id is read from the user currently held by UserManager.
        paramsMap.put("deviceId", UserManager.getUser().getDeviceId());

        BaseResponse response = UserNetManager.post(paramsMap, command);

        // A failed login throws before any token or user change; only "lastLoginPhone" has been
        // touched.
        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        String accountId = StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID));
        String curAccountId = UserManager.getUser().getAccountId();
        // Data is wiped only when a different account was already set. For example, current "A"
        // and response "B" wipes; an empty current id (first login) or "A" again does not.
        if (!TextUtils.isEmpty(curAccountId) && !curAccountId.equals(accountId)) {
            //登录用户变化，把切换用户后的数据都清除掉
            UserManager.wipeUserData();
        }

        // The account id and token, passed with level 2 as in the other login paths, are stored
        // before getUserInfo runs.
        UserManager.setAccountId(accountId);
        UserManager.setToken(StringUtil.nullToEmpty(resMap.get("token")), 2);

        // If the profile query fails, a User built from the current device id is saved instead, so
        // the device id is carried over.
        User user = UserNetManager.getUserInfo(accountId);
        if (user == null) {
            LogUtils.e("获取用户信息失败");
            user = new User(UserManager.getUser().getDeviceId());
        }
        user.setAccountId(accountId);
        //持久化用户登录信息
        if (!UserManager.saveUser(user)) {
            throw new NormalException("登录异常，请稍后再试");
        }

        return response.getMsg();
    }

    /**
     * 根据 Token 更新 Token
     */
    public static boolean updateToken() throws NormalException {
        // Re-authenticates with the stored account id, token and device id. It throws
        // NormalException on a non-OK code and otherwise stores the returned token and syncs
        // WebView cookies.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        paramsMap.put("token", UserManager.getToken());
        paramsMap.put("deviceId", UserManager.getUser()
                .getDeviceId());

        // The envelope comes from genOuterMap, and the post goes through excutePostSnack rather
        // than post, wrapped in LogUtils.timeCost START/END markers under the command name.
        Map<String, Object> outerMap = genOuterMap("appgw.service.account.autoLogin");
        outerMap.put("params", paramsMap);

        String methodName = "appgw.service.account.autoLogin";

        LogUtils.timeCost(methodName, LogUtils.CostStatus.START);
        String result = ProtocolUtil.excutePostSnack(getServerUrl(), gson.toJson(outerMap));
        LogUtils.timeCost(methodName, LogUtils.CostStatus.END);

        BaseResponse response = ProtocolUtil.parseBaseResponseJsonByGson(result);
        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        // 未返回用户等级时沿用本地等级
        int userLevelTemp = CastUtil.cast(StringUtil.nullToEmpty(resMap.get("userLevel")), 0);
        userLevelTemp = userLevelTemp == 0 ? UserManager.getLevel() : userLevelTemp;
        UserManager.setToken(StringUtil.nullToEmpty(resMap.get("token")), userLevelTemp);

        //获取到Token后，同步Cookies
        BaseWebViewManager.synLoginCookies(MainApplication.getContext());

        // Returns true on every path that does not throw.
        return true;
    }

    /**
     * 获取游客登录Token
     */
    public static void getGuestToken() throws NormalException {
        // Sends an empty params map, unlike getAliAuthReqInfo, which passes null.
        BaseResponse response = UserNetManager.post(new HashMap<>(), "appgw.service.account.getGuestToken");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        // On success it saves a User holding only the guest account id and stores the token with
        // level 1. An empty data map throws even though the code was OK.
        if (resMap != null && resMap.size() > 0) {
            String accountId = StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID));
            String token = StringUtil.nullToEmpty(resMap.get("token"));

            User user = new User();
            user.setAccountId(accountId);
            UserManager.saveUser(user);
            UserManager.setToken(token, 1);
        } else {
            throw new NormalException("接口参数错误");
        }
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber 手机号
     * @param type        短信类别。账号注册，忘记密码，
     * @param bindType    登录项为 4) 绑定手机，5) 设置登录密码时才会用到
     * @return 是否成功发送消息
     */
    public static boolean getVertifyCode(@Nullable final Activity activity, String phoneNumber, VerifyCodeType type, String
            bindType) throws NormalException {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(PHONE_NUMBER, phoneNumber);

        // bindType is sent only for BIND_PHONE and SETTING_PASSWORD; for the other types the
        // argument is ignored.
        if (type == VerifyCodeType.SIGN_UP) {
            paramsMap.put(BIZ_FLAG, 1); //1) account's sign up
        } else if (type == VerifyCodeType.FORGET_PASSWORD) {
            paramsMap.put(BIZ_FLAG, 2); //2) account's reset password
        } else if (type == VerifyCodeType.LOGIN) {
            paramsMap.put(BIZ_FLAG, 3); //3) account's login
        } else if (type == VerifyCodeType.BIND_PHONE) {
            paramsMap.put(BIZ_FLAG, 4); //4) 绑定手机
            paramsMap.put(BIND_TYPE, bindType); //4) 绑定手机
        } else if (type == VerifyCodeType.SETTING_PASSWORD) {
            paramsMap.put(BIZ_FLAG, 5); //5) 设置登录密码
            paramsMap.put(BIND_TYPE, bindType); //5) 设置登录密码
        }

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.verifyCode.getSmsVerifyCode");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        // The toast is posted with runOnUiThread so the method can run off the main thread. It is
        // skipped when the activity is null or finishing, and true is still returned.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toastShort(activity, "发送验证码成功");
                }
            });
        }
        return true;
    }

    /**
     * 手机获取验证码，设置登录密码
     */
    public static boolean setPasswordByVerifyCode(String phoneNumber, String verifyCode, String password,
            String userId) throws NormalException {
        // Changes no local state; success means only that the server returned HTTP_OK, and any
        // other code throws.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(PHONE_NUMBER, phoneNumber);
        paramsMap.put(VERIFY_CODE, verifyCode);
        paramsMap.put(PASSWORD, password);
        paramsMap.put(USER_ID, userId);

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.user.setPasswordByVerifyCode");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        return true;
    }

    /**
     * 注册
     *
     * @return 注册成功返回接口信息，保存用户失败返回 REGISTER_TYPE_FAIL
     */
    public static String signup(String phoneNumber, String verifyCode, String password) throws NormalException {

        // Registers the phone with password and code, sending the current device id.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(PHONE_NUMBER, phoneNumber);
        paramsMap.put(PASSWORD, password);
        paramsMap.put("deviceId", UserManager.getUser().getDeviceId());
        paramsMap.put(VERIFY_CODE, verifyCode);

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.account.register");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        // The saved user holds only the phone and the returned account id; unlike login, no
        // profile query follows.
        User user = new User();
        user.setPhone(phoneNumber);
        user.setAccountId(StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID)));
        // The token is stored with level 2 before saveUser. A failed save returns
        // REGISTER_TYPE_FAIL instead of throwing, leaves the token set, and does not update
        // "lastLoginPhone".
        UserManager.setToken(StringUtil.nullToEmpty(resMap.get("token")), 2);

        if (UserManager.saveUser(user)) {
            //将登录用手机号替换掉，方便以后用于提取
            SPManager.set("lastLoginPhone", phoneNumber);
            return response.getMsg();
        }

        return REGISTER_TYPE_FAIL;
    }

    /**
     * 重置密码
     *
     * @return true 成功，false 失败
     */
    public static boolean resetPassword(String phoneNumber, String verifyCode, String password) throws NormalException {
        // Resets the password by phone and code, then keeps or replaces the local user depending
        // on which account the server returns.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(PHONE_NUMBER, phoneNumber);
        paramsMap.put(PASSWORD, password);
        paramsMap.put(VERIFY_CODE, verifyCode);

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.account.resetPassword");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        // Starts from the current user so that its fields are kept when the reset account is the
        // same one.
        User user = UserManager.getUser();


        // The returned account id, with null mapped to "", is compared with the current one. For
        // example, current "A" and response "A" keeps the user and only updates the phone;
        // response "B" wipes data and starts a User holding just "B".
        if (!CommonUtils.nullToEmpty(StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID))).equals(user.getAccountId())) {
            //重置密码的账号与当前账号不一致，清除用户数据
            UserManager.wipeUserData();
            user = new User();
            user.setAccountId(StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID)));
        }

        user.setPhone(phoneNumber);
        UserManager.setToken(StringUtil.nullToEmpty(resMap.get("token")), 2);

        // Returns the save result; the token has been stored even when this is false.
        return UserManager.saveUser(user);
    }

    /**
     * 通过第三方账号创建账号
     */
    public static String createAccountByThridParty(ThirdUser thirdUserInfo, String phoneNumber, String verifyCode)
            throws NormalException {
        // Sends the third-party id, auth type, avatar and nickname together with the phone and
        // verify code.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(THRID_ID, thirdUserInfo.getThirdId());
        paramsMap.put(THRID_PARTY, thirdUserInfo.authType);
        paramsMap.put(OPEN_ICON, thirdUserInfo.getAvatar());
        paramsMap.put("nickName", thirdUserInfo.getNikeName());
        paramsMap.put(PHONE_NUMBER, phoneNumber);
        paramsMap.put(VERIFY_CODE, verifyCode);

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.user.createAccountByThridParty");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();

        String accountId = StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID));

        // Follows the login sequence: the token is stored with level 2, the profile is queried,
        // and an empty User is used if the query fails.
        UserManager.setToken(StringUtil.nullToEmpty(resMap.get("token")), 2);
        User user = UserNetManager.getUserInfo(accountId);
        if (user == null) {
            LogUtils.e("获取用户信息失败");
            user = new User();
        }

        user.setAccountId(accountId);
        user.setPhone(phoneNumber);

        // A failed save throws with SAVE_USER_ERROR as its code; "lastLoginPhone" is written only
        // after a successful save.
        if (!UserManager.saveUser(user)) {
            throw new NormalException("数据异常", SAVE_USER_ERROR);
        }

        SPManager.set("lastLoginPhone", phoneNumber);
        return response.getMsg();
    }

    /**
     * 第三方账号登录，判断第三方账号是否注册过
     *
     * @param thridParty {qq:qq/weiXin:微信/alipay:支代宝}
     * @return 1:成功，0:需注册，-1:保存用户异常
     */
    public static String loginByThridParty(String thridId, String thridParty) throws NormalException {

        // Calls the full overload without an authCode and returns only its flag, dropping any
        // thirdUser.
        return loginByThridParty(thridId, null, thridParty).flag;
    }

    /**
     * Returns flag "1" after a saved login, "-1" when saving fails, or "0" with optional
     * third-party data when registration is needed. It throws on a non-OK code or an unexpected
     * hasUser value.
     */
    public static ThirdLoginResp loginByThridParty(String thridId, String authCode, String thridParty) throws NormalException {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(THRID_ID, thridId);

        // authCode is sent only when non-empty.
        if (!TextUtils.isEmpty(authCode))
            paramsMap.put("authCode", authCode);
        paramsMap.put(THRID_PARTY, thridParty);
        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.user.loginByThridParty");

        ThirdLoginResp resp = new ThirdLoginResp();

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        //data数据格式
        //{
        //    "hasUser":"1",
        //       "thridUserInfo":{},
        //    "User":{}
        //}
        Map dataMap = response.getData();

        // A missing hasUser key, or a value equal to neither EXIST_USER_FLAG "1" nor
        // NOT_EXIST_USER "0", throws.
        if (dataMap.containsKey(HAS_USER)) {
            if (dataMap.get(HAS_USER).equals(EXIST_USER_FLAG)) {
                // The token and account id are read from the nested User map, not from the
                // top-level data.
                Map userMap = (Map) dataMap.get(USER);//登录成功
                String accountId = StringUtil.nullToEmpty(userMap.get(ACCOUNT_ID));

                UserManager.setToken(StringUtil.nullToEmpty(userMap.get("token")), 2);

                User user = UserNetManager.getUserInfo(accountId);
                if (user == null) {
                    LogUtils.e("获取用户信息失败");
                    user = new User();
                }

                user.setAccountId(accountId);
                // The token stays stored whether the save succeeds ("1") or fails ("-1").
                if (UserManager.saveUser(user)) {
                    resp.flag = "1";
                } else {
                    resp.flag = "-1";
                }

            } else if (dataMap.get(HAS_USER).equals(NOT_EXIST_USER)) {
                //去注册
                //thridUserInfo  第三方用户信息
                resp.flag = "0";
                // thirdUser is filled only when thridUserInfo is present and non-empty; otherwise
                // flag "0" comes back with thirdUser null. The nickname is read from the key
                // "nikeName".
                Map thridInfo = ((Map) dataMap.get("thridUserInfo"));
                if (null != thridInfo && thridInfo.size() > 0) {
                    ThirdUser user = new ThirdUser();
                    user.setThirdId(thridId);
                    user.setAuthType(thridParty);
                    user.setAvatar(StringUtil.nullToEmpty(thridInfo.get("avatar")));
                    user.setNikeName(StringUtil.nullToEmpty(thridInfo.get("nikeName")));
                    resp.thirdUser = user;
                }
            } else {
                throw new NormalException("第三方登录返回参数异常");
            }
        } else {
            throw new NormalException("第三方登录返回参数异常");
        }

        return resp;
    }

    /**
     * 获取支付宝SDK授权请求参数
     */
    public static String getAliAuthReqInfo() throws NormalException {
        // Posts with null params. Even on HTTP_OK, an absent, empty or null data map or authInfo
        // throws, so a returned string is never empty.
        BaseResponse response = UserNetManager.post(null, "appgw.service.user.alipaySignInfo");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        String authInfo = "";
        if (resMap != null && resMap.size() > 0) {
            authInfo = StringUtil.nullToEmpty(resMap.get("authInfo"));
        }

        if (TextUtils.isEmpty(authInfo)) {
            throw new NormalException("获取请求参数异常");
        }

        return authInfo;
    }

    /**
     * 修改密码
     */
    public static boolean modifyPassword(String oldPwd, String newPwd) throws NormalException {
        // The account id comes from the current user; the returned token replaces the stored one
        // with level 2, and cookies are then synced.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        paramsMap.put(PASSWORD_OLD, oldPwd);
        paramsMap.put(PASSWORD_NEW, newPwd);

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.account.changePassword");

        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }

        Map<String, Object> resMap = response.getData();
        UserManager.setToken(StringUtil.nullToEmpty(resMap.get("token")), 2);

        //修改密码同步cookies
        BaseWebViewManager.synLoginCookies(MainApplication.getContext());

        return true;
    }

    /**
     * 用户登出
     */
    public static boolean logout() {
        // Sends the account, device id and token for the current user.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        // The device id is captured once so that the reset user below keeps it.
        String deviceId = UserManager.getUser().getDeviceId();
        paramsMap.put("deviceId", deviceId);
        paramsMap.put("token", UserManager.getToken());

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.account.logout");

        // A non-OK code returns false and leaves all local state unchanged.
        if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            return false;
        }

        Map<String, Object> resMap = response.getData();

        // The user is reset to the returned account id with the kept device id, and the returned
        // token is stored with level 1. With an empty data map nothing is reset, but true is still
        // returned.
        if (resMap != null && resMap.size() > 0) {
            String accountId = StringUtil.nullToEmpty(resMap.get(ACCOUNT_ID));
            String token = StringUtil.nullToEmpty(resMap.get("token"));

            //退出成功，重置用户
            User user = new User(deviceId);
            user.setAccountId(accountId);
            UserManager.saveUser(user);
            UserManager.setToken(token, 1);
        }


        return true;
    }

    /**
     * 判断token是否超时
     */
    public static boolean checkTokenIsTimeOut() {
        // Returns true only for the INVALID_TOKEN code; any other code, including other errors,
        // returns false.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        paramsMap.put("deviceId", UserManager.getUser().getDeviceId());
        paramsMap.put("token", UserManager.getToken());

        BaseResponse response = UserNetManager.post(paramsMap, "appgw.service.account.checkToken");

        if (ProtocolUtil.INVALID_TOKEN.equals(response.getCode())) {
            //token超时
            return true;
        }

        Map<String, Object> resMap = response.getData();
        // A non-empty token in the data replaces the stored one with level 1; an empty or absent
        // token leaves it unchanged.
        if (resMap != null && resMap.size() > 0) {
            String token = StringUtil.nullToEmpty(resMap.get("token"));
            if (!TextUtils.isEmpty(token)) {
                UserManager.setToken(token, 1);
            }
        }

        return false;
    }

    /**
     * Result of the full loginByThridParty: flag carries "1", "0" or "-1", and thirdUser is set
     * only for "0" when the server sent non-empty third-party info.
     */
    public static class ThirdLoginResp {
        public String flag;// 0需注册，1成功，-1保存用户异常
        public ThirdUser thirdUser;
        public String msg;
    }

    /**
     * getVertifyCode maps these in declaration order to BIZ_FLAG values 1 to 5.
     */
    public enum VerifyCodeType {
        SIGN_UP, //注册
        FORGET_PASSWORD, //忘记密码
        LOGIN, //登录（验证码登录）
        BIND_PHONE, // 绑定手机
        SETTING_PASSWORD // 设置登录密码
    }

    /**
     * Chooses the command, credential field and LOGIN_TYPE in login.
     */
    public enum LoginType {
        LOGIN_WITH_PASSWORD, //需要用户名/手机号与密码登录
        LOGIN_WITH_VERIFY_CODE, //使用验证码方式登录
        LOGIN_WITH_ACTIVATE //使用激活码方式登录
    }

    /**
     * Keys used in request and response maps; the public ones can also be read outside this class.
     */
    public static final String OPEN_ICON = "openIcon";
    public static final String NICK_NAME = "nickname";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String BIND_TYPE = "bindType";
    public static final String SEX = "sex";
    public static final String BIRTHDAY = "birthday";
    public static final String CITY = "city";
    public static final String COMMENT = "comment";
    public static final String IMAGE = "headImgUrl";
    public static final String USER_ID = "userId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String LOGIN_TYPE = "loginType";
    public static final String COUPONTIP = "couponTip";      // 优惠券
    public static final String HAS_PASSWORD = "hasPassword"; // 是否设置

    /**
     * 登录接口常量
     */
    public static final String HAS_USER = "hasUser";    //是否存在用户
    /**
     * Key of the nested map inside loginByThridParty's data that carries the account id and token.
     */
    public static final String USER = "User";                       //用户信息
    public static final String THRID_PARTY = "thridParty";      // 第三方平台
    public static final String THRID_ID = "thridId";            // 第三方id
    private static final String PASSWORD = "password";
    private static final String PASSWORD_OLD = "oldPassword";
    private static final String PASSWORD_NEW = "newPassword";
    private static final String BIZ_FLAG = "bizFlag";
    private static final String VERIFY_CODE = "verifyCode";
    public static final String THRID_TYPE = "thridType";        // （qq:qq/weiXin:微信/alipay:支代宝）
    public static final String LOGIN_AUTH_TYPE_QQ = "qq";
    public static final String LOGIN_AUTH_TYPE_WX = "weiXin";
    public static final String LOGIN_AUTH_TYPE_ALI = "alipay";
    /**
     * Used as the NormalException code in createAccountByThridParty, matching the "-1" flag in
     * ThirdLoginResp.
     */
    public static final String SAVE_USER_ERROR = "-1"; //保存用户异常
    /**
     * Compared against the hasUser value with equals, so the server must send these exact strings.
     */
    public static final String EXIST_USER_FLAG = "1"; //已经存在用户
    public static final String NOT_EXIST_USER = "0";

    public static final String REGISTER_TYPE_SUCCESS = "registerTypeSuccess";
    /**
     * signup returns this when saving the user fails; on success it returns the server message
     * instead.
     */
    public static final String REGISTER_TYPE_FAIL = "registerTypeFail";

    public static final String CERTIFICATE_STATUS = "certificateStatus";
}
