package com.talvalio.web;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.CxWebView;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.WebCommands;

/**
 * The page's side of a WebView under Robolectric, which runs no script: what the app loaded into
 * the WebView, and calls of its bridge object "myjavascript" as the page's script makes them, with
 * the answer that the app hands back to the page (the "javascript:callback('{...}')" it loads).
 * Needs @Config(shadows = RecordingWebView.class).
 */
public class Page {

    private static final Gson GSON = new Gson();
    private static int nextId = 1;

    final WebView webView;
    /** The callback of the last command sent, and how many loads there were before it. */
    private String lastCallback;
    private int lastSince;

    Page(WebView webView) {
        this.webView = webView;
    }

    RecordingWebView shadow() {
        return Shadow.extract(webView);
    }

    /** From the app's start, tab 2's page opens a page of the stand-in in a new V3 container; returns that screen. */
    static Activity openV3(AppHost host, WebCommands web, String name) throws Exception {
        MainActivity main = (MainActivity) host.startToMain();
        Page tab2 = new Page(WebTabsTest.v3WebView(main, 2));
        Map<String, Object> opened = tab2.call("openNewBrowserWithURL", Collections.singletonMap("url", web.pageUrl(name)));
        if (opened == null || !Double.valueOf(0).equals(opened.get("status"))) {
            throw new AssertionError("openNewBrowserWithURL: " + opened);
        }
        Activity page = host.start(host.nextStarted());
        if (!(page instanceof CommonCxWebViewActivity)) {
            throw new AssertionError("opened " + page);
        }
        return page;
    }

    /** The page in a V3 container screen. */
    public static Page of(Activity activity) {
        CxWebView cxWebView = activity.findViewById(R.id.cwv);
        return new Page((WebView) cxWebView.findViewById(R.id.wv));
    }

    /** An answer's data. */
    public static Map<?, ?> data(Map<String, Object> answer) {
        return (Map<?, ?>) answer.get("data");
    }

    /** A JSON object from key, value, key, value ... */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** Everything loaded so far. */
    List<String> loads() {
        return new ArrayList<>(shadow().loaded);
    }

    /** The page loaded last (not a script). */
    String url() {
        List<String> all = loads();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!all.get(i).startsWith("javascript:")) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The bridge object the app registered for the page. */
    Object bridge() {
        return shadow().getJavascriptInterface("myjavascript");
    }

    /** V3: callAppFromH5(command, {"commandId", "data"}, callback); returns the answer, or null when none came. */
    public Map<String, Object> call(String command, Object data) throws Exception {
        String id = String.valueOf(nextId++);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("commandId", id);
        json.put("data", data);
        return callRaw(command, GSON.toJson(json), "cb" + id);
    }

    /** V3 with the request text as the page wrote it. */
    Map<String, Object> callRaw(String command, String json, String callback) throws Exception {
        lastCallback = callback;
        lastSince = shadow().loaded.size();
        invoke("callAppFromH5", command, json, callback);
        return answer(callback, lastSince);
    }

    /** The old bridge: sendEventFromHTML({"command", "commandId", "data"}, callback). */
    Map<String, Object> send(String command, Object data) throws Exception {
        String id = String.valueOf(nextId++);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("command", command);
        json.put("commandId", id);
        json.put("data", data);
        lastCallback = "cb" + id;
        lastSince = shadow().loaded.size();
        invoke("sendEventFromHTML", GSON.toJson(json), lastCallback);
        return answer(lastCallback, lastSince);
    }

    /** The answer to callback loaded since the index, after the device's time has passed; null if none. */
    @SuppressWarnings("unchecked")
    Map<String, Object> answer(String callback, int since) {
        AppHost.idle();
        List<String> all = loads();
        String prefix = "javascript:" + callback + "('";
        for (int i = since; i < all.size(); i++) {
            String u = all.get(i);
            if (u.startsWith(prefix) && u.endsWith("')")) {
                // read as the page's quoted script string reads it: \\ as \ and \' as '
                return GSON.fromJson(u.substring(prefix.length(), u.length() - 2).replaceAll("\\\\(.)", "$1"), Map.class);
            }
        }
        return null;
    }

    /** The answer to the last command sent, once it comes (at most the given seconds of device time); null if none. */
    public Map<String, Object> lastAnswer(int seconds) throws Exception {
        AppHost.waitFor(() -> answer(lastCallback, lastSince) != null, seconds);
        return answer(lastCallback, lastSince);
    }

    /** The scripts the app has loaded since the index (calls of the page's functions). */
    List<String> scriptsSince(int since) {
        List<String> all = loads();
        List<String> out = new ArrayList<>();
        for (int i = since; i < all.size(); i++) {
            if (all.get(i).startsWith("javascript:")) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    private void invoke(String method, String... args) throws Exception {
        Object bridge = bridge();
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        if (m.getAnnotation(android.webkit.JavascriptInterface.class) == null) {
            throw new IllegalStateException(method + " is not open to the page");
        }
        m.invoke(bridge, (Object[]) args);
    }
}
