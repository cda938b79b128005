// Gateway commands of chat (IMservice.*), the map's violation hot points (appService.getViolationPoints,
// getLatestComment) and the Youzan shop (youzan.*), seeded from stubs/data/chat.json. The IM accounts handed
// out here (each user's, made on first need, and each business's) are opened on the IM stand-in LocalIm,
// so the app's ChatUtil can log in with them and a session's last message is the one LocalIm holds.
package stubs;

import com.hyphenate.localim.LocalIm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ChatCommands {

    /** 商家 (聊天对象) */
    public static class Business {
        public String businessId;
        public String imId;
        public String imPassword;
        public String name;
        public String headUrl;
        public String thumbnailUrl;
        public String topic;
    }

    /** 用户与一个商家的会话 */
    public static class Session {
        public String businessId;
        public String topic;
        public Map<String, Object> imExtendParams;
        public String nickname;
        public String headUrl;
        public long createdAt;
    }

    /** 用户的 IM 账号 */
    public static class ImAccount {
        public String imUserId;
        public String password;
    }

    private static final Map<GatewayStub, ChatCommands> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final GatewayStub gw;
    public final Map<String, Business> businesses = new LinkedHashMap<>();
    /** 会话, by accountId then businessId */
    public final Map<String, Map<String, Session>> sessions = new LinkedHashMap<>();
    /** IM 账号, by accountId */
    public final Map<String, ImAccount> imAccounts = new LinkedHashMap<>();
    public String functionUpdateTime;
    public final List<Map<String, Object>> functions = new ArrayList<>();
    /** 会话统计: accountId -> 打开聊天的次数 */
    public final Map<String, Integer> chatReports = new LinkedHashMap<>();
    /** 违章分享: share_id -> {carId, carNumber, userId, violationIds} */
    public final Map<String, Map<String, Object>> violationShares = new LinkedHashMap<>();
    public final List<Map<String, Object>> hotPoints = new ArrayList<>();
    public final Map<String, Map<String, Object>> hotPointComments = new LinkedHashMap<>();
    /** 有赞应用凭据: clientId -> clientSecret */
    public final Map<String, String> youzanClients = new LinkedHashMap<>();
    /** 有赞 access token -> accountId (未登录商城的 token 为 "") */
    public final Map<String, String> youzanTokens = new LinkedHashMap<>();
    /** 登录商城的用户: accountId -> {accessToken, cookieKey, cookieValue, nickName, phoneNumber ...} */
    public final Map<String, Map<String, Object>> youzanLogins = new LinkedHashMap<>();

    public ChatCommands(GatewayStub gw) {
        this.gw = gw;
        try {
            load(new String(Files.readAllBytes(StubFiles.dataFile("chat.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/chat.json: " + e, e);
        }
        gw.on("appgw.service.IMservice.getIMSessionList", this::getIMSessionList);
        gw.on("appgw.service.IMservice.deleteIMSessionItem", this::deleteIMSessionItem);
        gw.on("appgw.service.IMservice.connectionBusiness", this::connectionBusiness);
        gw.on("appgw.service.IMservice.getFunctionList", this::getFunctionList);
        gw.on("appgw.service.IMservice.session.statistics", this::sessionStatistics);
        gw.on("appgw.service.IMservice.Share.Violations", this::shareViolations);
        gw.on("appgw.service.appService.getViolationPoints", this::getViolationPoints);
        gw.on("appgw.service.appService.getLatestComment", this::getLatestComment);
        gw.on("appgw.service.youzan.initToken", this::youzanInitToken);
        gw.on("appgw.service.youzan.loginShop", this::youzanLoginShop);
        gw.on("appgw.service.youzan.logoutShop", this::youzanLogoutShop);
        INSTANCES.put(gw, this);
    }

    /** The commands of this gateway stand-in (for tests: their state). */
    public static ChatCommands of(GatewayStub gw) {
        return INSTANCES.get(gw);
    }

    private void load(String json) {
        Map<String, Object> root = Json.map(Json.parse(json));
        for (Object o : Json.list(root.get("businesses"))) {
            Business b = Json.GSON.fromJson(Json.write(o), Business.class);
            businesses.put(b.businessId, b);
            LocalIm.register(b.imId, b.imPassword);
        }
        for (Map.Entry<String, Object> e : Json.map(root.get("sessions")).entrySet()) {
            for (Object o : Json.list(e.getValue())) {
                Map<String, Object> m = Json.map(o);
                Session s = new Session();
                s.businessId = Json.str(m.get("businessId"));
                s.topic = Json.str(m.get("topic"));
                s.imExtendParams = m.get("imExtendParams") == null ? null : Json.map(m.get("imExtendParams"));
                sessionsOf(e.getKey()).put(s.businessId, s);
            }
        }
        functionUpdateTime = Json.str(root.get("functionUpdateTime"));
        for (Object o : Json.list(root.get("functions"))) {
            functions.add(Json.map(o));
        }
        for (Object o : Json.list(root.get("hotPoints"))) {
            hotPoints.add(Json.map(o));
        }
        for (Map.Entry<String, Object> e : Json.map(root.get("hotPointComments")).entrySet()) {
            hotPointComments.put(e.getKey(), Json.map(e.getValue()));
        }
        for (Object o : Json.list(root.get("youzanClients"))) {
            Map<String, Object> m = Json.map(o);
            youzanClients.put(Json.str(m.get("clientId")), Json.str(m.get("clientSecret")));
        }
    }

    public synchronized Map<String, Session> sessionsOf(String accountId) {
        return sessions.computeIfAbsent(accountId, k -> new LinkedHashMap<>());
    }

    /** The account's IM account, opened on LocalIm on first need. */
    public synchronized ImAccount imAccount(String accountId) {
        ImAccount a = imAccounts.get(accountId);
        if (a == null) {
            a = new ImAccount();
            a.imUserId = "cxy" + accountId;
            a.password = gw.state().randomText(12);
            imAccounts.put(accountId, a);
            LocalIm.register(a.imUserId, a.password);
        }
        return a;
    }

    // ---------------------------------------------------------------- helpers

    /** The request's valid token, which must belong to the account named by the parameter (else 4001). */
    private static GatewayState.Token owner(GatewayStub.Call call, String accountParam) {
        GatewayState.Token t = call.session();
        String accountId = call.required(accountParam);
        if (!accountId.equals(t.accountId)) {
            throw new GatewayState.Fail(GatewayStub.CODE_INVALID_TOKEN, "token失效");
        }
        return t;
    }

    /** A registered user's token (a guest token gets 4001: these services need a logged-in user). */
    private static void requireUser(GatewayState.Token t) {
        if (t.level != GatewayState.LEVEL_NORMAL) {
            throw new GatewayState.Fail(GatewayStub.CODE_INVALID_TOKEN, "请先登录");
        }
    }

    private static double number(GatewayStub.Call call, String name) {
        String v = call.required(name);
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "参数错误: " + name);
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** 两点间的地面距离 (米) */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- IMservice

    /**
     * IMservice.getIMSessionList {cxyUserId} → {imUserId, password, sessionList[...]}, newest chat first; a
     * session's lastContent/lastTime are its last message on the IM server. A guest has no IM account and no
     * sessions.
     */
    Object getIMSessionList(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "cxyUserId");
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        if (t.level != GatewayState.LEVEL_NORMAL) {
            data.put("imUserId", "");
            data.put("password", "");
            data.put("sessionList", list);
            return data;
        }
        ImAccount im = imAccount(t.accountId);
        GatewayState.Account account = gw.state().account(t.accountId);
        List<long[]> order = new ArrayList<>();
        for (Session s : sessionsOf(t.accountId).values()) {
            Business b = businesses.get(s.businessId);
            if (b == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("fromUserName", s.nickname != null ? s.nickname : account == null ? "" : Json.str(account.nickname));
            item.put("fromUserHeadUrl", s.headUrl != null ? s.headUrl : account == null ? "" : Json.str(account.headImgUrl));
            item.put("toUserId", b.imId);
            item.put("toUserName", b.name);
            item.put("toUserHeadUrl", Json.str(b.headUrl));
            item.put("thumbnailUrl", Json.str(b.thumbnailUrl));
            item.put("toCxyUserId", b.businessId);
            List<LocalIm.Message> history = LocalIm.history(im.imUserId, b.imId);
            long last = s.createdAt;
            if (history.isEmpty()) {
                item.put("lastContent", "");
                item.put("lastTime", "");
            } else {
                LocalIm.Message m = history.get(history.size() - 1);
                item.put("lastContent", m.text);
                item.put("lastTime", time(m.time));
                last = m.time;
            }
            item.put("topic", Json.str(s.topic));
            if (s.imExtendParams != null) {
                item.put("imExtendParams", s.imExtendParams);
            }
            order.add(new long[]{last, list.size()});
            list.add(item);
        }
        order.sort((x, y) -> Long.compare(y[0], x[0]));
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (long[] o : order) {
            sorted.add(list.get((int) o[1]));
        }
        data.put("imUserId", im.imUserId);
        data.put("password", im.password);
        data.put("sessionList", sorted);
        return data;
    }

    /** IMservice.deleteIMSessionItem {cxyUserId, cxyBusinessId}: removes the session (901 when there is none). */
    Object deleteIMSessionItem(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "cxyUserId");
        String businessId = call.required("cxyBusinessId");
        if (sessionsOf(t.accountId).remove(businessId) == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "会话不存在");
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * IMservice.connectionBusiness {cxyUserId, headUrl, nickname, cxyBusinessId, topic?, imExtendParams}:
     * opens (or refreshes) the user's session with the business → {userNameIM, passwordIM, businessIMId,
     * businessName, businessHeadUrl}.
     */
    Object connectionBusiness(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "cxyUserId");
        requireUser(t);
        String nickname = call.required("nickname");
        Business b = businesses.get(call.required("cxyBusinessId"));
        if (b == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "商家不存在");
        }
        ImAccount im = imAccount(t.accountId);
        Session s = sessionsOf(t.accountId).get(b.businessId);
        if (s == null) {
            s = new Session();
            s.businessId = b.businessId;
            s.createdAt = System.currentTimeMillis();
            sessionsOf(t.accountId).put(b.businessId, s);
        }
        s.topic = call.param("topic").isEmpty() ? b.topic : call.param("topic");
        Object ext = call.params.get("imExtendParams");
        s.imExtendParams = ext instanceof Map ? Json.map(ext) : s.imExtendParams;
        s.nickname = nickname;
        s.headUrl = call.param("headUrl");

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userNameIM", im.imUserId);
        data.put("passwordIM", im.password);
        data.put("businessIMId", b.imId);
        data.put("businessName", b.name);
        data.put("businessHeadUrl", Json.str(b.headUrl));
        return data;
    }

    /**
     * IMservice.getFunctionList {updateTime}: the client's menu is current when its updateTime is the
     * server's → {updateFlag "0", updateTime}; otherwise {updateFlag "1", updateTime, functionList}.
     */
    Object getFunctionList(GatewayStub.Call call) {
        call.session();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateTime", functionUpdateTime);
        if (functionUpdateTime.equals(call.param("updateTime"))) {
            data.put("updateFlag", "0");
        } else {
            data.put("updateFlag", "1");
            data.put("functionList", new ArrayList<>(functions));
        }
        return data;
    }

    /** IMservice.session.statistics {cxyUserId, imUserId}: counts a chat opened with the user's own IM account. */
    Object sessionStatistics(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "cxyUserId");
        ImAccount im = imAccounts.get(t.accountId);
        if (im == null || !im.imUserId.equalsIgnoreCase(call.required("imUserId"))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "IM账号不属于该用户");
        }
        chatReports.merge(t.accountId, 1, Integer::sum);
        return new LinkedHashMap<String, Object>();
    }

    /**
     * IMservice.Share.Violations {carId, carNumber, userId, violationIds (comma separated)}: the car must be
     * the user's and every id one of its plate's violations → {share_id}.
     */
    Object shareViolations(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "userId");
        Map<String, Object> car = gw.state().car(call.required("carId"));
        String carNumber = call.required("carNumber");
        if (car == null || !t.accountId.equals(Json.str(car.get("accountId"))) || !carNumber.equals(Json.str(car.get("carNumber")))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "车辆不存在");
        }
        List<String> known = new ArrayList<>();
        for (Map<String, Object> v : gw.state().violationsOf(carNumber)) {
            known.add(Json.str(v.get("violationId")));
        }
        List<String> ids = new ArrayList<>();
        for (String id : call.required("violationIds").split(",")) {
            if (!known.contains(id.trim())) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "违章不存在: " + id.trim());
            }
            ids.add(id.trim());
        }
        String shareId = gw.state().randomHex(16);
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("carId", call.param("carId"));
        share.put("carNumber", carNumber);
        share.put("userId", t.accountId);
        share.put("violationIds", ids);
        violationShares.put(shareId, share);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("share_id", shareId);
        return data;
    }

    // ---------------------------------------------------------------- appService (map)

    /**
     * appService.getViolationPoints {longitude, latitude, radius (m), top, type (server codes, comma
     * separated)}: the hot points within radius that have violations of those types, nearest first, at most
     * top; each point's TypeInfo and IllegalCount count only the asked types. No point → data without
     * points (the app says "none found").
     */
    Object getViolationPoints(GatewayStub.Call call) {
        call.session();
        double lng = number(call, "longitude");
        double lat = number(call, "latitude");
        double radius = number(call, "radius");
        int top = (int) number(call, "top");
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180 || radius <= 0 || top <= 0) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "参数错误");
        }
        List<String> types = new ArrayList<>();
        for (String type : call.required("type").split(",")) {
            types.add(type.trim());
        }
        List<Object[]> found = new ArrayList<>();
        for (Map<String, Object> p : hotPoints) {
            double d = distance(lat, lng, Double.parseDouble(Json.str(p.get("Y"))), Double.parseDouble(Json.str(p.get("X"))));
            if (d > radius) {
                continue;
            }
            Map<String, Object> typeInfo = new LinkedHashMap<>();
            int total = 0;
            for (Map.Entry<String, Object> e : Json.map(p.get("TypeInfo")).entrySet()) {
                int n = Integer.parseInt(Json.str(e.getValue()));
                if (types.contains(e.getKey()) && n > 0) {
                    typeInfo.put(e.getKey(), String.valueOf(n));
                    total += n;
                }
            }
            if (total == 0) {
                continue;
            }
            Map<String, Object> point = new LinkedHashMap<>();
            for (String k : new String[]{"id", "X", "Y", "LocationName", "Location", "Batch"}) {
                point.put(k, Json.str(p.get(k)));
            }
            point.put("IllegalCount", String.valueOf(total));
            point.put("TypeInfo", typeInfo);
            found.add(new Object[]{d, point});
        }
        found.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        List<Object> points = new ArrayList<>();
        for (int i = 0; i < found.size() && i < top; i++) {
            points.add(found.get(i)[1]);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("points", points);
        return data;
    }

    /** appService.getLatestComment {id, location, cityName, requestType}: the hot point's latest comment, or {} (901 for an unknown point). */
    Object getLatestComment(GatewayStub.Call call) {
        call.session();
        String id = call.required("id");
        boolean known = false;
        for (Map<String, Object> p : hotPoints) {
            known |= id.equals(Json.str(p.get("id")));
        }
        if (!known) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "热点不存在");
        }
        Map<String, Object> c = hotPointComments.get(id);
        return c == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(c);
    }

    // ---------------------------------------------------------------- youzan

    private void youzanClient(GatewayStub.Call call) {
        String secret = youzanClients.get(call.required("clientId"));
        if (secret == null || !secret.equals(call.required("clientSecret"))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "商城应用凭据错误");
        }
    }

    /** youzan.initToken {clientId, clientSecret} → {accessToken} for a visitor of the shop. */
    Object youzanInitToken(GatewayStub.Call call) {
        call.session();
        youzanClient(call);
        String token = gw.state().randomHex(32);
        youzanTokens.put(token, "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", token);
        return data;
    }

    /**
     * youzan.loginShop {clientId, clientSecret, accountId, nickName, gender, phoneNumber, avatar, deviceId}:
     * a logged-in user enters the shop as themself → {accessToken, cookieKey, cookieValue}.
     */
    Object youzanLoginShop(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "accountId");
        requireUser(t);
        youzanClient(call);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("accessToken", gw.state().randomHex(32));
        login.put("cookieKey", "open_cookie_" + call.param("clientId").toLowerCase());
        login.put("cookieValue", gw.state().randomHex(24));
        Map<String, Object> stored = new LinkedHashMap<>(login);
        for (String k : new String[]{"nickName", "gender", "phoneNumber", "avatar", "deviceId"}) {
            stored.put(k, call.param(k));
        }
        Map<String, Object> old = youzanLogins.put(t.accountId, stored);
        if (old != null) {
            youzanTokens.remove(Json.str(old.get("accessToken")));
        }
        youzanTokens.put(Json.str(login.get("accessToken")), t.accountId);
        return login;
    }

    /** youzan.logoutShop {clientId, clientSecret, accountId}: ends the user's shop login (901 when not logged in). */
    Object youzanLogoutShop(GatewayStub.Call call) {
        GatewayState.Token t = owner(call, "accountId");
        youzanClient(call);
        Map<String, Object> old = youzanLogins.remove(t.accountId);
        if (old == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "未登录商城");
        }
        youzanTokens.remove(Json.str(old.get("accessToken")));
        return new LinkedHashMap<String, Object>();
    }
}
