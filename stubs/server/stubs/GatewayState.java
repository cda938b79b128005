// Gateway stand-in state: keys per keyVersion, accounts, devices, tokens, SMS codes, cars, violations per
// plate, messages and settings, all in memory and seeded from stubs/data/gateway.json. GatewayStub's
// handlers compute every answer from this state and the request; tests read and change it directly.
package stubs;

import com.drarinor.applib.utils.crypt.ThreeDES;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayState {

    public static final int LEVEL_GUEST = 1;   // 游客 token
    public static final int LEVEL_NORMAL = 2;  // 注册用户 token

    /** 一个密钥版本. password is the text both sides feed to CryptUtil for this keyVersion. */
    public static class KeyEntry {
        public String version;
        public String key;
        public String password;
        /** true: shipped in the app's res (default_check/default_time); false: handed out by the key update. */
        public boolean shipped;
    }

    public static class Account {
        public String accountId;
        public String phoneNumber;
        /** 大写 MD5 十六进制, as the app sends it. */
        public String password;
        public String nickname;
        public String sex;
        public String birthday;
        public String city;
        public String comment;
        public String headImgUrl;
        /** 游客账号 (made on activation for a device). */
        public boolean guest;
    }

    public static class Device {
        public String deviceId;
        /** The device's guest account. */
        public String accountId;
        public String channel;
        public String deviceModel;
        public String appName;
        public String openudid;
        public long activatedAt;
    }

    public static class Token {
        public String token;
        public String accountId;
        public String deviceId;
        public int level;
        public long issuedAt;
        /** 0: no expiry. */
        public long expiresAt;
        public boolean revoked;

        public boolean isValid(long now) {
            return !revoked && (expiresAt == 0 || now < expiresAt);
        }
    }

    public static class SmsCode {
        public String phoneNumber;
        public String code;
        public int bizFlag;
        public long issuedAt;
        public boolean used;
    }

    /** Thrown by state helpers with one of the app's codes (e.g. 2104); the stub answers with it. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Map<String, KeyEntry> keys = new LinkedHashMap<>();
    public String latestKeyVersion;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    /** 每个手机号最近一次下发的验证码 */
    public final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    /** 车辆, each a JSON object with the app's car fields plus accountId. */
    public final List<Map<String, Object>> cars = new ArrayList<>();
    /** 违章, by plate (carNumber). */
    public final Map<String, List<Map<String, Object>>> violations = new LinkedHashMap<>();
    /** 消息, by accountId. */
    public final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();
    public final Map<String, Object> settings = new LinkedHashMap<>();

    public long tokenTtlMillis;
    public long smsTtlMillis = 5 * 60 * 1000L;
    /** Set by a test: SMS sending fails with 2103. */
    public boolean smsDown;

    private long nextAccountId = 100001;
    private final SecureRandom random = new SecureRandom();

    /** Seeded from stubs/data/gateway.json. */
    public static GatewayState loadDefault() throws IOException {
        return load(StubFiles.dataFile("gateway.json"));
    }

    public static GatewayState load(File file) throws IOException {
        return fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static GatewayState fromJson(String json) {
        GatewayState s = new GatewayState();
        JsonObject root = Json.tree(json).getAsJsonObject();
        if (root.has("keys")) {
            for (JsonElement e : root.getAsJsonArray("keys")) {
                KeyEntry k = Json.GSON.fromJson(e, KeyEntry.class);
                if (k.password == null) {
                    k.password = k.shipped ? k.key : passwordOfIssuedKey(k.key);
                }
                s.keys.put(k.version, k);
            }
        }
        s.latestKeyVersion = root.has("latestKeyVersion") ? root.get("latestKeyVersion").getAsString() : null;
        if (root.has("tokenTtlSeconds")) {
            s.tokenTtlMillis = root.get("tokenTtlSeconds").getAsLong() * 1000L;
        }
        if (root.has("smsTtlSeconds")) {
            s.smsTtlMillis = root.get("smsTtlSeconds").getAsLong() * 1000L;
        }
        if (root.has("accounts")) {
            for (JsonElement e : root.getAsJsonArray("accounts")) {
                s.putAccount(Json.GSON.fromJson(e, Account.class));
            }
        }
        if (root.has("devices")) {
            for (JsonElement e : root.getAsJsonArray("devices")) {
                Device d = Json.GSON.fromJson(e, Device.class);
                s.devices.put(d.deviceId, d);
            }
        }
        if (root.has("cars")) {
            for (Object car : Json.list(Json.toJava(root.get("cars")))) {
                s.cars.add(Json.map(car));
            }
        }
        if (root.has("violations")) {
            for (Map.Entry<String, Object> e : Json.map(Json.toJava(root.get("violations"))).entrySet()) {
                s.violationsOf(e.getKey()).addAll(mapList(e.getValue()));
            }
        }
        if (root.has("messages")) {
            for (Map.Entry<String, Object> e : Json.map(Json.toJava(root.get("messages"))).entrySet()) {
                s.messagesOf(e.getKey()).addAll(mapList(e.getValue()));
            }
        }
        if (root.has("settings")) {
            s.settings.putAll(Json.map(Json.toJava(root.get("settings"))));
        }
        return s;
    }

    private static List<Map<String, Object>> mapList(Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(value)) {
            out.add(Json.map(o));
        }
        return out;
    }

    // ---------------------------------------------------------------- keys

    /** CryptUtil password of a keyVersion, or null when the version is unknown. */
    public synchronized String keyPassword(String version) {
        KeyEntry k = version == null ? null : keys.get(version);
        return k == null ? null : k.password;
    }

    /**
     * The password the app uses after the key update hands it key: ProtocolUtil.getLatestKey stores
     * ThreeDES.encrypt(key) through SPManager.setTime, which encrypts once more, and getTime decrypts
     * once, so the app's CryptUtil password is the text of ThreeDES.encrypt(key).
     */
    public static String passwordOfIssuedKey(String key) {
        try {
            return ThreeDES.encrypt(key);
        } catch (Exception e) {
            throw new IllegalStateException("ThreeDES.encrypt failed", e);
        }
    }

    /**
     * The key a client on clientVersion gets from the key update: the latest handed-out key when the
     * client is not on it, otherwise a fresh version (a shipped key is never handed out, because the
     * app would then use a different password for it).
     */
    public synchronized KeyEntry keyForUpdate(String clientVersion) {
        KeyEntry latest = latestKeyVersion == null ? null : keys.get(latestKeyVersion);
        if (latest != null && !latest.shipped && !latest.version.equals(clientVersion)) {
            return latest;
        }
        return issueKey();
    }

    /** Makes a new key version after the highest one, and makes it the latest. */
    public synchronized KeyEntry issueKey() {
        KeyEntry k = new KeyEntry();
        k.version = nextVersion();
        k.key = randomText(24);
        k.password = passwordOfIssuedKey(k.key);
        k.shipped = false;
        keys.put(k.version, k);
        latestKeyVersion = k.version;
        return k;
    }

    private String nextVersion() {
        String top = null;
        for (String v : keys.keySet()) {
            if (top == null || compareVersions(v, top) > 0) {
                top = v;
            }
        }
        if (top == null) {
            return "1.0.1";
        }
        String[] parts = top.split("\\.");
        try {
            parts[parts.length - 1] = String.valueOf(Long.parseLong(parts[parts.length - 1]) + 1);
            return String.join(".", parts);
        } catch (NumberFormatException e) {
            return top + ".1";
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseOr0(x[i]) : 0;
            long q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    static long parseOr0(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- accounts, devices, tokens

    public synchronized void putAccount(Account a) {
        accounts.put(a.accountId, a);
        try {
            nextAccountId = Math.max(nextAccountId, Long.parseLong(a.accountId) + 1);
        } catch (NumberFormatException ignored) {
            // 非数字 id 不影响编号
        }
    }

    public synchronized Account account(String accountId) {
        return accountId == null ? null : accounts.get(accountId);
    }

    /** The registered (non-guest) account with this phone, or null. */
    public synchronized Account accountByPhone(String phoneNumber) {
        for (Account a : accounts.values()) {
            if (!a.guest && a.phoneNumber != null && a.phoneNumber.equals(phoneNumber)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account newAccount(boolean guest) {
        Account a = new Account();
        a.accountId = String.valueOf(nextAccountId++);
        a.guest = guest;
        accounts.put(a.accountId, a);
        return a;
    }

    /** The device, created with its own guest account when it is new. */
    public synchronized Device device(String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) {
            d = new Device();
            d.deviceId = deviceId;
            devices.put(deviceId, d);
        }
        if (d.accountId == null || !accounts.containsKey(d.accountId)) {
            d.accountId = newAccount(true).accountId;
        }
        return d;
    }

    /** A new token; earlier tokens of the same account on the same device are revoked. */
    public synchronized Token issueToken(String accountId, String deviceId, int level) {
        for (Token t : tokens.values()) {
            if (t.accountId.equals(accountId) && String.valueOf(t.deviceId).equals(String.valueOf(deviceId))) {
                t.revoked = true;
            }
        }
        Token t = new Token();
        t.token = randomHex(32);
        t.accountId = accountId;
        t.deviceId = deviceId;
        t.level = level;
        t.issuedAt = System.currentTimeMillis();
        t.expiresAt = tokenTtlMillis > 0 ? t.issuedAt + tokenTtlMillis : 0;
        tokens.put(t.token, t);
        return t;
    }

    /** The token if it exists and is still valid, else null. */
    public synchronized Token validToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t != null && t.isValid(System.currentTimeMillis()) ? t : null;
    }

    /** Makes a token invalid, as if it had timed out (the app then gets 4001). */
    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** Every valid token of an account. */
    public synchronized List<Token> tokensOf(String accountId) {
        List<Token> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Token t : tokens.values()) {
            if (t.accountId.equals(accountId) && t.isValid(now)) {
                out.add(t);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- SMS

    /** 手机号格式: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * "Sends" an SMS code: stores a fresh 6-digit code for the phone and returns it. Fails with 2104
     * for a malformed number and 2103 while smsDown is set.
     */
    public synchronized String issueSmsCode(String phoneNumber, int bizFlag) {
        if (!isPhoneNumber(phoneNumber)) {
            throw new Fail(GatewayStub.CODE_PHONE_NUMBER_ERR, "手机号格式错误");
        }
        if (smsDown) {
            throw new Fail(GatewayStub.CODE_SMS_SEND_ERR, "发送验证码失败");
        }
        SmsCode c = new SmsCode();
        c.phoneNumber = phoneNumber;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.bizFlag = bizFlag;
        c.issuedAt = System.currentTimeMillis();
        smsCodes.put(phoneNumber, c);
        return c.code;
    }

    /** The last code sent to the phone (what the user would read), or null. */
    public synchronized String smsCode(String phoneNumber) {
        SmsCode c = smsCodes.get(phoneNumber);
        return c == null ? null : c.code;
    }

    /** Checks and uses up the phone's code: it must match, be unused and not older than smsTtlMillis. */
    public synchronized boolean useSmsCode(String phoneNumber, String code) {
        SmsCode c = smsCodes.get(phoneNumber);
        if (c == null || c.used || code == null || !c.code.equals(code)
                || System.currentTimeMillis() - c.issuedAt > smsTtlMillis) {
            return false;
        }
        c.used = true;
        return true;
    }

    // ---------------------------------------------------------------- cars, violations, messages

    public synchronized List<Map<String, Object>> carsOf(String accountId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> car : cars) {
            if (Json.str(car.get("accountId")).equals(accountId)) {
                out.add(car);
            }
        }
        return out;
    }

    public synchronized Map<String, Object> car(String carId) {
        for (Map<String, Object> car : cars) {
            if (Json.str(car.get("carId")).equals(carId)) {
                return car;
            }
        }
        return null;
    }

    /** The plate's violation list (created empty when new; changes go to the state). */
    public synchronized List<Map<String, Object>> violationsOf(String carNumber) {
        return violations.computeIfAbsent(carNumber, k -> new ArrayList<>());
    }

    /** The account's message list (created empty when new; changes go to the state). */
    public synchronized List<Map<String, Object>> messagesOf(String accountId) {
        return messages.computeIfAbsent(accountId, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- helpers

    public String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    public String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
