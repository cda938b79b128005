/*
 * Manages one embedded web view inside a FrameLayout, showing the container with a fade-in when a
 * url is set and hiding it with a fade-out when the url is empty. The first non-empty url creates
 * a CxWebView and attaches it, and later url changes reload that same view. Load or SSL errors
 * hide the container. The host's resume, pause, destroy and event calls are passed on to the web
 * view. The page's JavaScript can send a "setPageRate" command that resizes the container to a
 * width-to-height ratio.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.R;
import com.talvalio.ui.webview.common.BaseJsInterface;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;

import java.util.Map;
import com.talvalio.ui.webview.common.JsApiConstants;

/**
 * 内嵌webview适配器
 */
public class Tab1InnerWebAdapter {

    private static final String TAG = "Tab1InnerWebAdapter";

    private Activity activity;
    private CxWebView cxWebView;
    private FrameLayout flInnerWeb;
    private String url;

    /**
     * setupViews runs at once, so flInnerWeb must be non-null here.
     */
    public Tab1InnerWebAdapter(FragmentActivity activity, FrameLayout flInnerWeb, String url) {
        this.activity = activity;
        this.flInnerWeb = flInnerWeb;
        this.url = url;
        setupViews();
    }

    private void setupViews() {
        if (TextUtils.isEmpty(url)) {
            setInnerWebVisibility(false);
        } else {
            setInnerWebVisibility(true);
            loadUrlIfNeed();
        }
    }

    //设置flInnerWeb在UI界面上显示的状态
    private void setInnerWebVisibility(boolean isVisible) {
        // It acts only on a real change, so repeated calls don't replay the fade animations.
        if (isVisible && flInnerWeb.getVisibility() != View.VISIBLE) {
            flInnerWeb.setVisibility(View.VISIBLE);
            flInnerWeb.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        } else if (!isVisible && flInnerWeb.getVisibility() != View.GONE) {
            // The fade-out starts before the view goes GONE.
            flInnerWeb.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
            flInnerWeb.setVisibility(View.GONE);
        }
    }

    /**
     * The same url does nothing. An empty url hides the container and clears the url; the web
     * view is kept.
     */
    public void setUrl(String url) {
        if (!StringUtil.isEquals(this.url, url)) {
            this.url = url;
            if (TextUtils.isEmpty(url)) {
                setInnerWebVisibility(false);
            } else {
                setInnerWebVisibility(true);
                // On the first non-empty url this creates the web view; after that it reloads,
                // since the container was just made visible.
                loadUrlIfNeed();
            }
        }
    }

    private void genCxWebView() {
        // The new view starts loading the current url inside this method, so loadUrlIfNeed does
        // not load it again on creation.
        cxWebView = new CxWebView(activity);
        FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cxWebView.setLayoutParams(webLp);
        cxWebView.setInFragment(true);

        cxWebView.setLifecycleListener(new WebViewLifecycleListener() {
            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load or SSL error hides the container; it stays hidden until setUrl receives
                // a different non-empty url.
                if (flInnerWeb.getVisibility() == View.VISIBLE) {
                    setInnerWebVisibility(false);
                }
                return true;
            }

            @Override
            public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (flInnerWeb.getVisibility() == View.VISIBLE) {
                    setInnerWebVisibility(false);
                }
                return true;
            }
        });

        cxWebView.setShowProgressBar(false);

        cxWebView.start(url, new InnerJsInterface(activity, cxWebView));

        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        cxWebView.setPageConfig(pageConfig);

        // setNestedScrollingEnabled exists on View only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cxWebView.setNestedScrollingEnabled(false);
        }
    }

    //每个webview中只保存一套子cxWebView
    public void loadUrlIfNeed() {
        //将此子cxWebView填充到父flInnerWeb布局中
        if (cxWebView == null) {
            // Creation replaces any children of the container with the single web view.
            genCxWebView();
            flInnerWeb.removeAllViews();
            flInnerWeb.addView(cxWebView);
        } else if (!TextUtils.isEmpty(url) && flInnerWeb != null && flInnerWeb.getVisibility() == View.VISIBLE) {
            cxWebView.ctrlLoadingPage(true);
            cxWebView.loadUrl(url);
        }
    }


    public void onResume() {
        if (cxWebView != null) {
            cxWebView.onResume();
        }
    }

    public void onPause() {
        if (cxWebView != null) {
            cxWebView.onPause();
        }
    }

    /**
     * The web view is passed the destroy call but stays referenced here.
     */
    public void onDestory() {
        if (cxWebView != null) {
            cxWebView.onDestory();
        }
    }

    public void eventReceived(MyEvent event) {
        if (cxWebView != null) {
            cxWebView.onReceivedEvent(event);
        }
    }

    /**
     * Handles "setPageRate" itself and passes every other command to BaseJsInterface; every reply
     * goes back through the web view's loadUrl with the page's callback.
     */
    private class InnerJsInterface extends BaseJsInterface {
        InnerJsInterface(Context context, CxWebView cxWebView) {
            super(context, cxWebView);
        }

        @JavascriptInterface
        @Override
        public void callAppFromH5(String ifsName, String paramsJson, String callback) {
            LogUtils.d("-->", "InnerJsInterface     callAppFromH5");
            // A missing command name gets an error reply with an empty command id.
            if (TextUtils.isEmpty(ifsName)) {
                Tab1InnerWebAdapter.this.cxWebView.loadUrl(genH5RespUrl(callback, "", "",
                        JsApiConstants.RESP_STATUS_ERROR, "未知请求", null));
                return;
            }

            //反序列化json字符串
            Map<String, Object> params;
            try {
                // Gson fills a plain Map; malformed JSON gives null params, which take the error
                // reply at the end.
                params = getGson().fromJson(paramsJson, Map.class);
            } catch (RuntimeException e) {
                params = null;
            }
            String cmdId = params == null ? "" : StringUtil.nullToEmpty(params.get("commandId"));

            LogUtils.d(TAG, "got a h5 command: " + ifsName + "----" + params);
            if (params != null) {
                // The callback is added to the parsed map only; the default branch passes the
                // original paramsJson on.
                params.put("callback", callback);
                int errorCode = 0;
                String errorMsg = "";

                switch (ifsName) {
                    //按照H5传入的宽高比例设置WebView高度
                    case "setPageRate":
                        Map<String, Object> data = (Map<String, Object>) params.get("data");
                        if (data != null && data.size() > 0) {
                            // The rate is read as text and parsed with 0f as the fallback, so a
                            // missing or non-positive rate falls into the error path.
                            final float imgWHRate = CastUtil.cast(StringUtil.nullToEmpty(data.get("rate")), 0f);
                            if (imgWHRate > 0f) {
                                // Requires flInnerWeb's parent to be a ConstraintLayout, or the
                                // posted cast throws. Rate 2.0 sets dimensionRatio to "0.5".
                                // JavascriptInterface methods run off the UI thread, so view
                                // changes are posted. Removing and re-adding the web view forces a
                                // layout with the new ratio.
                                flInnerWeb.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) flInnerWeb.getLayoutParams();
                                        layoutParams.dimensionRatio = String.valueOf(1 / imgWHRate);
                                        flInnerWeb.removeView(Tab1InnerWebAdapter.this.cxWebView);
                                        flInnerWeb.addView(Tab1InnerWebAdapter.this.cxWebView);
                                    }
                                });
                            } else {
                                errorCode = 1;
                            }
                        } else {
                            errorCode = 1;
                        }

                        if (errorCode != 0) {
                            errorCode = 1;
                            errorMsg = Tab1InnerWebAdapter.this.activity.getString(R.string.js_param_error);
                        }

                        // The reply goes out at once, before the posted layout change has run.
                        Tab1InnerWebAdapter.this.cxWebView.loadUrl(genH5RespUrl(callback, cmdId, "setPageRate", errorCode, errorMsg, null));
                        break;

                    default:
                        super.callAppFromH5(ifsName, paramsJson, callback);
                }
            } else {
                Tab1InnerWebAdapter.this.cxWebView.loadUrl(
                        genH5RespUrl(callback, "", "", JsApiConstants.RESP_STATUS_ERROR, AppUtils.getStringById(R.string.js_param_error), null));
            }
        }
    }
}
