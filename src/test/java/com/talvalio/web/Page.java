package com.talvalio.web;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.talvalio.example.AppHost;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's side of a WebView under Robolectric, which runs no script: what the app loaded into
 * the WebView, and calls of its bridge object "myjavascript" as the page's script makes them, with
 * the answer that the app hands back to the page (the "javascript:callback('{...}')" it loads).
 * Needs @Config(shadows = RecordingWebView.class).
 */
class Page {

    private static final Gson GSON = new Gson();
    private static int nextId = 1;

    final WebView webView;

    Page(WebView webView) {
        this.webView = webView;
    }

    RecordingWebView shadow() {
        return Shadow.extract(webView);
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
    Map<String, Object> call(String command, Object data) throws Exception {
        String id = String.valueOf(nextId++);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("commandId", id);
        json.put("data", data);
        return callRaw(command, GSON.toJson(json), "cb" + id);
    }

    /** V3 with the request text as the page wrote it. */
    Map<String, Object> callRaw(String command, String json, String callback) throws Exception {
        int before = shadow().loaded.size();
        invoke("callAppFromH5", command, json, callback);
        return answer(callback, before);
    }

    /** The old bridge: sendEventFromHTML({"command", "commandId", "data"}, callback). */
    Map<String, Object> send(String command, Object data) throws Exception {
        String id = String.valueOf(nextId++);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("command", command);
        json.put("commandId", id);
        json.put("data", data);
        int before = shadow().loaded.size();
        invoke("sendEventFromHTML", GSON.toJson(json), "cb" + id);
        return answer("cb" + id, before);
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
                return GSON.fromJson(u.substring(prefix.length(), u.length() - 2), Map.class);
            }
        }
        return null;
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
