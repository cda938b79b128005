// Gateway stand-in, web pages and the app's configuration: the app settings (appgw.service.appService.getSettings,
// seeded in gateway.json "settings"), the snack ad config (appgw.service.activity.config), the tab bar
// (appService.getAppTabBarItem), the home tab's UI config and service icons (appService.getUIConfigList,
// index.icon.list), the activities (appService.getActivities), the adverts by position (advert.list) and
// the ad device info (advert.deviceInfo), seeded in stubs/data/web.json; and the H5 pages themselves,
// served from stubs/data/h5 under <server>/h5/. A seeded value that starts with ${gateway} points at this
// stand-in: it is answered with the stand-in's own address (GatewayStub.getServerUrl), so the pages load from it.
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
    /** 底部导航栏: updateTime and tabBarItems (sort "1".."5", tabBarTitle, eventId, images, title colours). */
    public final Map<String, Object> tabBar = new LinkedHashMap<>();
    /** 首页界面配置: updateTime, the banner ads ("10") and the service icons of HOME_ROW_1 / HOME_ROW_2. */
    public final Map<String, Object> homePage = new LinkedHashMap<>();
    /** 活动 (getActivities), each with its activityPosition. */
    public final List<Map<String, Object>> activities = new ArrayList<>();
    /** 广告位 → its adverts (advert.list). */
    public final Map<String, Object> adverts = new LinkedHashMap<>();
    /** 广告设备信息 (advert.deviceInfo), by android_id: the fields the device sent. */
    public final Map<String, Map<String, Object>> adDevices = new LinkedHashMap<>();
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
                tabBar.putAll(Json.map(root.get("tabBar")));
                homePage.putAll(Json.map(root.get("homePage")));
                for (Object a : Json.list(root.get("activities"))) {
                    activities.add(Json.map(a));
                }
                adverts.putAll(Json.map(root.get("adverts")));
            } catch (IOException e) {
                throw new IllegalStateException("stubs/data/web.json: " + e, e);
            }
        }
        gw.on("appgw.service.appService.getSettings", this::getSettings);
        gw.on("appgw.service.activity.config", this::activityConfig);
        gw.on("appgw.service.appService.getAppTabBarItem", this::getAppTabBarItem);
        gw.on("appgw.service.appService.getUIConfigList", this::getUIConfigList);
        gw.on("appgw.service.index.icon.list", this::iconList);
        gw.on("appgw.service.appService.getActivities", this::getActivities);
        gw.on("appgw.service.advert.list", this::advertList);
        gw.on("appgw.service.advert.deviceInfo", this::advertDeviceInfo);
        gw.onPath(PAGES_PATH, this::page);
        OF.put(gw, this);
    }

    /** A seeded URL with ${gateway} replaced by the stand-in's own address. */
    public String resolve(String value) {
        return value.startsWith(GATEWAY_PLACEHOLDER)
                ? gw.getServerUrl() + value.substring(GATEWAY_PLACEHOLDER.length()) : value;
    }

    /** Seeded entries as answered: their text values with ${gateway} resolved. */
    private List<Map<String, Object>> resolveAll(Object entries) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(entries)) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : Json.map(o).entrySet()) {
                Object v = e.getValue();
                item.put(e.getKey(), v instanceof String ? resolve((String) v) : v);
            }
            out.add(item);
        }
        return out;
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
        List<Map<String, Object>> ads = new ArrayList<>();
        for (Map<String, Object> ad : snackAds) {
            if (positions == null || positions.contains(Json.str(ad.get("position")))) {
                ads.add(ad);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activities", resolveAll(ads));
        return data;
    }

    /**
     * appService.getAppTabBarItem, params {updateTime}: the client's updateTime is that of the items it
     * stored. The same as the tab bar's → {updateFlag "0", updateTime}; otherwise {updateFlag "1",
     * updateTime, tabBarItems [{sort, tabBarTitle, eventId, tabBarNormalImg, tabBarSelectedImg,
     * tabBarNormalTitleColor, tabBarSelectedTitleColor}]}.
     */
    Object getAppTabBarItem(GatewayStub.Call call) {
        String updateTime = Json.str(tabBar.get("updateTime"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateTime", updateTime);
        if (!updateTime.isEmpty() && updateTime.equals(call.param("updateTime"))) {
            data.put("updateFlag", "0");
            return data;
        }
        data.put("updateFlag", "1");
        data.put("tabBarItems", resolveAll(tabBar.get("tabBarItems")));
        return data;
    }

    /** The home page's entries of one group, each stamped with the home page config's updateTime. */
    private List<Map<String, Object>> homeEntries(String group) {
        List<Map<String, Object>> entries = resolveAll(homePage.get(group));
        for (Map<String, Object> e : entries) {
            e.put("updateTime", Json.str(homePage.get("updateTime")));
        }
        return entries;
    }

    /**
     * appService.getUIConfigList, params {searchType 1 (the home tab), updateTime (the newest the client
     * stored)}: the home page config changed since → {updateFlag "1", "10": the banner ads}; otherwise
     * {updateFlag "0"}. Another searchType gets 901.
     */
    Object getUIConfigList(GatewayStub.Call call) {
        if (!"1".equals(call.param("searchType"))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "searchType错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        boolean changed = Json.str(homePage.get("updateTime")).compareTo(call.param("updateTime")) > 0;
        data.put("updateFlag", changed ? "1" : "0");
        if (changed) {
            data.put("10", homeEntries("10"));
        }
        return data;
    }

    /** index.icon.list, params {searchType, updateTime} → {HOME_ROW_1: {adverts}, HOME_ROW_2: {adverts}}: every service icon. */
    Object iconList(GatewayStub.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String row : new String[]{"HOME_ROW_1", "HOME_ROW_2"}) {
            data.put(row, Collections.singletonMap("adverts", homeEntries(row)));
        }
        return data;
    }

    /** appService.getActivities, params {accountId} → {activities}: every activity (the app keeps them by position). */
    Object getActivities(GatewayStub.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activities", resolveAll(activities));
        return data;
    }

    /** advert.list, params {positions [..]} → {position: {adverts [...]}} for each position asked for. */
    Object advertList(GatewayStub.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Object p : Json.list(call.params.get("positions"))) {
            data.put(Json.str(p), Collections.singletonMap("adverts", resolveAll(adverts.get(Json.str(p)))));
        }
        return data;
    }

    /** advert.deviceInfo, params {android_id, uid, ua, ...}: keeps the device's ad info → {}. */
    Object advertDeviceInfo(GatewayStub.Call call) {
        adDevices.put(call.required("android_id"), new LinkedHashMap<>(call.params));
        return null;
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
