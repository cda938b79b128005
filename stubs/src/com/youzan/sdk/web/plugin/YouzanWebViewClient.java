// Stand-in for the Youzan app SDK's YouzanWebViewClient: a WebViewClient that tells YouzanBrowser's state
// subscribers when a page has finished loading.
package com.youzan.sdk.web.plugin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YouzanWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof YouzanBrowser) {
            ((YouzanBrowser) view).notifyStateChanged();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
