// Mine tab commands of the gateway stand-in: the member status, the blocks of the Mine tab, points and the
// daily sign-in, saving the user's profile, the upgrade check and the hot-fix check; and, as plain http
// under the gateway's URL, the picture upload (stored, its URL handed back and served) and the files the
// upgrade and hot-fix answers point at. Seeded from stubs/data/mine.json; accounts, tokens and messages are
// GatewayState's. Every answer is computed from this state and the request.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class MineCommands {

    /** HttpClientManager.uploadFile's form post (基础配置 uploadPic points here). */
    public static final String UPLOAD_PATH = "/appmsg/appUploadPicture";
    public static final String PICTURES_PATH = "/appmsg/pictures/";
    public static final String FILES_PATH = "/files/";

    public static final String EVENT_COUPON = "cxyapp_e_my_coupon";
    public static final String EVENT_INTEGRAL = "cxyapp_e_my_integral";
    public static final String EVENT_MESSAGE = "cxyapp_e_my_message";
    public static final String CODE_SIGN = "taskSign";
    /** HttpClientManager.PictureType.TOU_XIANG */
    public static final String PICTURE_TYPE_HEAD = "1";
    public static final int PICTURE_MAX_BYTES = 2 * 1024 * 1024;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final Map<GatewayStub, MineCommands> BY_GATEWAY =
            Collections.synchronizedMap(new WeakHashMap<GatewayStub, MineCommands>());

    /** 一张上传的图片 */
    public static class Picture {
        public String id;
        public String accountId;
        public String pictureType;
        public String fileName;
        public String contentType;
        public byte[] bytes;
        public String url;
        public String time;
    }

    /** 签到: 连续天数和最近一次签到的日期 */
    public static class SignIn {
        public int streak;
        public LocalDate lastDate;
        public int lastPoints;
    }

    private final GatewayStub gw;
    private final GatewayState state;

    /** The stand-in's clock (sign-in days, expiry dates); a test may set a fixed one. */
    public Clock clock = Clock.systemDefaultZone();

    // 会员
    public String vipUrl = "";
    public String notVipLoginText = "";
    public String vipLogoutText = "";
    public final Map<String, String> vipTypeNames = new LinkedHashMap<>();
    /** accountId → {vipType, expireDate} */
    public final Map<String, Map<String, Object>> vipMembers = new LinkedHashMap<>();

    // 栏目
    public String blocksConfigTime = "";
    /** position → groups of block templates */
    public final Map<String, List<List<Map<String, Object>>>> blockTemplates = new LinkedHashMap<>();
    /** "accountId|position" → {content hash, updateTime handed out for it} */
    private final Map<String, String[]> blockStamps = new LinkedHashMap<>();

    // 优惠券, 积分, 签到
    public final Map<String, List<Map<String, Object>>> coupons = new LinkedHashMap<>();
    /** code → {code, name, points, daily} */
    public final Map<String, Map<String, Object>> pointsRules = new LinkedHashMap<>();
    /** accountId → earned points, each {code, name, points, time} */
    public final Map<String, List<Map<String, Object>>> pointsHistory = new LinkedHashMap<>();
    public final Map<String, SignIn> signIns = new LinkedHashMap<>();

    // 版本, 补丁, 文件, 图片
    public final List<Map<String, Object>> appVersions = new ArrayList<>();
    public final List<Map<String, Object>> hotfixes = new ArrayList<>();
    /** name → content, served under FILES_PATH */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** id (file name) → picture, served under PICTURES_PATH */
    public final Map<String, Picture> pictures = new LinkedHashMap<>();
    private int nextPicture = 1;

    public MineCommands(GatewayStub gw) {
        this.gw = gw;
        this.state = gw.state();
        try {
            seed(Json.map(Json.parse(new String(java.nio.file.Files.readAllBytes(
                    StubFiles.dataFile("mine.json").toPath()), StandardCharsets.UTF_8))));
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/mine.json: " + e, e);
        }
        gw.on("appgw.service.appService.mine.status", this::mineStatus);
        gw.on("appgw.service.appService.new.getBlocks", this::getBlocks);
        gw.on("appgw.service.points.getTotalPoints", this::getTotalPoints);
        gw.on("appgw.service.points.getSignupMsg", this::getSignupMsg);
        gw.on("appgw.service.points.changePoints", this::changePoints);
        gw.on("appgw.service.user.updateUserInfo", this::updateUserInfo);
        gw.on("appgw.service.appService.getAppNewVersionInfo", this::getAppNewVersionInfo);
        gw.on("appgw.service.appService.getHotFixVersion", this::getHotFixVersion);
        gw.onPlain(UPLOAD_PATH, this::upload);
        gw.onPlain(PICTURES_PATH, this::servePicture);
        gw.onPlain(FILES_PATH, this::serveFile);
        BY_GATEWAY.put(gw, this);
    }

    /** The Mine commands of this gateway stand-in. */
    public static MineCommands of(GatewayStub gw) {
        return BY_GATEWAY.get(gw);
    }

    private void seed(Map<String, Object> root) {
        Map<String, Object> vip = Json.map(root.get("vip"));
        vipUrl = Json.str(vip.get("url"));
        notVipLoginText = Json.str(vip.get("notVipLoginText"));
        vipLogoutText = Json.str(vip.get("vipLogoutText"));
        for (Map.Entry<String, Object> e : Json.map(vip.get("types")).entrySet()) {
            vipTypeNames.put(e.getKey(), Json.str(e.getValue()));
        }
        for (Map.Entry<String, Object> e : Json.map(vip.get("members")).entrySet()) {
            vipMembers.put(e.getKey(), Json.map(e.getValue()));
        }
        Map<String, Object> blocks = Json.map(root.get("blocks"));
        blocksConfigTime = Json.str(blocks.get("updateTime"));
        for (Map.Entry<String, Object> e : Json.map(blocks.get("positions")).entrySet()) {
            List<List<Map<String, Object>>> groups = new ArrayList<>();
            for (Object g : Json.list(e.getValue())) {
                groups.add(maps(g));
            }
            blockTemplates.put(e.getKey(), groups);
        }
        for (Map.Entry<String, Object> e : Json.map(root.get("coupons")).entrySet()) {
            coupons.put(e.getKey(), maps(e.getValue()));
        }
        for (Map<String, Object> rule : maps(root.get("pointsRules"))) {
            pointsRules.put(Json.str(rule.get("code")), rule);
        }
        for (Map.Entry<String, Object> e : Json.map(root.get("points")).entrySet()) {
            pointsHistory.put(e.getKey(), maps(e.getValue()));
        }
        appVersions.addAll(maps(root.get("appVersions")));
        for (Map<String, Object> v : appVersions) {
            files.put(Json.str(v.get("file")), fileContent(Json.str(v.get("file")), size(v)));
        }
        hotfixes.addAll(maps(root.get("hotfixes")));
        for (Map<String, Object> h : hotfixes) {
            files.put(Json.str(h.get("apatchName")), fileContent(Json.str(h.get("apatchName")), size(h)));
        }
    }

    private static List<Map<String, Object>> maps(Object list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(list)) {
            out.add(Json.map(o));
        }
        return out;
    }

    private static int size(Map<String, Object> entry) {
        try {
            return Integer.parseInt(Json.str(entry.get("size")));
        } catch (NumberFormatException e) {
            return 1024;
        }
    }

    /** A served file's bytes: the same for the same name and size. */
    public static byte[] fileContent(String name, int size) {
        byte[] header = ("YCD-FILE " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[Math.max(size, header.length)];
        new Random(name.hashCode()).nextBytes(out);
        System.arraycopy(header, 0, out, 0, header.length);
        return out;
    }

    /** The URL under which the gateway serves a path of this class (FILES_PATH + name, ...). */
    public String urlOf(String path) {
        return gw.getServerUrl() + path;
    }

    private LocalDate today() {
        return LocalDate.now(clock);
    }

    private String now() {
        return LocalDateTime.now(clock).format(TIME);
    }

    // ---------------------------------------------------------------- member status

    /**
     * appService.mine.status, params {accountId}: the caller's member status → {vipState "1" member / "2"
     * expired / "0" never, vipType, vipTypeName, vipLoginText, notVipLoginText, vipLogoutText, vipUrl}.
     * vipType is empty unless the membership is running.
     */
    Object mineStatus(GatewayStub.Call call) {
        GatewayState.Token t = call.ownSession();
        Map<String, Object> member = vipMembers.get(t.accountId);
        String vipState = "0";
        String vipType = "";
        String typeName = "";
        String loginText = "";
        if (member != null) {
            typeName = or(vipTypeNames.get(Json.str(member.get("vipType"))), "");
            String expire = Json.str(member.get("expireDate"));
            if (!expire.isEmpty() && !LocalDate.parse(expire).isBefore(today())) {
                vipState = "1";
                vipType = Json.str(member.get("vipType"));
                loginText = typeName + " · " + expire + "到期";
            } else {
                vipState = "2";
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vipState", vipState);
        data.put("vipType", vipType);
        data.put("vipTypeName", typeName);
        data.put("vipLoginText", loginText);
        data.put("notVipLoginText", "2".equals(vipState) ? typeName + "已过期，续费" + notVipLoginText : notVipLoginText);
        data.put("vipLogoutText", vipLogoutText);
        data.put("vipUrl", vipUrl);
        return data;
    }

    private static String or(String s, String def) {
        return s == null ? def : s;
    }

    // ---------------------------------------------------------------- blocks

    /**
     * appService.new.getBlocks, params {updateTime, positions}: the blocks of each position for the caller
     * (coupon and points values, the unread message badge) → {updateFlag, updateTime, totalCount (the
     * numbers on the shown badges: the Mine tab's badge), messageCount, blocks {position: [[block...]...]}}. updateFlag is "0" (nothing else) when the caller's
     * updateTime is the one handed out for what it would get now.
     */
    Object getBlocks(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        String positions = call.required("positions");
        String clientTime = call.param("updateTime");
        Map<String, Object> blocks = new LinkedHashMap<>();
        int total = 0;
        String unread = String.valueOf(MessageCommands.of(gw).unreadCount(t.accountId));
        for (String position : positions.split(",")) {
            List<List<Map<String, Object>>> groups = blockTemplates.get(position.trim());
            if (groups == null) {
                continue;
            }
            List<Object> rendered = new ArrayList<>();
            for (List<Map<String, Object>> group : groups) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> template : group) {
                    Map<String, Object> block = renderBlock(template, t.accountId, unread);
                    if ("true".equals(Json.str(block.get("showBadge")))) {
                        total += (int) GatewayState.parseOr0(Json.str(block.get("badgeTextLogin")));
                    }
                    out.add(block);
                }
                rendered.add(out);
            }
            blocks.put(position.trim(), rendered);
        }
        if (blocks.isEmpty()) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "未知栏目位置: " + positions);
        }
        String updateTime = stamp(t.accountId + "|" + positions, Json.write(blocks) + unread);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateTime", updateTime);
        if (updateTime.equals(clientTime)) {
            data.put("updateFlag", "0");
            return data;
        }
        data.put("updateFlag", "1");
        data.put("totalCount", String.valueOf(total));
        data.put("messageCount", unread);
        data.put("blocks", blocks);
        return data;
    }

    private Map<String, Object> renderBlock(Map<String, Object> template, String accountId, String unread) {
        Map<String, Object> block = new LinkedHashMap<>(template);
        String eventId = Json.str(template.get("umentEventId"));
        if (EVENT_COUPON.equals(eventId)) {
            block.put("rightTipLogin", String.valueOf(usableCoupons(accountId)));
        } else if (EVENT_INTEGRAL.equals(eventId)) {
            block.put("rightTipLogin", String.valueOf(totalPoints(accountId)));
        } else if (EVENT_MESSAGE.equals(eventId)) {
            block.put("badgeTextLogin", "0".equals(unread) ? "" : unread);
        }
        return block;
    }

    /** The updateTime for this content: a new one whenever the content differs from the last handed out. */
    private String stamp(String key, String content) {
        String hash = sha1(content);
        String[] last = blockStamps.get(key);
        if (last != null && last[0].equals(hash)) {
            return last[1];
        }
        String time = LocalDateTime.now(clock).format(STAMP);
        if (last != null && time.compareTo(last[1]) <= 0) {
            time = LocalDateTime.parse(last[1], STAMP).plusNanos(1_000_000).format(STAMP);
        }
        if (time.compareTo(blocksConfigTime) < 0) {
            time = blocksConfigTime;
        }
        blockStamps.put(key, new String[]{hash, time});
        return time;
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Unused coupons not yet expired. */
    public int usableCoupons(String accountId) {
        synchronized (state) {
            int n = 0;
            List<Map<String, Object>> list = coupons.get(accountId);
            if (list != null) {
                for (Map<String, Object> c : list) {
                    String expire = Json.str(c.get("expireDate"));
                    if (!"1".equals(Json.str(c.get("used")))
                            && (expire.isEmpty() || !LocalDate.parse(expire).isBefore(today()))) {
                        n++;
                    }
                }
            }
            return n;
        }
    }

    // ---------------------------------------------------------------- points, sign-in

    public long totalPoints(String accountId) {
        synchronized (state) {
            long sum = 0;
            List<Map<String, Object>> list = pointsHistory.get(accountId);
            if (list != null) {
                for (Map<String, Object> p : list) {
                    sum += Long.parseLong(Json.str(p.get("points")));
                }
            }
            return sum;
        }
    }

    /** points.getTotalPoints, params {accountId} → {totalPoints, totalPointsTip} (100 points are 1 yuan). */
    Object getTotalPoints(GatewayStub.Call call) {
        GatewayState.Token t = call.ownSession();
        long total = totalPoints(t.accountId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalPoints", String.valueOf(total));
        data.put("totalPointsTip", total >= 100 ? "您的积分可抵扣" + (total / 100) + "元" : "");
        return data;
    }

    /**
     * The points of the n-th day in a row: 5 on the first day, one more each day up to 10, then one more
     * every 10 days, at most 25.
     */
    public static int signInPoints(int day) {
        if (day <= 6) {
            return 4 + Math.max(day, 1);
        }
        return Math.min(25, 10 + (day - 6) / 10);
    }

    /** The days in a row the next sign-in would make (today's, if not signed yet). */
    private int nextStreak(SignIn s) {
        if (s == null || s.lastDate == null) {
            return 1;
        }
        if (s.lastDate.equals(today())) {
            return s.streak + 1;
        }
        return s.lastDate.equals(today().minusDays(1)) ? s.streak + 1 : 1;
    }

    /**
     * points.getSignupMsg, params {accountId} → {isSignIn "true"/"false", currentSignInPoints (today's,
     * earned or to earn), currentSignInTip, nextSignInTip}.
     */
    Object getSignupMsg(GatewayStub.Call call) {
        GatewayState.Token t = call.ownSession();
        SignIn s = signIns.get(t.accountId);
        boolean signed = s != null && today().equals(s.lastDate);
        int current = signed ? s.lastPoints : signInPoints(nextStreak(s));
        int next = signInPoints(signed ? s.streak + 1 : nextStreak(s) + 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isSignIn", String.valueOf(signed));
        data.put("currentSignInPoints", String.valueOf(current));
        data.put("currentSignInTip", (signed ? "今日已签到+" : "签到+") + current);
        data.put("nextSignInTip", "连续签到+" + next);
        return data;
    }

    /**
     * points.changePoints, params {accountId, deviceId, pointsCodes "a;b"}: a registered account earns each
     * task's points once (taskSign once a day, by the sign-in rule) → {tip} naming what was earned now,
     * "" when nothing was new. Unknown codes are refused.
     */
    Object changePoints(GatewayStub.Call call) {
        GatewayState.Token t = call.ownSession();
        registered(t);
        String codes = call.required("pointsCodes");
        List<Map<String, Object>> history = pointsHistory.computeIfAbsent(t.accountId, k -> new ArrayList<>());
        List<String> earned = new ArrayList<>();
        long sum = 0;
        for (String raw : codes.split(";")) {
            String code = raw.trim();
            Map<String, Object> rule = pointsRules.get(code);
            if (rule == null) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "未知积分任务: " + code);
            }
            int points;
            if (CODE_SIGN.equals(code)) {
                SignIn s = signIns.computeIfAbsent(t.accountId, k -> new SignIn());
                if (today().equals(s.lastDate)) {
                    continue;
                }
                s.streak = nextStreak(s);
                s.lastDate = today();
                s.lastPoints = signInPoints(s.streak);
                points = s.lastPoints;
            } else {
                if (hasEarned(history, code)) {
                    continue;
                }
                points = Integer.parseInt(Json.str(rule.get("points")));
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("code", code);
            entry.put("name", Json.str(rule.get("name")));
            entry.put("points", (long) points);
            entry.put("time", now());
            history.add(entry);
            earned.add(Json.str(rule.get("name")));
            sum += points;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tip", earned.isEmpty() ? "" : String.join("、", earned) + " 积分+" + sum);
        return data;
    }

    private static boolean hasEarned(List<Map<String, Object>> history, String code) {
        for (Map<String, Object> p : history) {
            if (code.equals(Json.str(p.get("code")))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- profile

    /**
     * user.updateUserInfo, params {accountId, nickname, phoneNumber, sex, birthday, city, comment,
     * headImgUrl}: saves the caller's profile → the saved profile. Refused (901): a nickname over 32
     * bytes in GBK (the input page's own limit), a sex other than 男/女, another phone number, a head
     * picture that this account did not upload here.
     */
    Object updateUserInfo(GatewayStub.Call call) {
        GatewayState.Token t = call.ownSession();
        GatewayState.Account a = registered(t);
        String nickname = call.param("nickname");
        if (nickname.getBytes(Charset.forName("GBK")).length > 32) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "昵称不能超过16个汉字");
        }
        String sex = call.param("sex");
        if (!sex.isEmpty() && !"男".equals(sex) && !"女".equals(sex)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "性别不正确");
        }
        String phone = call.param("phoneNumber");
        if (!phone.isEmpty() && !phone.equals(a.phoneNumber)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "手机号不能在此修改");
        }
        String head = call.param("headImgUrl");
        if (!head.isEmpty() && !head.equals(a.headImgUrl)) {
            Picture p = pictureByUrl(head);
            if (p == null || !t.accountId.equals(p.accountId)) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "头像地址无效");
            }
        }
        a.nickname = nickname;
        a.sex = sex;
        a.birthday = call.param("birthday");
        a.city = call.param("city");
        a.comment = call.param("comment");
        a.headImgUrl = head;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accountId", a.accountId);
        data.put("nickname", a.nickname);
        data.put("phoneNumber", a.phoneNumber);
        data.put("sex", a.sex);
        data.put("birthday", a.birthday);
        data.put("city", a.city);
        data.put("comment", a.comment);
        data.put("headImgUrl", a.headImgUrl);
        return data;
    }

    public Picture pictureByUrl(String url) {
        synchronized (state) {
            for (Picture p : pictures.values()) {
                if (p.url.equals(url)) {
                    return p;
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- upgrade, hot-fix

    /**
     * appService.getAppNewVersionInfo, params {deviceType}: the newest version for that device type →
     * {fileVersion, downloadUrl, release, forceFlag ("1" when the caller's appVersion is below the
     * version's minVersion), updateImage}; the app compares fileVersion with its own.
     */
    Object getAppNewVersionInfo(GatewayStub.Call call) {
        String deviceType = call.required("deviceType");
        Map<String, Object> newest = null;
        for (Map<String, Object> v : appVersions) {
            if (deviceType.equalsIgnoreCase(Json.str(v.get("deviceType")))
                    && (newest == null || GatewayState.compareVersions(Json.str(v.get("fileVersion")), Json.str(newest.get("fileVersion"))) > 0)) {
                newest = v;
            }
        }
        if (newest == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "没有该设备类型的版本: " + deviceType);
        }
        String clientVersion = call.outer("appVersion");
        boolean force = !clientVersion.isEmpty()
                && GatewayState.compareVersions(clientVersion, Json.str(newest.get("minVersion"))) < 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fileVersion", Json.str(newest.get("fileVersion")));
        data.put("downloadUrl", urlOf(FILES_PATH + Json.str(newest.get("file"))));
        data.put("release", Json.str(newest.get("release")));
        data.put("forceFlag", force ? "1" : or(Json.str(newest.get("forceFlag")), "2"));
        data.put("updateImage", Json.str(newest.get("updateImage")));
        return data;
    }

    /**
     * appService.getHotFixVersion, params {appName, appVersion}: the newest patch for that app version →
     * {apatchName, apatchVersion, downLoadUrl, valid}; {} when there is none.
     */
    Object getHotFixVersion(GatewayStub.Call call) {
        String appName = call.required("appName");
        String appVersion = call.required("appVersion");
        Map<String, Object> newest = null;
        boolean knownApp = false;
        for (Map<String, Object> h : hotfixes) {
            if (!appName.equals(Json.str(h.get("appName")))) {
                continue;
            }
            knownApp = true;
            if (appVersion.equals(Json.str(h.get("appVersion")))
                    && (newest == null || GatewayState.compareVersions(Json.str(h.get("apatchVersion")), Json.str(newest.get("apatchVersion"))) > 0)) {
                newest = h;
            }
        }
        if (!knownApp) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "未知应用: " + appName);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (newest != null) {
            data.put("apatchName", Json.str(newest.get("apatchName")));
            data.put("apatchVersion", Json.str(newest.get("apatchVersion")));
            data.put("downLoadUrl", urlOf(FILES_PATH + Json.str(newest.get("apatchName"))));
            data.put("valid", Json.str(newest.get("valid")));
        }
        return data;
    }

    // ---------------------------------------------------------------- sessions

    /** The token's registered account; a guest is refused (901). */
    private GatewayState.Account registered(GatewayState.Token t) {
        GatewayState.Account a = state.account(t.accountId);
        if (a == null || a.guest || t.level != GatewayState.LEVEL_NORMAL) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "请先登录");
        }
        return a;
    }

    // ---------------------------------------------------------------- plain http: upload, files

    /**
     * POST multipart/form-data {file, pictureType, status, accountId, deviceId, token, userName, password}:
     * with the picture server's user name and password of the settings (picUserName, picPwd), stores the
     * picture of a logged-in account → {"code":"1000","msg":"","data":{"imageUrl": url}}; a bad
     * token 4001, anything else wrong 901, as the app reads the answer (plain JSON, not enveloped).
     */
    void upload(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            sendJson(ex, 405, answer("405", "POST only", null));
            return;
        }
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = StatisticsStub.readAll(ex.getRequestBody());
        Map<String, Part> parts = Multipart.parse(contentType, body);
        String code = GatewayStub.CODE_OK;
        String msg = "";
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (state) {
            GatewayState.Token t = state.validToken(text(parts.get("token")));
            Part file = parts.get("file");
            String accountId = text(parts.get("accountId"));
            GatewayState.Account a = t == null ? null : state.account(t.accountId);
            if (t == null || !t.accountId.equals(accountId)) {
                code = GatewayStub.CODE_INVALID_TOKEN;
                msg = "token失效";
            } else if (a == null || a.guest || t.level != GatewayState.LEVEL_NORMAL) {
                code = GatewayStub.CODE_OTHER;
                msg = "请先登录";
            } else if (!setting("picUserName").equals(text(parts.get("userName")))
                    || !setting("picPwd").equals(text(parts.get("password")))) {
                code = GatewayStub.CODE_OTHER;
                msg = "图片服务器认证失败";
            } else if (!PICTURE_TYPE_HEAD.equals(text(parts.get("pictureType")))) {
                code = GatewayStub.CODE_OTHER;
                msg = "图片类型不正确";
            } else if (file == null || file.data.length == 0) {
                code = GatewayStub.CODE_OTHER;
                msg = "没有收到图片";
            } else if (file.data.length > PICTURE_MAX_BYTES) {
                code = GatewayStub.CODE_OTHER;
                msg = "图片不能超过2M";
            } else if (imageType(file.data) == null) {
                code = GatewayStub.CODE_OTHER;
                msg = "图片格式不正确";
            } else {
                Picture p = new Picture();
                String[] type = imageType(file.data);
                p.id = "p" + (nextPicture++) + "_" + state.randomHex(8) + "." + type[0];
                p.accountId = t.accountId;
                p.pictureType = text(parts.get("pictureType"));
                p.fileName = file.fileName;
                p.contentType = type[1];
                p.bytes = file.data;
                p.url = urlOf(PICTURES_PATH + p.id);
                p.time = now();
                pictures.put(p.id, p);
                data.put("imageUrl", p.url);
            }
        }
        sendJson(ex, 200, answer(code, msg, data));
    }

    /** A value of the app's base settings (GatewayState settings.settingList), "" when not set. */
    public String setting(String modelName) {
        for (Object o : Json.list(state.settings.get("settingList"))) {
            Map<String, Object> item = Json.map(o);
            if (modelName.equals(Json.str(item.get("modelName")))) {
                return Json.str(item.get("modelValue"));
            }
        }
        return "";
    }

    /** {extension, content type} by the picture's first bytes, or null when it is no picture. */
    static String[] imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new String[]{"png", "image/png"};
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return new String[]{"jpg", "image/jpeg"};
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return new String[]{"gif", "image/gif"};
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return new String[]{"webp", "image/webp"};
        }
        return null;
    }

    void servePicture(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring((GatewayStub.BASE_PATH + PICTURES_PATH).length());
        Picture p;
        synchronized (state) {
            p = pictures.get(id);
        }
        if (p == null) {
            sendBytes(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(ex, 200, p.contentType, p.bytes);
        }
    }

    void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring((GatewayStub.BASE_PATH + FILES_PATH).length());
        byte[] content;
        synchronized (state) {
            content = files.get(name);
        }
        if (content == null) {
            sendBytes(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream", content);
        }
    }

    private static String answer(String code, String msg, Map<String, Object> data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        out.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        return Json.write(out);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        sendBytes(ex, status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String text(Part part) {
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    /** One part of a multipart/form-data body. */
    public static class Part {
        public String name;
        public String fileName;
        public byte[] data;
    }

    /** multipart/form-data, as HttpClientManager.uploadFile writes it. */
    static final class Multipart {

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new LinkedHashMap<>();
            int b = contentType.indexOf("boundary=");
            if (b < 0) {
                return parts;
            }
            String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2); // CRLF before the delimiter
                Part part = new Part();
                part.name = attribute(headers, "name");
                part.fileName = attribute(headers, "filename");
                part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                if (part.name != null) {
                    parts.put(part.name, part);
                }
                pos = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            String key = " " + name + "=\"";
            int i = headers.indexOf(key);
            if (i < 0) {
                key = ";" + name + "=\"";
                i = headers.indexOf(key);
            }
            if (i < 0) {
                return null;
            }
            int end = headers.indexOf('"', i + key.length());
            return end < 0 ? null : headers.substring(i + key.length(), end);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
