// Gateway stand-in, web pages: the app settings (appgw.service.appService.getSettings, seeded in
// gateway.json "settings"), the snack ad config (appgw.service.activity.config, seeded in
// stubs/data/web.json "snackAds") and the H5 pages themselves, served from stubs/data/h5 under
// <server>/h5/. A setting or ad value that starts with ${gateway} points at this stand-in: it is
// answered with the stand-in's own address (GatewayStub.getServerUrl), so the pages load from it.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WebCommands {

    private static final Map<GatewayStub, WebCommands> OF = Collections.synchronizedMap(new WeakHashMap<GatewayStub, WebCommands>());

    /** The web part of this stand-in (made in its constructor). */
    public static WebCommands of(GatewayStub gw) {
        return OF.get(gw);
    }

    /** The placeholder for the stand-in's own address in seeded URLs. */
    public static final String GATEWAY_PLACEHOLDER = "${gateway}";
    /** Where the pages are served, after the host. */
    public static final String PAGES_PATH = GatewayStub.BASE_PATH + "/h5/";

    private final GatewayStub gw;
    /** 快餐式广告活动, each with the app's ad fields (adId, style, showType, position, ...). */
    public final List<Map<String, Object>> snackAds = new ArrayList<>();
    /** The paths of the pages asked for, in order. */
    public final List<String> pagesServed = Collections.synchronizedList(new ArrayList<String>());

    public WebCommands(GatewayStub gw) {
        this.gw = gw;
        File seed = StubFiles.dataFile("web.json");
        if (seed.isFile()) {
            try {
                Map<String, Object> root = Json.map(Json.parse(new String(Files.readAllBytes(seed.toPath()),
                        StandardCharsets.UTF_8)));
                for (Object ad : Json.list(root.get("snackAds"))) {
                    snackAds.add(Json.map(ad));
                }
            } catch (IOException e) {
                throw new IllegalStateException("stubs/data/web.json: " + e, e);
            }
        }
        gw.on("appgw.service.appService.getSettings", this::getSettings);
        gw.on("appgw.service.activity.config", this::activityConfig);
        gw.onPath(PAGES_PATH, this::page);
        OF.put(gw, this);
    }

    /** A seeded URL with ${gateway} replaced by the stand-in's own address. */
    public String resolve(String value) {
        return value.startsWith(GATEWAY_PLACEHOLDER)
                ? gw.getServerUrl() + value.substring(GATEWAY_PLACEHOLDER.length()) : value;
    }

    /** The address of a page of stubs/data/h5 as the app gets it, e.g. page("tab2.html"). */
    public String pageUrl(String name) {
        return gw.getServerUrl() + "/h5/" + name;
    }

    /** The settings list entry with this modelName (changes go to the state), or null. */
    public Map<String, Object> setting(String modelName) {
        for (Object o : Json.list(gw.state().settings.get("settingList"))) {
            Map<String, Object> s = Json.map(o);
            if (modelName.equals(Json.str(s.get("modelName")))) {
                return s;
            }
        }
        return null;
    }

    /**
     * Changes (or adds) a setting and moves the settings' updateTime on, as the console does when a
     * setting is edited; clients on the old updateTime get the whole list again.
     */
    public void putSetting(String modelName, String modelValue, String updateTime) {
        synchronized (gw.state()) {
            Map<String, Object> s = setting(modelName);
            if (s == null) {
                s = new LinkedHashMap<>();
                s.put("modelName", modelName);
                s.put("umengEvent", "");
                List<Object> list = Json.list(gw.state().settings.get("settingList"));
                list.add(s);
                gw.state().settings.put("settingList", list);
            }
            s.put("modelValue", modelValue);
            gw.state().settings.put("updateTime", updateTime);
        }
    }

    // ---------------------------------------------------------------- handlers

    /**
     * appService.getSettings, params {updateTime}: the client's updateTime is that of the settings it
     * stored. The same as the stand-in's → {updateFlag "0", updateTime}; otherwise {updateFlag "1",
     * updateTime, settingList [{modelName, modelValue, umengEvent}]}.
     */
    Object getSettings(GatewayStub.Call call) {
        Map<String, Object> settings = gw.state().settings;
        String updateTime = Json.str(settings.get("updateTime"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateTime", updateTime);
        if (!updateTime.isEmpty() && updateTime.equals(call.param("updateTime"))) {
            data.put("updateFlag", "0");
            return data;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : Json.list(settings.get("settingList"))) {
            Map<String, Object> s = Json.map(o);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("modelName", Json.str(s.get("modelName")));
            item.put("modelValue", resolve(Json.str(s.get("modelValue"))));
            item.put("umengEvent", Json.str(s.get("umengEvent")));
            list.add(item);
        }
        data.put("updateFlag", "1");
        data.put("settingList", list);
        return data;
    }

    /**
     * activity.config, params {accountId, positions (JSON text of a list, optional)}: the ads of those
     * positions (all positions without it) → {activities [...]}; a positions value that is not a JSON
     * list gets 901.
     */
    Object activityConfig(GatewayStub.Call call) {
        List<String> positions = null;
        String posText = call.param("positions");
        if (!posText.isEmpty()) {
            Object parsed;
            try {
                parsed = Json.parse(posText);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (!(parsed instanceof List)) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "positions格式错误");
            }
            positions = new ArrayList<>();
            for (Object p : (List<?>) parsed) {
                positions.add(Json.str(p));
            }
        }
        List<Map<String, Object>> activities = new ArrayList<>();
        for (Map<String, Object> ad : snackAds) {
            if (positions != null && !positions.contains(Json.str(ad.get("position")))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ad.entrySet()) {
                Object v = e.getValue();
                item.put(e.getKey(), v instanceof String ? resolve((String) v) : v);
            }
            activities.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activities", activities);
        return data;
    }

    /** GET <server>/h5/<name>.html: the page file of stubs/data/h5, else 404. */
    void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        pagesServed.add(path);
        String name = path.substring(PAGES_PATH.length());
        File file = StubFiles.dataFile("h5/" + name);
        int status;
        byte[] body;
        if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
            status = 405;
            body = "GET only".getBytes(StandardCharsets.UTF_8);
        } else if (name.matches("[A-Za-z0-9_-]+\\.html") && file.isFile()) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = ("no page " + name).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/html;charset=utf-8" : "text/plain;charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
