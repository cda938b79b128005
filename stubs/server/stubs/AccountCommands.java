// Account commands of the gateway stand-in: log in (password, SMS code), sign up, reset / change / set a
// password, auto login, log out, the SMS code, the user's profile and the third-party sign-in (QQ, WeChat,
// Alipay) with binding a phone. Accounts, tokens and SMS codes live in GatewayState; the third-party
// bindings and what the sign-in services told the server live here. Every answer is computed from the
// state and the request; refusals carry the app's own codes (UserManager.showUserGrantMsg, ProtocolUtil).
package stubs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AccountCommands {

    // 短信业务类型 (UserNetManager.getVertifyCode 的 bizFlag)
    public static final int BIZ_SIGN_UP = 1;
    public static final int BIZ_FORGET_PASSWORD = 2;
    public static final int BIZ_LOGIN = 3;
    public static final int BIZ_BIND_PHONE = 4;
    public static final int BIZ_SETTING_PASSWORD = 5;

    /** 第三方平台 (UserNetManager.LOGIN_AUTH_TYPE_*) */
    public static final String PARTY_QQ = "qq";
    public static final String PARTY_WX = "weiXin";
    public static final String PARTY_ALI = "alipay";

    private static final Map<GatewayStub, AccountCommands> BY_GATEWAY =
            Collections.synchronizedMap(new WeakHashMap<GatewayStub, AccountCommands>());

    /** What a sign-in service told the server about one of its users. */
    public static class ThirdProfile {
        public String party;
        public String thridId;
        public String nikeName;
        public String avatar;
    }

    private final GatewayState state;
    /** "party:thridId" → accountId */
    public final Map<String, String> bindings = new LinkedHashMap<>();
    /** "party:thridId" → the profile the sign-in service gave */
    public final Map<String, ThirdProfile> profiles = new LinkedHashMap<>();
    /** Alipay auth_code → "alipay:userId" (handed out by the sign-in service, used once) */
    public final Map<String, String> authCodes = new LinkedHashMap<>();
    /** The authInfo strings handed out by user.alipaySignInfo. */
    public final Map<String, String> alipaySignInfos = new LinkedHashMap<>();

    public AccountCommands(GatewayStub gw) {
        this.state = gw.state();
        gw.on("appgw.service.account.login", this::login);
        gw.on("appgw.service.account.loginByPhone", this::loginByPhone);
        gw.on("appgw.service.account.register", this::register);
        gw.on("appgw.service.account.resetPassword", this::resetPassword);
        gw.on("appgw.service.account.changePassword", this::changePassword);
        gw.on("appgw.service.account.autoLogin", this::autoLogin);
        gw.on("appgw.service.account.logout", this::logout);
        gw.on("appgw.service.verifyCode.getSmsVerifyCode", this::getSmsVerifyCode);
        gw.on("appgw.service.user.setPasswordByVerifyCode", this::setPasswordByVerifyCode);
        gw.on("appgw.service.user.queryUserInfo", this::queryUserInfo);
        gw.on("appgw.service.user.loginByThridParty", this::loginByThridParty);
        gw.on("appgw.service.user.createAccountByThridParty", this::createAccountByThridParty);
        gw.on("appgw.service.user.alipaySignInfo", this::alipaySignInfo);
        BY_GATEWAY.put(gw, this);
    }

    /** The account commands of this gateway stand-in. */
    public static AccountCommands of(GatewayStub gw) {
        return BY_GATEWAY.get(gw);
    }

    // ---------------------------------------------------------------- for the sign-in services and tests

    /** A sign-in service (QQ, WeChat) tells the server about its user: nickname and avatar. */
    public synchronized ThirdProfile thirdPartyUser(String party, String thridId, String nikeName, String avatar) {
        ThirdProfile p = new ThirdProfile();
        p.party = party;
        p.thridId = thridId;
        p.nikeName = nikeName;
        p.avatar = avatar;
        profiles.put(key(party, thridId), p);
        return p;
    }

    /** The Alipay sign-in service authorizes its user userId for the app: returns the auth_code it gives. */
    public synchronized String alipayAuthorize(String userId, String nikeName, String avatar) {
        thirdPartyUser(PARTY_ALI, userId, nikeName, avatar);
        String code = state.randomHex(32);
        authCodes.put(code, key(PARTY_ALI, userId));
        return code;
    }

    /** The account bound to this third-party id, or null. */
    public synchronized GatewayState.Account boundAccount(String party, String thridId) {
        return state.account(bindings.get(key(party, thridId)));
    }

    /** Binds a third-party id to an account (as createAccountByThridParty does). */
    public synchronized void bind(String party, String thridId, String accountId) {
        bindings.put(key(party, thridId), accountId);
    }

    // ---------------------------------------------------------------- log in, sign up

    /** account.login {phoneNumber, password, deviceId} → {accountId, token} */
    Object login(GatewayStub.Call call) {
        String phone = phoneOf(call);
        String password = call.required("password");
        GatewayState.Account a = registered(phone);
        if (a.password == null || a.password.isEmpty() || !a.password.equalsIgnoreCase(password)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "手机号或密码错误");
        }
        return accountAndToken(state.issueToken(a.accountId, deviceOf(call), GatewayState.LEVEL_NORMAL));
    }

    /**
     * account.loginByPhone {phoneNumber, verifyCode, loginType "1" (SMS code) / "2" (activation), deviceId}
     * → {accountId, token}: a phone that has no account yet gets one, without a password.
     */
    Object loginByPhone(GatewayStub.Call call) {
        String phone = phoneOf(call);
        String type = call.param("loginType");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "登录方式错误");
        }
        useCode(phone, call.required("verifyCode"), BIZ_LOGIN);
        GatewayState.Account a = state.accountByPhone(phone);
        if (a == null) {
            a = newAccount(phone, "");
        }
        return accountAndToken(state.issueToken(a.accountId, deviceOf(call), GatewayState.LEVEL_NORMAL));
    }

    /** account.register {phoneNumber, password, deviceId, verifyCode} → {accountId, token} */
    Object register(GatewayStub.Call call) {
        String phone = phoneOf(call);
        String password = call.required("password");
        if (state.accountByPhone(phone) != null) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_REGISTERED, "该手机号已注册，可直接登录或找回密码");
        }
        useCode(phone, call.required("verifyCode"), BIZ_SIGN_UP);
        GatewayState.Account a = newAccount(phone, password);
        return accountAndToken(state.issueToken(a.accountId, deviceOf(call), GatewayState.LEVEL_NORMAL));
    }

    // ---------------------------------------------------------------- passwords

    /**
     * account.resetPassword {phoneNumber, password, verifyCode} → {accountId, token}: every earlier
     * session of the account ends.
     */
    Object resetPassword(GatewayStub.Call call) {
        String phone = phoneOf(call);
        String password = call.required("password");
        GatewayState.Account a = registered(phone);
        useCode(phone, call.required("verifyCode"), BIZ_FORGET_PASSWORD);
        a.password = password;
        revokeAll(a.accountId);
        return accountAndToken(state.issueToken(a.accountId, deviceOf(call), GatewayState.LEVEL_NORMAL));
    }

    /**
     * account.changePassword {accountId, oldPassword, newPassword} (a session of that account) → {token}:
     * the other sessions end, this one gets a new token.
     */
    Object changePassword(GatewayStub.Call call) {
        GatewayState.Token t = ownSession(call);
        String oldPassword = call.required("oldPassword");
        String newPassword = call.required("newPassword");
        GatewayState.Account a = state.account(t.accountId);
        if (a.password == null || !a.password.equalsIgnoreCase(oldPassword)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "原密码错误");
        }
        a.password = newPassword;
        revokeAll(a.accountId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", state.issueToken(a.accountId, t.deviceId, GatewayState.LEVEL_NORMAL).token);
        return data;
    }

    /**
     * user.setPasswordByVerifyCode {phoneNumber, verifyCode, password, userId} (a session of userId):
     * sets the password of an account that has none; an account without a phone gets this one bound.
     */
    Object setPasswordByVerifyCode(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        String userId = call.required("userId");
        if (!userId.equals(t.accountId)) {
            throw new GatewayState.Fail(GatewayStub.CODE_INVALID_TOKEN, "token失效");
        }
        String phone = phoneOf(call);
        String password = call.required("password");
        GatewayState.Account a = state.account(userId);
        if (a.phoneNumber != null && !a.phoneNumber.isEmpty() && !a.phoneNumber.equals(phone)) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_BIND_ERR, "请使用账号绑定的手机号");
        }
        GatewayState.Account owner = state.accountByPhone(phone);
        if (owner != null && owner != a) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_REGISTERED, "该手机号已被其他账号使用");
        }
        useCode(phone, call.required("verifyCode"), BIZ_SETTING_PASSWORD);
        a.phoneNumber = phone;
        a.password = password;
        return null;
    }

    // ---------------------------------------------------------------- session

    /** account.autoLogin {accountId, token, deviceId} → {token, userLevel}: a new token for a valid one. */
    Object autoLogin(GatewayStub.Call call) {
        GatewayState.Token t = ownSession(call);
        GatewayState.Token fresh = state.issueToken(t.accountId, t.deviceId, t.level);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", fresh.token);
        data.put("userLevel", String.valueOf(fresh.level));
        return data;
    }

    /**
     * account.logout {accountId, deviceId, token} → the device's guest {accountId, token}. The token
     * sent ends when it is that account's; an already ended one does not stop the log out.
     */
    Object logout(GatewayStub.Call call) {
        String accountId = call.required("accountId");
        String deviceId = deviceOf(call);
        if (deviceId.isEmpty()) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "缺少参数: deviceId");
        }
        GatewayState.Token t = state.tokens.get(call.paramOrOuter("token"));
        if (t != null && t.accountId.equals(accountId)) {
            t.revoked = true;
        }
        GatewayState.Device d = state.device(deviceId);
        return accountAndToken(state.issueToken(d.accountId, deviceId, GatewayState.LEVEL_GUEST));
    }

    // ---------------------------------------------------------------- SMS code

    /**
     * verifyCode.getSmsVerifyCode {phoneNumber, bizFlag 1..5, bindType (4, 5)}: sign up needs a new
     * phone (2101), forgotten password a registered one (2102), binding a phone one not yet bound to
     * another account of that platform (2105). The code stays on this machine: gw.smsCode(phone).
     */
    Object getSmsVerifyCode(GatewayStub.Call call) {
        String phone = call.required("phoneNumber");
        int biz;
        try {
            biz = Integer.parseInt(call.required("bizFlag"));
        } catch (NumberFormatException e) {
            biz = 0;
        }
        if (biz < BIZ_SIGN_UP || biz > BIZ_SETTING_PASSWORD) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "短信类型错误");
        }
        if (GatewayState.isPhoneNumber(phone)) {
            GatewayState.Account a = state.accountByPhone(phone);
            if (biz == BIZ_SIGN_UP && a != null) {
                throw new GatewayState.Fail(GatewayStub.CODE_PHONE_REGISTERED, "该手机号已注册，可直接登录或找回密码");
            }
            if (biz == BIZ_FORGET_PASSWORD && a == null) {
                throw new GatewayState.Fail(GatewayStub.CODE_PHONE_UNREGISTERED, "该手机号还未注册");
            }
            if (biz == BIZ_BIND_PHONE && a != null && boundToOther(a.accountId, call.required("bindType"))) {
                throw new GatewayState.Fail(GatewayStub.CODE_PHONE_BIND_ERR, "该手机号已绑定其他" + partyName(call.param("bindType")) + "账号");
            }
        }
        state.issueSmsCode(phone, biz);
        return null;
    }

    // ---------------------------------------------------------------- profile

    /** user.queryUserInfo {accountId} (a session of that account) → the account's profile. */
    Object queryUserInfo(GatewayStub.Call call) {
        GatewayState.Token t = ownSession(call);
        GatewayState.Account a = state.account(t.accountId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nickname", nz(a.nickname));
        data.put("phoneNumber", nz(a.phoneNumber));
        data.put("sex", nz(a.sex));
        data.put("birthday", nz(a.birthday));
        data.put("city", nz(a.city));
        data.put("comment", nz(a.comment));
        data.put("headImgUrl", nz(a.headImgUrl));
        data.put("couponTip", "");
        data.put("hasPassword", a.password == null || a.password.isEmpty() ? "0" : "1");
        return data;
    }

    // ---------------------------------------------------------------- third party

    /**
     * user.loginByThridParty {thridId, authCode (Alipay), thridParty}: a bound id → {hasUser "1", User
     * {accountId, token}}; otherwise {hasUser "0", thridUserInfo {avatar, nikeName}} from what the
     * sign-in service told. Alipay needs the auth_code its service gave for that user.
     */
    Object loginByThridParty(GatewayStub.Call call) {
        String party = partyOf(call);
        String thridId = call.required("thridId");
        if (PARTY_ALI.equals(party)) {
            String authCode = call.required("authCode");
            if (!key(party, thridId).equals(authCodes.remove(authCode))) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "支付宝授权失败");
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        GatewayState.Account a = boundAccount(party, thridId);
        if (a != null) {
            data.put("hasUser", "1");
            data.put("User", accountAndToken(state.issueToken(a.accountId, deviceOf(call), GatewayState.LEVEL_NORMAL)));
        } else {
            data.put("hasUser", "0");
            Map<String, Object> info = new LinkedHashMap<>();
            ThirdProfile p = profiles.get(key(party, thridId));
            if (p != null) {
                info.put("avatar", nz(p.avatar));
                info.put("nikeName", nz(p.nikeName));
            }
            data.put("thridUserInfo", info);
        }
        return data;
    }

    /**
     * user.createAccountByThridParty {thridId, thridParty, openIcon, nickName, phoneNumber, verifyCode}:
     * binds the id to the phone's account (made, without a password, when the phone has none)
     * → {accountId, token}.
     */
    Object createAccountByThridParty(GatewayStub.Call call) {
        String party = partyOf(call);
        String thridId = call.required("thridId");
        String phone = phoneOf(call);
        if (boundAccount(party, thridId) != null) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_BIND_ERR, "该" + partyName(party) + "账号已绑定手机号");
        }
        GatewayState.Account a = state.accountByPhone(phone);
        if (a != null && boundToOther(a.accountId, party)) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_BIND_ERR, "该手机号已绑定其他" + partyName(party) + "账号");
        }
        useCode(phone, call.required("verifyCode"), BIZ_BIND_PHONE);
        if (a == null) {
            a = newAccount(phone, "");
            a.nickname = call.param("nickName");
            a.headImgUrl = call.param("openIcon");
        }
        bind(party, thridId, a.accountId);
        return accountAndToken(state.issueToken(a.accountId, deviceOf(call), GatewayState.LEVEL_NORMAL));
    }

    /** user.alipaySignInfo {} → {authInfo}: the signed request the Alipay SDK takes for authorizing. */
    Object alipaySignInfo(GatewayStub.Call call) {
        String targetId = state.randomHex(16);
        String authInfo = "apiname=com.alipay.account.auth&app_id=" + nz(state.settings.get("alipayAppId"))
                + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + targetId
                + "&sign=" + state.randomHex(64);
        alipaySignInfos.put(targetId, authInfo);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authInfo", authInfo);
        return data;
    }

    // ---------------------------------------------------------------- helpers

    private static String key(String party, String thridId) {
        return party + ":" + thridId;
    }

    private static String nz(Object s) {
        return s == null ? "" : String.valueOf(s);
    }

    private static String partyName(String party) {
        switch (party) {
            case PARTY_QQ:
                return "QQ";
            case PARTY_WX:
                return "微信";
            case PARTY_ALI:
                return "支付宝";
            default:
                return "";
        }
    }

    private String partyOf(GatewayStub.Call call) {
        String party = call.required("thridParty");
        if (!PARTY_QQ.equals(party) && !PARTY_WX.equals(party) && !PARTY_ALI.equals(party)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "不支持的第三方平台: " + party);
        }
        return party;
    }

    /** Whether the account already has an id of this platform bound. */
    private boolean boundToOther(String accountId, String party) {
        for (Map.Entry<String, String> e : bindings.entrySet()) {
            if (e.getKey().startsWith(party + ":") && e.getValue().equals(accountId)) {
                return true;
            }
        }
        return false;
    }

    /** phoneNumber of the request: present (901) and well formed (2104). */
    private static String phoneOf(GatewayStub.Call call) {
        String phone = call.required("phoneNumber");
        if (!GatewayState.isPhoneNumber(phone)) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_NUMBER_ERR, "手机号格式错误");
        }
        return phone;
    }

    private static String deviceOf(GatewayStub.Call call) {
        return call.paramOrOuter("deviceId");
    }

    /** The registered account of the phone, or 2102. */
    private GatewayState.Account registered(String phone) {
        GatewayState.Account a = state.accountByPhone(phone);
        if (a == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_UNREGISTERED, "该手机号还未注册");
        }
        return a;
    }

    /** The request's valid token, which must belong to the accountId it names (when it names one). */
    private static GatewayState.Token ownSession(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        String accountId = call.paramOrOuter("accountId");
        if (!accountId.isEmpty() && !accountId.equals(t.accountId)) {
            throw new GatewayState.Fail(GatewayStub.CODE_INVALID_TOKEN, "token失效");
        }
        return t;
    }

    /** Uses up the phone's SMS code of this business; a wrong, used or stale code is refused. */
    private void useCode(String phone, String code, int biz) {
        GatewayState.SmsCode c = state.smsCodes.get(phone);
        if (c == null || c.bizFlag != biz || !state.useSmsCode(phone, code)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "验证码错误或已失效");
        }
    }

    private GatewayState.Account newAccount(String phone, String password) {
        GatewayState.Account a = state.newAccount(false);
        a.phoneNumber = phone;
        a.password = password;
        a.nickname = "";
        return a;
    }

    private void revokeAll(String accountId) {
        for (GatewayState.Token t : state.tokensOf(accountId)) {
            t.revoked = true;
        }
    }

    private static Map<String, Object> accountAndToken(GatewayState.Token t) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accountId", t.accountId);
        data.put("token", t.token);
        return data;
    }
}
