// Statistics stand-in: the https server behind https://stats.example/batchGather (cxystatistics
// ProtocolUtil.PROTOCOL_URL). It takes the module's POST {"energyData":"<envelope json>"}, gunzips the
// body when it comes gzipped, checks the envelope's command and keeps the userBehaviorList rows in
// memory for the tests. The JVM maps stats.example to this machine through -Djdk.net.hosts.file.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StatisticsStub {

    /** The URL has no port, so https means 443. */
    public static final int DEFAULT_PORT = 443;
    public static final String PATH = "/batchGather";
    public static final String COMMAND = "analysis.userBehavior.product.recordUserBehavior";
    public static final String FIELD = "energyData";

    private final int requestedPort;
    private HttpsServer server;

    // 收到的事件行, 每行是上传的一个 UserBehavior (JSON 对象)
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private int requestCount;
    // 由测试设置: 非 0 时每个请求都以这个 HTTP 状态拒收
    private volatile int failStatus;

    public StatisticsStub() {
        this(DEFAULT_PORT);
    }

    /** port 0 picks a free port (then the module's fixed URL does not reach it). */
    public StatisticsStub(int port) {
        this.requestedPort = port;
    }

    public synchronized StatisticsStub start() throws IOException {
        if (server != null) {
            return this;
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        try {
            s.setHttpsConfigurator(new HttpsConfigurator(StubFiles.sslContext()));
        } catch (Exception e) {
            throw new IOException("stand-in keystore " + StubFiles.keystoreFile() + ": " + e, e);
        }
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
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** Rows received so far, in order (a copy). */
    public synchronized List<Map<String, Object>> getRows() {
        return new ArrayList<>(rows);
    }

    /** Every POST seen, accepted or not. */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    public synchronized void clear() {
        rows.clear();
        requestCount = 0;
    }

    /** Answers every upload with this HTTP status (e.g. 500) until set back to 0. */
    public void setFailStatus(int status) {
        this.failStatus = status;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                answer(ex, 404, "{\"code\":\"404\",\"msg\":\"no such path\"}");
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                answer(ex, 405, "{\"code\":\"405\",\"msg\":\"POST only\"}");
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                requestCount++;
            }
            if (failStatus != 0) {
                answer(ex, failStatus, "{\"code\":\"" + failStatus + "\",\"msg\":\"set by test\"}");
                return;
            }
            // gzip 压缩的请求体 (Content-Encoding: gzip 或 gzip 魔数) 先解压
            if (isGzip(body)) {
                body = gunzip(body);
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            Object energy = energyData(text);
            Map<String, Object> envelope = Json.map(energy instanceof String ? Json.parse((String) energy) : energy);
            if (!COMMAND.equals(envelope.get("command"))) {
                answer(ex, 400, "{\"code\":\"400\",\"msg\":\"unknown command\"}");
                return;
            }
            Object list = Json.map(envelope.get("params")).get("userBehaviorList");
            if (!(list instanceof List)) {
                answer(ex, 400, "{\"code\":\"400\",\"msg\":\"no userBehaviorList\"}");
                return;
            }
            int count = 0;
            synchronized (this) {
                for (Object row : (List<?>) list) {
                    rows.add(Json.map(row));
                    count++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", String.valueOf(count));
            Map<String, Object> resp = new LinkedHashMap<>();
            resp.put("code", "200");
            resp.put("msg", "");
            resp.put("data", data);
            answer(ex, 200, Json.write(resp));
        } catch (RuntimeException | IOException e) {
            // JSON 解析或解压失败: 拒收, 模块会保留这些行以后重传
            try {
                answer(ex, 400, "{\"code\":\"400\",\"msg\":\"bad request\"}");
            } catch (IOException | RuntimeException ignored) {
                // 连接已断开
            }
        } finally {
            ex.close();
        }
    }

    /**
     * energyData from a JSON body (what the module sends) or from a form-encoded body. Decided by the
     * body itself: HttpURLConnection labels a POST form-encoded unless told otherwise.
     */
    private static Object energyData(String text) throws IOException {
        if (text.startsWith("{")) {
            return Json.map(Json.parse(text)).get(FIELD);
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && FIELD.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static boolean isGzip(byte[] b) {
        return b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b;
    }

    private static byte[] gunzip(byte[] b) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
