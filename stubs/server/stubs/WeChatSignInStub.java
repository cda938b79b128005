// WeChat sign-in stand-in: the https server behind https://api.weixin.qq.com (GetWeChatTokenInfo and
// LoginByThridPartyTask), on loopback 127.0.0.2:443; the JVM maps the host there through
// -Djdk.net.hosts.file (stubs/hosts). A sign-in service: it signs nobody in by itself. A test's own call
// authorize(..) stands for a WeChat user agreeing in the WeChat app and returns the one-time code that
// WeChat hands the app; GET /sns/oauth2/access_token exchanges that code for an access token, and
// GET /sns/userinfo gives the user's profile for a valid token. Anything else gets WeChat's error JSON.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatSignInStub {

    /** The app's URLs name no port, so https means 443; 127.0.0.2 leaves 127.0.0.1:443 to the statistics stand-in. */
    public static final String ADDRESS = "127.0.0.2";
    public static final int PORT = 443;

    private final Map<String, Map<String, Object>> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private HttpsServer server;

    public synchronized WeChatSignInStub start() throws Exception {
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(StubFiles.sslContext()));
            server.createContext("/sns/", this::handle);
            server.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The WeChat user agrees to sign in to the app: returns the one-time code that WeChat hands the app. */
    public synchronized String authorize(String unionId, String openId, String nickname, String headImgUrl) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("openid", openId);
        user.put("nickname", nickname);
        user.put("headimgurl", headImgUrl);
        user.put("unionid", unionId);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, user);
        return code;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (this) {
                if (path.equals("/sns/oauth2/access_token") && "authorization_code".equals(query.get("grant_type"))) {
                    Map<String, Object> user = codes.remove(query.get("code"));
                    if (user == null) {
                        error(answer, 40029, "invalid code");
                    } else {
                        String token = UUID.randomUUID().toString().replace("-", "");
                        tokens.put(token, user);
                        answer.put("access_token", token);
                        answer.put("expires_in", 7200);
                        answer.put("openid", user.get("openid"));
                        answer.put("scope", "snsapi_userinfo");
                        answer.put("unionid", user.get("unionid"));
                    }
                } else if (path.equals("/sns/userinfo")) {
                    Map<String, Object> user = tokens.get(query.get("access_token"));
                    if (user == null || !user.get("openid").equals(query.get("openid"))) {
                        error(answer, 40001, "invalid credential, access_token is invalid or not latest");
                    } else {
                        answer.putAll(user);
                    }
                } else {
                    error(answer, 40066, "invalid url");
                }
            }
            byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; encoding=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static void error(Map<String, Object> answer, int code, String msg) {
        answer.put("errcode", code);
        answer.put("errmsg", msg);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }
}
