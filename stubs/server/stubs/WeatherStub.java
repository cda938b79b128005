// Weather stand-in: the http server behind MWeatherManager.URL (http://data.weather.com.cn/forecast/<code>.html),
// on loopback port 80; the JVM maps the host to this machine through -Djdk.net.hosts.file (stubs/hosts). It
// answers GET /forecast/<city code>.html from its own table of cities (stubs/data/weather.json) as
// {"weatherinfo": {...}}; a code not in the table gets 404. Requests are kept for the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherStub {

    /** The URL has no port, so http means 80. */
    public static final int DEFAULT_PORT = 80;
    private static final Pattern PATH = Pattern.compile("^/forecast/(\\d+)\\.html$");

    private final Map<String, Map<String, Object>> cities = new LinkedHashMap<>();
    private final List<String> requestedCodes = new ArrayList<>();
    private HttpServer server;

    /** Seeded from stubs/data/weather.json. */
    public WeatherStub() throws IOException {
        String json = new String(Files.readAllBytes(StubFiles.dataFile("weather.json").toPath()), StandardCharsets.UTF_8);
        for (Map.Entry<String, Object> e : Json.map(Json.parse(json)).entrySet()) {
            if (!e.getKey().startsWith("_")) {
                cities.put(e.getKey(), Json.map(e.getValue()));
            }
        }
    }

    public synchronized WeatherStub start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0);
            server.createContext("/", this::handle);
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

    /** The city codes asked for, in order. */
    public synchronized List<String> requestedCodes() {
        return new ArrayList<>(requestedCodes);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod()) || !m.matches()) {
                send(ex, 404, "not found");
                return;
            }
            String code = m.group(1);
            Map<String, Object> city;
            synchronized (this) {
                requestedCodes.add(code);
                city = cities.get(code);
            }
            if (city == null) {
                send(ex, 404, "not found");
                return;
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("weatherinfo", city);
            send(ex, 200, Json.write(body));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
