// Stand-in for the Youzan app SDK's YouzanBrowser: a WebView for shop pages. subscribe() keeps the event
// handlers; state events fire after each page load (via YouzanWebViewClient) and auth events when
// requestAuth() is called (the SDK does that from the page's JS bridge, which the stand-in has not).
// sync() puts the token's cookie in the WebView cookie store.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsStateEvent;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {

    private static YouzanToken sLastSynced;

    private final List<AbsAuthEvent> mAuthEvents = new ArrayList<>();
    private final List<AbsStateEvent> mStateEvents = new ArrayList<>();

    public YouzanBrowser(Context context) {
        super(context);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new YouzanWebViewClient());
    }

    public void subscribe(AbsAuthEvent event) {
        if (event != null) {
            mAuthEvents.add(event);
        }
    }

    public void subscribe(AbsStateEvent event) {
        if (event != null) {
            mStateEvents.add(event);
        }
    }

    /**
     * 把有赞 token 同步到页面：写入 cookie 后刷新当前页。token 为 null 时不做任何事。
     */
    public void sync(YouzanToken token) {
        if (token == null) {
            return;
        }
        synchronized (YouzanBrowser.class) {
            sLastSynced = token;
        }
        if (!TextUtils.isEmpty(token.getCookieKey())) {
            String url = getUrl();
            String host = url == null ? null : Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host)) {
                CookieManager.getInstance().setCookie(host, token.getCookieKey() + "=" + token.getCookieValue());
            }
        }
        if (getUrl() != null) {
            reload();
        }
    }

    /**
     * 有后退历史时后退并返回 true
     */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** 页面要求登录授权（SDK 由 JS 桥调用）：通知所有 AbsAuthEvent */
    public void requestAuth(boolean isSilent) {
        for (AbsAuthEvent event : new ArrayList<>(mAuthEvents)) {
            event.call(this, isSilent);
        }
    }

    void notifyStateChanged() {
        for (AbsStateEvent event : new ArrayList<>(mStateEvents)) {
            event.call(this);
        }
    }

    /** for tests: the token last passed to sync() */
    public static synchronized YouzanToken getLastSynced() {
        return sLastSynced;
    }
}
