package com.talvalio.web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView, which also keeps every URL loaded into it in order: pages and the
 * "javascript:" calls by which the app answers a page.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }
}
