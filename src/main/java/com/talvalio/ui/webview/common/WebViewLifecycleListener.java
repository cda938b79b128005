/*
 * Base class with one overridable hook for each WebView client, chrome-client and download event,
 * plus hooks for WebSettings setup and the container's own finish event. Every hook here returns
 * false, so a subclass overrides only the events it wants to consume and leaves all others
 * unconsumed. The class implements Serializable, so any field a subclass adds must also be
 * serializable for an instance to be written out.
 */
package com.talvalio.ui.webview.common;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * 每H5 Page 生命周期的监听器，用于对应的JS调用时进行拦截，不调用等拓展方法
 */
public abstract class WebViewLifecycleListener implements Serializable {


    /**
     * 对该WebView容器的生命周期回调方法
     *
     * @return true该方法将消耗该生命周期事件，否则不消费.
     */
    /***
     * UI
     ***/
    public boolean onProgressChanged(WebView view, int newProgress) {
        return false;
    }

    public boolean onReceivedTitle(WebView view, String title) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
        return false;
    }

    public boolean onPageFinished(WebView view, String url) {
        return false;
    }

    public boolean onLoadResource(WebView view, String url) {
        return false;
    }

    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        return false;
    }

    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }


    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        return false;
    }

    /*** 系统相关 ***/
    public boolean doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        return false;
    }

    public boolean onInitWebSettings(WebSettings mWebSettings) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }


    /*** 自定义生命周期 **/

    public boolean onFinish() {
        // Unlike the other hooks, onFinish takes no WebView argument; like them, it returns false
        // unless a subclass overrides it.
        return false;
    }
}
