// Gateway stand-in: a loopback server that speaks the app's gateway protocol (ProtocolUtil +
// BaseNetManager). It serves <server>/appservice.gdo and <server>/protocol/protocol.gdo, opens the
// envelope {protocolVersion, keyVersion, data} with the CryptUtil password of that keyVersion, runs the
// command's handler against GatewayState and answers {"data": CryptUtil.ecrypt({code, msg, data})}.
// An unknown keyVersion or a body that does not decrypt gets HTTP status 900 (the app's "invalid key").
package stubs;

import com.drarinor.applib.utils.crypt.CryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayStub {

    public static final String SERVICE_PATH = "/appservice.gdo";
    public static final String PROTOCOL_PATH = "/protocol/protocol.gdo";
    /** The part after the host in ServerConfig's server URLs. */
    public static final String BASE_PATH = "/appgw";

    // 应用认识的返回码 (ProtocolUtil)
    public static final String CODE_OK = "1000";
    public static final String CODE_BAD_KEY = "900";
    public static final String CODE_OTHER = "901";
    public static final String CODE_INVALID_TOKEN = "4001";
    public static final String CODE_PHONE_REGISTERED = "2101";
    public static final String CODE_PHONE_UNREGISTERED = "2102";
    public static final String CODE_SMS_SEND_ERR = "2103";
    public static final String CODE_PHONE_NUMBER_ERR = "2104";
    public static final String CODE_PHONE_BIND_ERR = "2105";

    /** One command's work: returns the answer's data (a Map, or a String for data sent as text). */
    public interface Handler {
        Object handle(Call call);
    }

    /** One decrypted request. */
    public static class Call {
        public final String path;
        public final String keyVersion;
        public final String command;
        /** The whole envelope (common fields, command, params). */
        public final Map<String, Object> outer;
        public final Map<String, Object> params;
        private final GatewayState state;

        Call(String path, String keyVersion, Map<String, Object> outer, GatewayState state) {
            this.path = path;
            this.keyVersion = keyVersion;
            this.outer = outer;
            this.command = Json.str(outer.get("command"));
            this.params = Json.map(outer.get("params"));
            this.state = state;
        }

        /** A params value as text ("" when absent). */
        public String param(String name) {
            return Json.str(params.get(name));
        }

        /** A params value, falling back to the envelope's common field of the same name. */
        public String paramOrOuter(String name) {
            String v = param(name);
            return v.isEmpty() ? Json.str(outer.get(name)) : v;
        }

        /** A common envelope field (deviceId, accountId, token, channel, ...). */
        public String outer(String name) {
            return Json.str(outer.get(name));
        }

        /** The valid token of this request (envelope field token), or a 4001 failure. */
        public GatewayState.Token session() {
            GatewayState.Token t = state.validToken(outer("token"));
            if (t == null) {
                throw new GatewayState.Fail(CODE_INVALID_TOKEN, "token失效");
            }
            return t;
        }

        /** The valid token (4001 otherwise); params accountId, when sent, must be its account (else 4001). */
        public GatewayState.Token ownSession() {
            GatewayState.Token t = session();
            String accountId = param("accountId");
            if (!accountId.isEmpty() && !accountId.equals(t.accountId)) {
                throw new GatewayState.Fail(CODE_INVALID_TOKEN, "token失效");
            }
            return t;
        }

        /** A required params value, or a 901 failure. */
        public String required(String name) {
            String v = param(name);
            if (v.isEmpty()) {
                throw new GatewayState.Fail(CODE_OTHER, "缺少参数: " + name);
            }
            return v;
        }
    }

    /** One request as the stub saw it, for tests. */
    public static class Exchange {
        public String path;
        public String keyVersion;
        public String command;
        public Map<String, Object> outer;
        public int httpStatus;
        public String code;
        public String msg;
        public Object data;
    }

    static {
        ensureAesProvider();
    }

    private final GatewayState state;
    private final Map<String, Handler> serviceHandlers = new HashMap<>();
    private final Map<String, Handler> protocolHandlers = new HashMap<>();
    /** Plain http (no envelope) by path prefix under BASE_PATH: files that commands hand out, uploads. */
    private final Map<String, HttpHandler> plainHandlers = new LinkedHashMap<>();
    /** Paths served outside the protocol (e.g. pages), by path prefix. */
    private final Map<String, HttpHandler> pathHandlers = new LinkedHashMap<>();
    private final List<Exchange> exchanges = Collections.synchronizedList(new ArrayList<Exchange>());
    private HttpServer server;

    /** Seeded from stubs/data/gateway.json. */
    public GatewayStub() throws IOException {
        this(GatewayState.loadDefault());
    }

    public GatewayStub(GatewayState state) {
        this.state = state;
        onProtocol("Protocol.getNewKeyVersion", this::getNewKeyVersion);
        on("appgw.service.app.activate", this::activate);
        on("appgw.service.account.getGuestToken", this::getGuestToken);
        on("appgw.service.account.checkToken", this::checkToken);
        new CarCommands(this);
        new AccountCommands(this);
        new MineCommands(this);
        new MessageCommands(this);
        new WebCommands(this);
        new PayCommands(this);
        new ChatCommands(this);
    }

    /** Adds (or replaces) the handler of a command sent to appservice.gdo. */
    public GatewayStub on(String command, Handler handler) {
        serviceHandlers.put(command, handler);
        return this;
    }

    /** Serves plain http (no envelope) for paths starting with BASE_PATH + prefix (URLs: getServerUrl() + prefix). */
    public GatewayStub onPlain(String prefix, HttpHandler handler) {
        plainHandlers.put(BASE_PATH + prefix, handler);
        return this;
    }

    /** Adds (or replaces) the handler of a command sent to protocol/protocol.gdo. */
    public GatewayStub onProtocol(String command, Handler handler) {
        protocolHandlers.put(command, handler);
        return this;
    }

    /** Serves requests whose path starts with prefix (e.g. /appgw/h5/) with handler, outside the protocol. */
    public GatewayStub onPath(String prefix, HttpHandler handler) {
        pathHandlers.put(prefix, handler);
        return this;
    }

    // ---------------------------------------------------------------- server

    /** Plain http on loopback; port 0 picks a free one. */
    public synchronized GatewayStub start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", this::handle);
        s.start();
        server = s;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The value for ServerConfig.serverUrl, e.g. http://localhost:PORT/appgw. */
    public synchronized String getServerUrl() {
        return "http://localhost:" + getPort() + BASE_PATH;
    }

    public GatewayState state() {
        return state;
    }

    /** Every request so far, in order (a copy). */
    public List<Exchange> exchanges() {
        synchronized (exchanges) {
            return new ArrayList<>(exchanges);
        }
    }

    /** The last request with this command, or null. */
    public Exchange lastExchange(String command) {
        List<Exchange> all = exchanges();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (command.equals(all.get(i).command)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** How many requests with this command came so far. */
    public int count(String command) {
        int n = 0;
        for (Exchange e : exchanges()) {
            if (command.equals(e.command)) {
                n++;
            }
        }
        return n;
    }

    /** Sends an SMS code to the phone (as the SMS command will) and returns it. */
    public String issueSmsCode(String phoneNumber, int bizFlag) {
        return state.issueSmsCode(phoneNumber, bizFlag);
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phoneNumber) {
        return state.smsCode(phoneNumber);
    }

    // ---------------------------------------------------------------- protocol

    private void handle(HttpExchange ex) throws IOException {
        Exchange record = new Exchange();
        try {
            String path = ex.getRequestURI().getPath();
            record.path = path;
            for (Map.Entry<String, HttpHandler> plain : plainHandlers.entrySet()) {
                if (path.startsWith(plain.getKey())) {
                    record.command = ex.getRequestMethod() + " " + path;
                    plain.getValue().handle(ex);
                    return;
                }
            }
            for (Map.Entry<String, HttpHandler> p : pathHandlers.entrySet()) {
                if (path.startsWith(p.getKey())) {
                    p.getValue().handle(ex);
                    return;
                }
            }
            Map<String, Handler> handlers;
            if (path.endsWith(PROTOCOL_PATH)) {
                handlers = protocolHandlers;
            } else if (path.endsWith(SERVICE_PATH)) {
                handlers = serviceHandlers;
            } else {
                plain(ex, record, 404, "404", "no such path");
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                plain(ex, record, 405, "405", "POST only");
                return;
            }
            String body = new String(StatisticsStub.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);

            Map<String, Object> envelope;
            try {
                envelope = Json.map(Json.parse(body));
            } catch (RuntimeException e) {
                envelope = new LinkedHashMap<>();
            }
            String keyVersion = Json.str(envelope.get("keyVersion"));
            record.keyVersion = keyVersion;
            String password = state.keyPassword(keyVersion);
            String plainText = password == null ? null : decrypt(password, Json.str(envelope.get("data")));
            Map<String, Object> outer = null;
            if (plainText != null) {
                try {
                    outer = Json.map(Json.parse(plainText));
                } catch (RuntimeException e) {
                    outer = null;
                }
            }
            if (outer == null) {
                // 未知密钥版本或解不开: 无法用客户端的密钥回答
                plain(ex, record, 900, CODE_BAD_KEY, "invalid key");
                return;
            }
            record.outer = outer;

            Call call = new Call(path, keyVersion, outer, state);
            record.command = call.command;
            String code = CODE_OK;
            String msg = "";
            Object data;
            Handler handler = handlers.get(call.command);
            // handled and recorded under the state's lock, so whoever sees the change finds the exchange
            synchronized (state) {
                try {
                    if (handler == null) {
                        throw new GatewayState.Fail(CODE_OTHER, "未知命令: " + call.command);
                    }
                    data = handler.handle(call);
                    if (data == null) {
                        data = new LinkedHashMap<String, Object>();
                    }
                } catch (GatewayState.Fail f) {
                    code = f.code;
                    msg = f.getMessage();
                    data = new LinkedHashMap<String, Object>();
                }
                record.code = code;
                record.msg = msg;
                record.data = data;
                record.httpStatus = 200;
                exchanges.add(record);
            }
            Map<String, Object> inner = new LinkedHashMap<>();
            inner.put("code", code);
            inner.put("msg", msg);
            inner.put("data", data);

            Map<String, Object> resp = new LinkedHashMap<>();
            resp.put("data", CryptUtil.ecrypt(password, Json.write(inner)));
            send(ex, 200, Json.write(resp));
        } catch (RuntimeException e) {
            plain(ex, record, 500, "500", String.valueOf(e));
        } finally {
            if (!exchanges.contains(record)) {
                exchanges.add(record);
            }
            ex.close();
        }
    }

    /**
     * applib's AESCrypt asks for "AES/CBC/PKCS7Padding", which Android and Robolectric's providers
     * know but the plain JDK does not: outside Robolectric, add Bouncy Castle from the test class path.
     */
    static void ensureAesProvider() {
        try {
            javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception missing) {
            try {
                java.security.Security.addProvider((java.security.Provider) Class
                        .forName("org.bouncycastle.jce.provider.BouncyCastleProvider").getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                // 没有可用的实现: CryptUtil 会失败, 请求都得到 900
            }
        }
    }

    /** CryptUtil.decrypt; null when the text does not open with this password. */
    private static String decrypt(String password, String cipherText) {
        if (cipherText.isEmpty()) {
            return null;
        }
        try {
            return CryptUtil.decrypt(password, cipherText);
        } catch (Throwable t) {
            // CryptUtil logs through applib's LogUtils; outside the app that may fail too
            return null;
        }
    }

    private static void plain(HttpExchange ex, Exchange record, int status, String code, String msg) throws IOException {
        record.httpStatus = status;
        record.code = code;
        record.msg = msg;
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", code);
        resp.put("msg", msg);
        send(ex, status, Json.write(resp));
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- handlers

    /**
     * Protocol.getNewKeyVersion, params {keyVersion}: data is the JSON text of {success, key, version}
     * (ProtocolUtil.getLatestKey reads "" + data and parses it into GetKeyResult).
     */
    Object getNewKeyVersion(Call call) {
        GatewayState.KeyEntry k = state.keyForUpdate(call.paramOrOuter("keyVersion"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("key", k.key);
        result.put("version", k.version);
        return Json.write(result);
    }

    /**
     * app.activate, params {deviceId, channel, deviceModel, appName, openudid}: registers the device
     * with its guest account and hands out a guest token → {accountId, token}.
     */
    Object activate(Call call) {
        String deviceId = call.paramOrOuter("deviceId");
        if (deviceId.isEmpty()) {
            throw new GatewayState.Fail(CODE_OTHER, "缺少参数: deviceId");
        }
        GatewayState.Device d = state.device(deviceId);
        d.channel = call.paramOrOuter("channel");
        d.deviceModel = call.paramOrOuter("deviceModel");
        d.appName = call.paramOrOuter("appName");
        d.openudid = call.param("openudid");
        if (d.activatedAt == 0) {
            d.activatedAt = System.currentTimeMillis();
        }
        GatewayState.Token t = state.issueToken(d.accountId, deviceId, GatewayState.LEVEL_GUEST);
        return accountAndToken(t);
    }

    /** account.getGuestToken, params {} (deviceId from the envelope) → the device's guest {accountId, token}. */
    Object getGuestToken(Call call) {
        String deviceId = call.paramOrOuter("deviceId");
        if (deviceId.isEmpty()) {
            throw new GatewayState.Fail(CODE_OTHER, "缺少参数: deviceId");
        }
        GatewayState.Device d = state.device(deviceId);
        GatewayState.Token t = state.issueToken(d.accountId, deviceId, GatewayState.LEVEL_GUEST);
        return accountAndToken(t);
    }

    /**
     * account.checkToken, params {accountId, deviceId, token}: 4001 unless the token is valid and
     * belongs to that account. A valid token is not replaced (the app would store a returned token at
     * guest level), so data carries no token.
     */
    Object checkToken(Call call) {
        GatewayState.Token t = state.validToken(call.paramOrOuter("token"));
        String accountId = call.paramOrOuter("accountId");
        if (t == null || (!accountId.isEmpty() && !accountId.equals(t.accountId))) {
            throw new GatewayState.Fail(CODE_INVALID_TOKEN, "token失效");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accountId", t.accountId);
        data.put("userLevel", String.valueOf(t.level));
        return data;
    }

    private static Map<String, Object> accountAndToken(GatewayState.Token t) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accountId", t.accountId);
        data.put("token", t.token);
        return data;
    }
}
