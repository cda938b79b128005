/*
 * A FrameLayout that wraps a WebView in a swipe-to-refresh layout and adds its own toolbar,
 * progress bar, loading overlay and error overlay. It links page events to a BaseJsInterface and
 * to an optional WebViewLifecycleListener. Hosts call start() to register the JS interface and
 * load the URL, then forward onCreate, onResume, onPause, onActivityResult and app events; most
 * paths that touch jsInterface expect start() to have run first. Constructor attributes, URL query
 * parameters and setPageConfig are merged into one pageConfig, which decides toolbar visibility
 * and colours, swipe refresh, and whether the page's script controls the loading overlay. Each
 * WebViewClient and WebChromeClient callback is first offered to the lifecycle listener, which can
 * consume it; otherwise the default handling here runs, and picker results come back through
 * onActivityResult.
 */
package com.talvalio.ui.webview.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.DialogManager;
import com.drarinor.applib.manager.TipManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CommonUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.ICxyActivity;
import com.talvalio.common.manager.JumpWebOrActivityManager;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.ui.activity.GetPicActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.MyImageCatchUtil;
import com.talvalio.util.PhotoUtil;
import com.talvalio.util.picture.GifSizeFilter;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the toolbar's left group, right group and title all share one
 * onClick, which picks its branch by view id.
 */
public class CxWebView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = CxWebView.class.getSimpleName();
    /**
     * Used as the placeholder when start() gets an empty URL; start stores it but never loads it,
     * and parseUrl skips it.
     */
    private static final String EMPTY_PAGE_URL = "about:blank";
    protected WebView wv;
    protected SwipeRefreshLayout srl;
    protected ViewGroup vgContent;
    private ToolBarVh toolBarVh;
    private ProgressBar pbLoading;
    /**
     * Coordinates of the most recent long press inside the WebView, saved by the GestureDetector
     * and used to place the image context popup; both stay -1 until the first long press.
     */
    private int onLongPressX = -1;
    private int onLongPressY = -1;
    /**
     * Last value returned by AppUtils.setStatusBarColor4WebView, so updateToolbarStyle re-attaches
     * the WebView only when that value flips.
     */
    private boolean isFullScreenLast = false;
    private boolean needShowProgressBar = true;
    private boolean needShowLoadingPage = true;
    /**
     * This class only passes this builder to AppStatistics on each navigation and page finish, and
     * hands out the same instance through getLastUrl; it never writes to it directly.
     */
    private StringBuilder lastUrl = new StringBuilder();
    private WebViewLifecycleListener lifecycleListener;
    @Nullable
    private BaseJsInterface jsInterface;
    private boolean isInFragment = false;

    /**
     * Each dialog shown for geolocation, JS alerts, JS confirms and camera or microphone requests
     * is added here so dismissDialog can close any that are still showing. Entries are never
     * removed.
     */
    private List<Dialog> dialogs = new ArrayList<>();
    private List<WebMenuAdapter.WebMenuItem> menuItems;
    private WebMenuAdapter menuAdapter;
    /**
     * True while a back press has been handed to the page's cxyClickBack handler; onClickBack
     * ignores further presses until onH5RespClickToolbarLeft clears the flag.
     */
    private boolean isBackEventWaiting = false;
    /**
     * Set by onResume and onPause. While false, JS alerts are confirmed and JS confirms are
     * cancelled straight away instead of opening dialogs.
     */
    private boolean isRunning = false;
    private Handler mHandler = new Handler();
    /**
     * The page's pending file-chooser callback. It holds a ValueCallback<Uri> from the legacy
     * openFileChooser overloads or a ValueCallback<Uri[]> from onShowFileChooser, and
     * isOldFileCallback tells which. Each handler hands it one value and then sets it to null.
     */
    private ValueCallback mFilePathCallback;
    private String mCameraPhotoPath;
    private boolean isOldFileCallback = false;//是不是操作5.0以下版本
    /**
     * Saved by startScanQRCode and passed back unchanged with the scan result when request code
     * 100 returns.
     */
    private Map qrCodeParams;//扫码的参数

    protected ViewGroup vgLoading;
    protected ViewGroup vgError;

    //=============长按图片功能
    private PopupWindow pwLongClickMenu;
    /**
     * Image URL or data URI taken from the last long-pressed hit test; nullToEmpty ensures it is
     * never null once a long press has hit an image.
     */
    private String longPressTargetExtra;
    /**
     * Decoded QR text of the last long-pressed image. When it is non-empty, the third context-menu
     * entry is present, and position 2 opens this text.
     */
    private String longPressTargetQRRst;
    private ArrayAdapter<String> contextMenuAdapter;
    /**
     * Blocks a second save while an earlier save's AsyncTask is still running; onPostExecute sets
     * it back to false.
     */
    boolean savingFile = false;

    private String url;
    private String enhanceJs;
    private EventBusHandler eventBusHandler;
    /**
     * Random per instance, so the statistics calls from resume, pause and page loads can be
     * grouped for this one WebView.
     */
    private String eventUUID = UUID.randomUUID().toString();

    /**
     * The effective configuration. setPageConfig merges partial configs into this object rather
     * than replacing it.
     */
    protected PageConfig pageConfig;

    public CxWebView(@NonNull Context context) {
        this(context, null);
    }

    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The four-argument FrameLayout constructor only exists from API 21, so this overload is
     * limited to that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                     @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The order of steps matters: pageConfig must exist before attributes are read, views must be
     * bound before updateToolbarStyle, and settings and clients are installed once here. Because
     * lifecycleListener is still null at this point, initWebSettings always applies its defaults,
     * even if a listener is set later with setLifecycleListener.
     */
    private void init(@NonNull Context context, AttributeSet attrs) {
        pageConfig = genDefaultConfig();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CxWebView);
            // Attributes are read by position within R.styleable.CxWebView, so these indices must
            // match the declared order of that styleable.
            boolean showToolBar = a.getBoolean(3, true);
            this.needShowLoadingPage = a.getBoolean(1, true);
            this.needShowProgressBar = a.getBoolean(0, true);
            this.isInFragment = a.getBoolean(0, false);

            pageConfig.toolBarStatus = showToolBar ? PageConfig.ToolbarStatus.SHOW : PageConfig.ToolbarStatus.HIDE;
            // Being inside a fragment overrides the toolbar attribute: the toolbar stays hidden
            // even if the show-toolbar attribute is true.
            if (isInFragment) {
                pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
            }
            a.recycle();
        }

        View vContent = LayoutInflater.from(context).inflate(R.layout.vg_common_cxwebview, null);
        vgContent = (ViewGroup) vContent.findViewById(R.id.fl_root);
        srl = (SwipeRefreshLayout) vContent.findViewById(R.id.srl_cx_wv);
        wv = (WebView) vContent.findViewById(R.id.wv);
        pbLoading = (ProgressBar) vContent.findViewById(R.id.pb_loading);
        LogUtils.d("--->", "wv hashcode: " + wv.hashCode());
        toolBarVh = new ToolBarVh();
        toolBarVh.vgRoot = (ViewGroup) vContent.findViewById(R.id.layout_title);
        toolBarVh.vgLeft = (ViewGroup) vContent.findViewById(R.id.ll_toolbar_left);
        toolBarVh.ibLeft = (ImageButton) vContent.findViewById(R.id.ib_toolbar_left);
        toolBarVh.tvLeft = (TextView) vContent.findViewById(R.id.tv_toolbar_left);
        toolBarVh.tvTitle = (TextView) vContent.findViewById(R.id.tv_title);
        toolBarVh.vgRight = (ViewGroup) vContent.findViewById(R.id.ll_toolbar_right);
        toolBarVh.tvRight = (TextView) vContent.findViewById(R.id.tv_toolbar_right);
        toolBarVh.ibRight = (ImageButton) vContent.findViewById(R.id.ib_toolbar_right);

        toolBarVh.vgLeft.setOnClickListener(this);
        toolBarVh.vgRight.setOnClickListener(this);
        toolBarVh.vgRight.setVisibility(VISIBLE);
        toolBarVh.tvTitle.setOnClickListener(this);
        toolBarVh.tvTitle.setText(R.string.app_display_name);

        if (vContent.getParent() != null) {
            ((ViewGroup) vContent.getParent()).removeView(vContent);
        }
        addView(vContent);

        this.srl.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android
                .R.color.holo_orange_light, android.R.color.holo_green_light);
        // clearProgress resets the stored progress for the current URL. Without that,
        // needUpdateProgress would reject the reload's lower progress values and the bar would not
        // appear again.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearProgress(wv.getUrl());
                wv.reload();
            }
        });
        // -2 is the "not set" colour marker used throughout. With both colours unset, only toolbar
        // visibility is applied here.
        updateToolbarStyle(-2, -2);
        initMenu();
        initWebSettings();
        initDownLoadListener();
        initWebViewClient();
        initWebChromeClient();
        initLongClickListener();
        eventBusHandler = new EventBusHandler(this);
    }

    /**
     * 设置默认进度条是否显示,默认是显示
     *
     * @param isShow
     */
    public void setShowProgressBar(boolean isShow) {
        // Also hides or shows the bar at once; onProgressChanged checks the flag before updating
        // it later.
        needShowProgressBar = isShow;
        if (pbLoading != null) {
            pbLoading.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * 设置默认的导入页面是否显示,默认是显示
     *
     * @param isShow
     */
    public void setShowLoadingPage(boolean isShow) {
        needShowLoadingPage = isShow;
    }

    /**
     * The list passed to the adapter is this same menuItems instance, so onUpdateMenu can change
     * the menu by mutating it in place. Item clicks check four reserved callback names that are
     * handled natively; any other non-empty name is forwarded to the page through
     * jsInterface.callH5.
     */
    private void initMenu() {
        menuItems = new ArrayList<>();
        menuItems.addAll(WebMenuAdapter.WebMenuItem.getDefaultItems());
        toolBarVh.lpwMenu = new ListPopupWindow(getContext());
        menuAdapter = new WebMenuAdapter(getContext(), menuItems, toolBarVh.lpwMenu);
        toolBarVh.lpwMenu.setAdapter(menuAdapter);
        toolBarVh.lpwMenu.setAnchorView(toolBarVh.ibRight);
        toolBarVh.lpwMenu.setBackgroundDrawable(MainApplication.getDrawableById(R.drawable
                .bg_shape_activity_common_webview_title_list_pop_window));
        toolBarVh.lpwMenu.setModal(true);
        toolBarVh.lpwMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //处理统一事件
                String callbackMethodName = menuItems.get(position).callbackMethodName;
                if ("defaultClose".equals(callbackMethodName)) {
                    closeCxWebView();
                } else if ("defaultFresh".equals(callbackMethodName)) {
                    if (wv != null) {
                        // The overlay is shown before the reload and hidden again in
                        // onPageFinished; the cleared progress lets the bar restart from zero.
                        ctrlLoadingPage(true);
                        clearProgress(wv.getUrl());
                        wv.reload();
                    }
                } else if ("defaultShare".equals(callbackMethodName)) {
                    if (wv != null && getContext() instanceof Activity) {
                        new ShareHelper((Activity) getContext())
                                .setDesc(wv.getTitle())
                                .setWebUrl(wv.getUrl())
                                .setCallback(new ShareManager.ShareCallback() {
                                    @Override
                                    public void callback(int status, String message, SHARE_MEDIA platform) {
                                        ToastUtil.toastFree(message);
                                    }
                                })
                                .share();
                    }
                } else if ("defaultExternalpen".equals(callbackMethodName)) {
                    // Falls back to the URL given to start() when the WebView has no current URL
                    // yet.
                    String curUrl = url;
                    if (wv != null && !TextUtils.isEmpty(wv.getUrl())) {
                        curUrl = wv.getUrl();
                    }
                    JumpWebOrActivityManager.jumpToOutBrowser(getContext(), curUrl);
                } else {
                    if (!TextUtils.isEmpty(callbackMethodName)) {
                        jsInterface.callH5(wv, callbackMethodName);
                    }
                }
                // Runs after every branch, including an empty callback name, so a tap always
                // closes the popup.
                toolBarVh.lpwMenu.dismiss();
            }
        });
    }

    public CxWebView start(String url, BaseJsInterface jsInterface) {
        return start(url, true, jsInterface);
    }

    /**
     * With parseUrl true, query parameters in url can override the toolbar, loading and
     * swipe-refresh settings. On API 17 and above the interface is registered under the name
     * myjavascript. Below that, the page reaches it through the prompt shim from
     * injectMyJavaScript, which onJsPrompt decodes. The loading overlay is shown first, and
     * loadUrl posts the actual load, so it runs after this method returns.
     */
    public CxWebView start(String url, boolean parseUrl, BaseJsInterface jsInterface) {
        this.jsInterface = jsInterface;
        if (TextUtils.isEmpty(url)) {
            url = EMPTY_PAGE_URL;
        }
        LogUtils.i("===", "CxWebView start  url=" + url);
        if (parseUrl) {
            parseUrl(url);
        }
        this.url = url;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.addJavascriptInterface(jsInterface, "myjavascript");
        } else {
            // On older versions no bridge object is added, and the built-in searchBoxJavaBridge_
            // interface is removed from the WebView.
            wv.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        ctrlLoadingPage(true);
        if (!EMPTY_PAGE_URL.equals(url)) {
            loadUrl(url);
        }
        return this;
    }

    /**
     * Builds a partial PageConfig from the query string. For example,
     * ?show_toolbar=1&ctrl_loading=1 hides the toolbar, makes the status bar transparent and hands
     * loading control to JS. Parameters that are missing leave their enum fields null, which
     * setPageConfig treats as "keep current". The two colour fields are always copied, so a parse
     * without show_toolbar values 1 or 3 sets both colours back to -2.
     */
    private void parseUrl(String url) {
        LogUtils.i("===", "CxWebView parseUrl  url=" + url);
        if (EMPTY_PAGE_URL.equalsIgnoreCase(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            //添加默认参数处理
            PageConfig pageConfig = new PageConfig();
            String showToolBar = uri.getQueryParameter("show_toolbar");
            String isCtrlLoading = uri.getQueryParameter("ctrl_loading");
            String enableSwipeRefresh = uri.getQueryParameter("enable_swipe_refresh");

            // Inside a fragment, show_toolbar is ignored and the toolbar stays hidden.
            if (!isInFragment()) {
                if (!TextUtils.isEmpty(showToolBar)) {
                    switch (showToolBar) {
                        case "0":
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                            break;
                        case "1":
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                            pageConfig.statusBarBgColor = ContextCompat.getColor(getContext(), android.R
                                    .color.transparent);
                            break;
                        case "3":
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                            pageConfig.statusBarBgColor = ContextCompat.getColor(getContext(), R.color
                                    .transparent_light);
                            break;
                        // "2" and any unrecognised value show the toolbar with no colour change.
                        case "2":
                        default:
                            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
                            break;
                    }
                }
            }

            if (!TextUtils.isEmpty(isCtrlLoading)) {
                // Any value other than "1", such as "0" or "yes", gives FALSE, so the native
                // overlay stays in use.
                pageConfig.ctrlLoadingByJs = "1".equals(isCtrlLoading) ? PageConfig.CtrlLoadingByJs.TRUE : PageConfig
                        .CtrlLoadingByJs.FALSE;
            }

            if (!TextUtils.isEmpty(enableSwipeRefresh)) {
                pageConfig.swipeRefresh = "1".equals(enableSwipeRefresh) ? PageConfig.SwipeRefresh.ENABLE :
                        PageConfig.SwipeRefresh.DISABLE;
            }
            setPageConfig(pageConfig);
        } catch (Exception e) {
            // A parse failure is only logged; start() then goes on to load the URL with the config
            // unchanged.
            LogUtils.e(TAG + "parseUrl", e);
        }
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isInFragment() {
        return isInFragment;
    }

    /**
     * Passing true hides the toolbar right away. Passing false only clears the flag and does not
     * show the toolbar again.
     */
    public void setInFragment(boolean inFragment) {
        this.isInFragment = inFragment;
        if (this.isInFragment) {
            PageConfig pageConfig = new PageConfig();
            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
            setPageConfig(pageConfig);
        }
    }

    /********************* Activity或者Fragment对应生命周期以及返回键盘 *********/
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Fetches the "enhanceJs" setting asynchronously. A page that finishes before the callback
     * arrives runs without the script; only later page finishes inject it.
     */
    public void onCreate() {
        AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("enhanceJs", new
                AppBaseSettingManager.AppBaseSettingGotCallback() {
                    @Override
                    public void onAppBaseSettingGot(@Nullable AppBaseSetting setting) {
                        if (setting != null) {
                            enhanceJs = setting.getModelValue();
                        }
                    }
                });
    }

    /**
     * Statistics are sent only if READ_PHONE_STATE is granted. A null jsInterface means start()
     * has not run: the exception is created only for logging, never thrown, and the page callbacks
     * are skipped. The page's cxyPageResume runs only if the page registered that API, while
     * onPayResumeIfNeed is called on every resume.
     */
    public void onResume() {
        AppUtils.runIfGranted(new Runnable() {
            @Override
            public void run() {
                AppStatistics.onEvent4UrlPageResume(eventUUID, getLastUrl());
            }
        }, Manifest.permission.READ_PHONE_STATE);
        setRunning(true);
        if (jsInterface == null) {
            NullPointerException e = new NullPointerException("请在CxWebView" +
                    ".onResume()前先调用CxWebView.start(String url, BaseJsInterface " +
                    "jsInterface)");
            LogUtils.e(TAG, e.getMessage(), e);
            return;
        }
        if (jsInterface.getRegApis().contains("cxyPageResume")) {
            jsInterface.callH5(wv, "cxyPageResume");
        }
        jsInterface.onPayResumeIfNeed();
    }

    /**
     * Mirrors onResume: it ends the statistics event, marks the view as not running so dialogs
     * stop appearing, and tells the page through cxyPagePause if the page registered that API.
     */
    public void onPause() {
        AppUtils.runIfGranted(new Runnable() {
            @Override
            public void run() {
                AppStatistics.onDurativeEventEnd(eventUUID,
                        MainApplication.getStringById(R.string.event_cxyapp_e_webview_url));
            }
        }, Manifest.permission.READ_PHONE_STATE);
        setRunning(false);
        if (jsInterface == null) {
            NullPointerException e = new NullPointerException("请在CxWebView" +
                    ".onPause()前先调用CxWebView.start(String url, BaseJsInterface" +
                    " jsInterface)");
            LogUtils.e(TAG, e.getMessage(), e);
            return;
        }
        if (jsInterface.getRegApis().contains("cxyPagePause")) {
            jsInterface.callH5(wv, "cxyPagePause");
        }
    }

    public CxWebView setLifecycleListener(WebViewLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
        return this;
    }

    /**
     * Posting through the WebView moves the load onto the UI thread, so this can be called from
     * other threads, such as the JS bridge or a payment callback. Empty URLs are ignored.
     */
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (wv != null) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "loadUrl:" + url);
                    if (wv != null) {
                        wv.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * A listener that returns true from onInitWebSettings replaces all the defaults below. The
     * cache mode is chosen once, from connectivity at this moment: online uses normal caching,
     * offline prefers the cache.
     */
    private void initWebSettings() {
        WebSettings setting = wv.getSettings();
        boolean filterInit = lifecycleListener != null && lifecycleListener.onInitWebSettings(setting);
        if (filterInit) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (NetWorkUtils.isOnline(getContext())) {
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);// 关键点
        setting.setLoadWithOverviewMode(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setGeolocationEnabled(true);//允许定位
        setting.setJavaScriptCanOpenWindowsAutomatically(true);  // 允许js弹出window
        setting.setDomStorageEnabled(true);//设置DOM存储 必须开启
        setting.setDatabaseEnabled(true);

        setting.setAppCacheEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        File apkHtmlCacheDir = FileUtil.getHtmlCacheDir();
        if (apkHtmlCacheDir.exists()) {
            setting.setAppCachePath(apkHtmlCacheDir.getAbsolutePath());
        }
        setting.setAllowFileAccess(true);
        // A fixed 100 percent text zoom keeps page text from following the system font-size
        // setting.
        setting.setTextZoom(100);
        BaseWebViewManager.replaceUserAgent(wv);
    }

    /**
     * Unless the listener consumes the download, the download URL is handed to the system as an
     * ACTION_VIEW intent instead of being downloaded inside the WebView.
     */
    private void initDownLoadListener() {
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                boolean isConsumer = lifecycleListener != null && lifecycleListener.onDownloadStart(url, userAgent,
                        contentDisposition, mimetype, contentLength);
                if (!isConsumer) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private void initWebViewClient() {
        // This client shares two flags between its callbacks. onPageStarted sets
        // isPageWaitingFinish, and an error sets isCurLoadErr. onPageFinished then shows or hides
        // the error overlay once per started load and clears the error flag. If a new load starts
        // while the error flag is still set, the loading overlay is shown again.
        wv.setWebViewClient(new WebViewClient() {
            boolean isCurLoadErr;
            private boolean isPageWaitingFinish;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d("--->", "onPageStarted:" + url);
                boolean isFilter = lifecycleListener != null && lifecycleListener.onPageStarted(view, url, favicon);
                if (isFilter) return;
                isPageWaitingFinish = true;
                if (isCurLoadErr) {
                    ctrlLoadingPage(true);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                boolean filterLoadRes = lifecycleListener != null && lifecycleListener.onLoadResource(view, url);
                if (!filterLoadRes) {
                    injectMyJavaScript();
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                boolean filterUpdateHis = lifecycleListener != null && lifecycleListener.doUpdateVisitedHistory
                        (view, url, isReload);
                if (!filterUpdateHis) {
                    injectMyJavaScript();
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // The progress bar check, the enhanceJs script and the statistics run even when the
            // listener consumes the finish. The try and catch wrapper keeps a script error from
            // breaking the page. The overlay handling below runs only when the listener does not
            // consume the event.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cloasePbLoading();
                LogUtils.d("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", onPageFinished: " + url);
                if (!TextUtils.isEmpty(enhanceJs)) {
                    view.loadUrl("javascript:try {" + enhanceJs + "} catch (error) {}");
                }
                AppStatistics.onEvent4Url(eventUUID, lastUrl, url);
                boolean filterPageFinish = lifecycleListener != null && lifecycleListener.onPageFinished(view, url);
                if (filterPageFinish) return;
                injectMyJavaScript();
                ctrlLoadingPage(false);
                if (isPageWaitingFinish) {
                    isPageWaitingFinish = false;
                    if (isCurLoadErr) {
                        ctrlErrPage(true);
                        isCurLoadErr = false;
                    } else {
                        ctrlErrPage(false);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                boolean filterReceivedError = lifecycleListener != null && lifecycleListener.onReceivedError
                        (view, errorCode, description, failingUrl);
                if (filterReceivedError) return;
                super.onReceivedError(view, errorCode, description, failingUrl);
                isCurLoadErr = true;
                ctrlErrPage(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                boolean filterSslError = lifecycleListener != null && lifecycleListener.onReceivedSslError(view,
                        handler, error);
                if (filterSslError) return;
                handler.cancel();// Android默认的处理方式
                isCurLoadErr = true;
                ctrlErrPage(true);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtils.d("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", shouldOverrideUrlLoading: " + url);
                AppStatistics.onEvent4Url(eventUUID, lastUrl, url);
                boolean filterUrlLoading = lifecycleListener != null && lifecycleListener.shouldOverrideUrlLoading
                        (view, url);
                if (filterUrlLoading) return true;
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        LogUtils.dump("webview jump", "init url=" + CxWebView.this.url + "\noverrideUrl=" + url);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(i);
                        // 如果是跳转淘宝,则将当前webview关闭;
                        if (url.startsWith("taobao:")) {
                            closeCxWebView();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG + "shouldOverrideUrlLoading", "Try To Override Url: Unknown Url Scheme. " +
                                "Target Url:\n" + url, e);
                    }
                    return true;
                } else {

                    // The context is cast to Activity directly, so this branch expects the view to
                    // sit in an Activity.
                    final PayTask task = new PayTask((Activity) getContext());
                    boolean intercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            final String returnUrl = result.getReturnUrl();
                            if (!TextUtils.isEmpty(returnUrl)) {
                                loadUrl(returnUrl);
                            }
                        }
                    });

                    if (!intercepted && YouzanManager.isYouzanPage(url)) {
                        YouzanManager.enterYouzanPage(getContext(), url);
                        return true;
                    }
                    return false;
                }
            }
        });
    }

    /**
     * Waits 500 ms and then hides the bar only if it reached 100 and is still visible. A new load
     * that restarts the progress in the meantime keeps the bar visible.
     */
    private void cloasePbLoading() {
        wv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pbLoading.getProgress() == 100 && pbLoading.getVisibility() == View.VISIBLE) {
                    pbLoading.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    private void initWebChromeClient() {
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                boolean filterTitle = lifecycleListener != null && lifecycleListener.onReceivedTitle(view, title);
                if (filterTitle) return;
                title = StringUtil.nullToEmpty(title);
                boolean isValidateTitle = !title.startsWith("webtest.") && !title.startsWith("http") && !title
                        .startsWith("192.") && !EMPTY_PAGE_URL.equalsIgnoreCase(title);
                if (isValidateTitle) {
                    setTitle(title);
                }
                injectMyJavaScript();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Passing false as the last argument means the answer is not remembered, so the
                // origin is asked again next time.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                dialogs.add(DialogManager.showMdDialog(getContext(), "", origin + " 请求获取您的位置",
                        new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickConfirm(View clickView) {
                                callback.invoke(origin, true, false);
                            }

                            @Override
                            public void onClickCancel(View clickView) {
                                callback.invoke(origin, false, false);
                            }
                        }));
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (needShowProgressBar) {
                    setHorizontalProgress(view.getOriginalUrl(), newProgress);
                    if (100 == newProgress) {
                        cloasePbLoading();
                    }
                }
                boolean filterW = lifecycleListener != null && lifecycleListener.onProgressChanged(view, newProgress);
                if (filterW) return;
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setProgress(newProgress * 100);
                }
                injectMyJavaScript();
            }

            // These overloads carry no @Override because they are not part of the public
            // WebChromeClient API; older WebView versions call them by signature. All three mark
            // the callback as a legacy single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                isOldFileCallback = true;
                handleFileChooserWarpDef(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                isOldFileCallback = true;
                handleFileChooserWarpDef(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                isOldFileCallback = true;
                handleFileChooserWarpDef(uploadMsg, null);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                boolean filterCHanged = lifecycleListener != null && lifecycleListener.onShowFileChooser(webView,
                        uploadMsg, fileChooserParams);
                if (filterCHanged) return true;
                isOldFileCallback = false;
                handleFileChooserWarpDef(uploadMsg, fileChooserParams);
                return true;
            }

            // A previous pending callback is completed with null first; otherwise the earlier
            // chooser request would never finish. Storage and camera permissions are checked
            // through the host Activity when it is a BaseActivity or BaseFragmentActivity. If
            // permission is denied, the callback gets null. Any other context skips the check.
            private void handleFileChooserWarpDef(final ValueCallback uploadMsg, final FileChooserParams
                    fileChooserParams) {
                try {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = uploadMsg;


                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).checkPermission(new OnPermissionCheckCallback() {
                            @Override
                            public void onFinish(boolean isAllow, String[] permissions, int[] grantResults) {
                                if (isAllow) {
                                    doShowFileChooserOnGranted(fileChooserParams);
                                } else {
                                    if (mFilePathCallback != null) {
                                        mFilePathCallback.onReceiveValue(null);
                                    }
                                }
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA);
                    } else if (getContext() instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) getContext()).checkPermission(new OnPermissionCheckCallback() {
                            @Override
                            public void onFinish(boolean isAllow, String[] permissions, int[] grantResults) {
                                if (isAllow) {
                                    doShowFileChooserOnGranted(fileChooserParams);
                                } else {
                                    if (mFilePathCallback != null) {
                                        mFilePathCallback.onReceiveValue(null);
                                    }
                                }
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA);
                    } else {
                        doShowFileChooserOnGranted(fileChooserParams);
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG + "handleFileChooserWarpDef", e);
                }
            }

            // Only the first accept type is checked. If it contains "video", a video capture
            // starts with request code 135. Otherwise Matisse opens with up to 30 items and camera
            // capture, using GifSizeFilter(320, 320, 5 MB). Its result comes back under request
            // code 133 as a list of Uris.
            private boolean getPhotoes(FileChooserParams params) {
                String type = "";
                try {
                    if (null != params && Build.VERSION.SDK_INT >= 21) {
                        String[] acceptTypes = params.getAcceptTypes();
                        if (acceptTypes.length > 0) {
                            type = acceptTypes[0];
                        }
                    }
                    type = type.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isVideo = false;
                if (type.contains("video")) {
                    isVideo = true;
                }
                if (isVideo) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    ((Activity) getContext()).startActivityForResult(intent, 135);
                } else {
                    Matisse.from((Activity) getContext())
                            .choose(MimeType.ofAll())
                            .countable(true)
                            .maxSelectable(30)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "com.drarinor.violation.ycd.fileprovider"))
                            .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .forResult(133);
                }
                return true;
            }

            private void doShowFileChooserOnGranted(FileChooserParams fileChooserParams) {
                if (getPhotoes(fileChooserParams)) {
                    return;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (Exception ex) {
                        LogUtils.e("WebViewSetting", "Unable to create Image File", ex);
                    }

                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyAppUtils.getFileUri(photoFile));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                                .N) {
                            takePictureIntent.addFlags(Intent
                                    .FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent
                                            .FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                BaseWebViewManager.startActivity(CxWebView.this, chooserIntent, 133);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, final
            JsPromptResult result) {
                if (Build.VERSION.SDK_INT < 17) {
                    final HandlerThread thread = new HandlerThread("MyJavaScript");
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (jsInterface != null) {
                                    JSONObject jo = new JSONObject(message);
                                    String data = jo.optString("data", null);
                                    String command = jo.optString("command");
                                    String callack = jo.optString("callback", null);
                                    jsInterface.callAppFromH5(command, data, callack);
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, e);
                            } finally {
                                thread.quit();
                            }
                        }
                    });
                    result.confirm();
                    return true;
                } else {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (isRunning) {
                    dialogs.add(DialogManager.showMdAlert(getContext(), "", message, new AsyncCallBack() {
                        @Override
                        public void onFinish() {
                            result.confirm();
                        }
                    }));
                } else {
                    result.confirm();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (isRunning) {
                    dialogs.add(DialogManager.showMdDialog(getContext(), "", message, new CXDialog
                            .OnDialogClickListener() {
                        @Override
                        public void onClickConfirm(View clickView) {
                            result.confirm();
                        }

                        @Override
                        public void onClickCancel(View clickView) {
                            result.cancel();
                        }
                    }));
                } else {
                    result.cancel();
                }
                return true;
            }

            @TargetApi(21)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    dialogs.add(DialogManager.showMdDialog(getContext(), "", request.getOrigin() + " 请求使用摄像头/麦克风",
                            new CXDialog.OnDialogClickListener() {
                                @Override
                                public void onClickConfirm(View clickView) {
                                    request.grant(request.getResources());
                                }

                                @Override
                                public void onClickCancel(View clickView) {
                                    request.deny();
                                }
                            }));
                }
            }
        });

    }

    /**
     * A single fixed file name is reused for every capture, so a new photo overwrites the last
     * one. mCameraPhotoPath is set to the plain path here, before the caller's code runs.
     */
    private File createImageFile() {
        File imageFile = new File(MyImageCatchUtil.getPath() + File.separator, "webViewImgTmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    /**
     * Builds the image context popup, 160 dp wide and focusable. Entries 0 and 1 are save and
     * share, and the QR entry is added later as position 2. The item-click switch depends on these
     * positions. The GestureDetector only records where the finger is so the popup can open there.
     */
    private void initLongClickListener() {
        View contextMenuView = LayoutInflater.from(getContext()).inflate(R.layout
                .vg_cxwebview_context_menu, null);
        ListView lvMenus = (ListView) contextMenuView.findViewById(R.id.lv_menus);
        contextMenuAdapter = new ArrayAdapter<>(getContext(), R.layout.item_text_array_common, R.id
                .tv);
        lvMenus.setAdapter(contextMenuAdapter);
        pwLongClickMenu = new PopupWindow(contextMenuView, DisplayUtils.dip2px(getContext(), 160), WindowManager
                .LayoutParams.WRAP_CONTENT, true);
        // Giving the popup a background drawable lets a touch outside it dismiss it.
        pwLongClickMenu.setBackgroundDrawable(new BitmapDrawable());

        contextMenuAdapter.add(getContext().getString(R.string.save_pic));
        contextMenuAdapter.add(getContext().getString(R.string.share_pic));

        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener
                () {
            @Override
            public void onLongPress(MotionEvent e) {
                onLongPressX = (int) e.getX();
                onLongPressY = (int) e.getY();
            }
        });
        wv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Phone numbers and plain links return false, so the WebView's default long-press
                // handling runs. Only image hits open the popup, at the coordinates saved by the
                // GestureDetector.
                WebView webView = (WebView) v;
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result) {
                    return false;
                }
                int type = result.getType();
                if (type == WebView.HitTestResult.PHONE_TYPE) {
                    return false;
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    return false;
                }
                // 如果是图片类型或者是带有图片链接的类型
                if (type == WebView.HitTestResult.IMAGE_TYPE || type ==
                        WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
                    // 获取图片的路径
                    longPressTargetExtra = StringUtil.nullToEmpty(result.getExtra());
                    // Removes the previous image's QR entry and result first, so a stale "scan QR"
                    // entry is not offered for an image without a code.
                    if (!TextUtils.isEmpty(longPressTargetQRRst)) {
                        longPressTargetQRRst = "";
                        contextMenuAdapter.remove(getContext().getString(R.string.sense_qr_code));
                        contextMenuAdapter.notifyDataSetChanged();
                    }
                    // Decoding runs in the background, so the popup opens with two entries and
                    // gains the QR entry only if decoding succeeds while it is open.
                    isQRCode();
                    pwLongClickMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT, onLongPressX, onLongPressY);
                    return true;
                }
                return false;
            }
        });

        lvMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isFastClick drops taps that come too soon after the previous one.
                if (AppUtils.isFastClick()) {
                    return;
                }
                switch (position) {
                    case 0:
                        if (savingFile) {
                            return;
                        }
                        // The permission check needs an ICxyActivity; with any other context, the
                        // save does nothing.
                        if (view == null || view.getContext() == null || !(view.getContext() instanceof
                                ICxyActivity)) {
                            return;
                        }
                        ((ICxyActivity) view.getContext()).checkPermission(new OnPermissionCheckCallback() {
                            @Override
                            public void onFinish(boolean isAllow, String[] permissions, int[] grantResults) {
                                if (isAllow) {
                                    if (TextUtils.isEmpty(longPressTargetExtra)) {
                                        return;
                                    }
                                    savingFile = true;
                                    // Posted through the WebView so the toast shows on the UI
                                    // thread.
                                    wv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.toastFree(R.string.common_saving);
                                        }
                                    });

                                    new AsyncTask<Void, Void, Boolean>() {
                                        String fileFolder;

                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            boolean isSaveSuccess = false;
                                            try {
                                                // Data URIs are decoded directly. For example,
                                                // "data:image/png;base64,AAAA" splits into a second
                                                // part ",AAAA", and dropping its first character
                                                // leaves "AAAA". Any other URL gives an empty string
                                                // and is fetched through Glide instead.
                                                String base64 = isBase64(longPressTargetExtra);
                                                Bitmap targetBm = null;
                                                if (!TextUtils.isEmpty(base64)) {
                                                    targetBm = PhotoUtil.decodeBase64BmpString(base64);
                                                } else {
                                                    FutureTarget<Bitmap> future = Glide.with(MainApplication.getContext())
                                                            .load(longPressTargetExtra)
                                                            .asBitmap()
                                                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL
                                                            );
                                                    // future.get() blocks until Glide delivers the
                                                    // full-size bitmap; that is allowed here only
                                                    // because doInBackground runs off the UI thread.
                                                    targetBm = future.get();
                                                }
                                                if (null != targetBm) {
                                                    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                                                    String suffix = ".png";
                                                    // The format comes from the URL ending: ".jpg" or
                                                    // ".jpeg" saves as JPEG, and anything else,
                                                    // including data URIs, saves as PNG.
                                                    String url = longPressTargetExtra.toLowerCase(Locale.getDefault());
                                                    if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                                                        format = Bitmap.CompressFormat.JPEG;
                                                        suffix = ".jpg";
                                                    }

                                                    // The name has a timestamp to the second, so two
                                                    // saves within the same second get the same name.
                                                    String fileName = "cxyWebView-" + new SimpleDateFormat("yyyyMMddHH" +
                                                            "mmss", Locale.getDefault())
                                                            .format(new Date()) + suffix;
                                                    fileFolder = FileUtil.getImageDir().getAbsolutePath();
                                                    ImageCacheUtil.saveBitmapInFile(targetBm, new File(fileFolder,
                                                            fileName), format);
                                                    isSaveSuccess = true;
                                                    // Recycled only after the file is written, since
                                                    // saveBitmapInFile still needs the pixels.
                                                    targetBm.recycle();
                                                }
                                            } catch (Exception e) {
                                                LogUtils.e(TAG, e);
                                                e.printStackTrace();
                                            }
                                            return isSaveSuccess;
                                        }

                                        private String isBase64(String str) {
                                            String base64Code = "";
                                            try {
                                                String[] arr = str.split("base64");
                                                if (arr.length >= 2) {
                                                    base64Code = arr[1].substring(1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return base64Code;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean isSaveSuccess) {
                                            super.onPostExecute(isSaveSuccess);
                                            savingFile = false;
                                            // A success toast shows the folder; a failure is only
                                            // logged, with no message to the user.
                                            if (isSaveSuccess && !TextUtils.isEmpty(fileFolder)) {
                                                ToastUtil.toastFree(getContext().getString(R.string.pic_save_success, fileFolder));
                                            }
                                        }
                                    }.execute();
                                }
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1:
                        if (TextUtils.isEmpty(longPressTargetExtra)) {
                            break;
                        }
                        new ShareHelper((Activity) getContext())
                                .setType(ShareHelper.Type.IMG)
                                .setImg(longPressTargetExtra)
                                .share();
                        break;
                    case 2:
                        // Opens the decoded QR text as a page. It is only reachable when the QR
                        // entry was added, which requires a non-empty result.
                        BaseWebViewManager.enter(getContext(), longPressTargetQRRst);
                        break;
                }
                if (pwLongClickMenu.isShowing()) {
                    pwLongClickMenu.dismiss();
                }
            }
        });
    }

    /**
     * Loads the image at most 300 by 300 and copies its pixels into an RGBLuminanceSource. It then
     * binarizes them with HybridBinarizer and decodes with QRCodeReader using a UTF-8 hint. When
     * no code is found, decode throws, the exception is logged, and the result stays null, so the
     * menu is left unchanged.
     */
    private void isQRCode() {
        if (TextUtils.isEmpty(longPressTargetExtra)) {
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    FutureTarget<Bitmap> future = Glide.with(MainApplication.getContext())
                            .load(longPressTargetExtra)
                            .asBitmap()
                            .into(300, 300);
                    Bitmap bitmap = future.get();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Width times height ints are allocated; the 300 by 300 request limits this to
                    // about 90 000 entries.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    BinaryBitmap BinaryB = new BinaryBitmap(new HybridBinarizer(source));
                    QRCodeReader reader = new QRCodeReader();
                    Map<DecodeHintType, String> hints = new HashMap<>();
                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                    Result re = reader.decode(BinaryB, hints);
                    result = re.getText();
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String qrRst) {
                if (!TextUtils.isEmpty(qrRst)) {
                    // The count check keeps the QR entry from being added twice when two decodes
                    // finish for the same menu.
                    if (contextMenuAdapter.getCount() <= 2) {
                        contextMenuAdapter.add(getContext().getString(R.string.sense_qr_code));
                        contextMenuAdapter.notifyDataSetChanged();
                    }
                    longPressTargetQRRst = qrRst;
                }
            }
        }.execute();
    }

    /**
     * Does nothing at all, for either show or hide, when needShowLoadingPage is false. Showing
     * hides the error overlay first. When the page's script controls loading, the native overlay
     * is not shown, but the error overlay is still hidden. Hiding also stops the swipe-refresh
     * spinner.
     */
    public void ctrlLoadingPage(boolean isShow) {
        if (!needShowLoadingPage) {
            return;
        }
        if (isShow) {
            ctrlErrPage(false);

            if (pageConfig.ctrlLoadingByJs == PageConfig.CtrlLoadingByJs.TRUE) {
                return;
            }
            if (vgLoading == null && getContext() != null) {
                try {
                    vgLoading = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout
                            .vg_common_loading_view_web_page, null);
                    vgLoading.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.uni_bg));
                    // A click listener, even a null one, makes the overlay clickable, so touches
                    // stop at the overlay instead of reaching the WebView below.
                    vgLoading.setOnClickListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TipManager.showExtraUI(vgContent, vgLoading);
        } else {
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }

            if (vgLoading != null && vgLoading.getParent() != null) {
                TipManager.hideExtraUI((ViewGroup) vgLoading.getParent());
            }
        }
    }

    /**
     * The error view is inflated once, when first needed. Tapping it hides it, shows the loading
     * overlay and reloads. Showing it hides the loading overlay first, so the two overlays never
     * show together.
     */
    protected void ctrlErrPage(boolean isShow) {
        if (isShow) {
            if (vgError == null) {
                vgError = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.vg_common_empty_view, null);
                vgError.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.uni_bg));
                TextView tvEmptyText2 = (TextView) vgError.findViewById(R.id.tv_emptyText2);
                tvEmptyText2.setVisibility(GONE);
                vgError.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipManager.hideExtraUI((ViewGroup) vgError.getParent());
                        ctrlLoadingPage(true);
                        wv.reload();
                    }
                });
                ImageView emptyIcon = (ImageView) vgError.findViewById(R.id.iv_emptyIcon);
                TextView tvEmptyText1 = (TextView) vgError.findViewById(R.id.tv_emptyText1);
                emptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
                tvEmptyText1.setText(R.string.net_error);
            }
            ctrlLoadingPage(false);
            TipManager.showExtraUI(vgContent, vgError);
        } else {
            if (vgError != null && vgError.getParent() != null) {
                TipManager.hideExtraUI((ViewGroup) vgError.getParent());
            }
        }
    }

    /**
     * Defines window.myjavascript only if it is missing, so repeated calls from many callbacks do
     * not overwrite it. Its callAppFromH5 packs the three arguments into JSON for prompt(), which
     * onJsPrompt decodes. It does nothing from API 17 on, where the real interface is registered.
     */
    private void injectMyJavaScript() {
        if (Build.VERSION.SDK_INT < 17) {
            wv.loadUrl("javascript:if(window.myjavascript == undefined){" +
                    "window.myjavascript={" +
                    "callAppFromH5:function(arg0,arg1,arg2){" +
                    "prompt(JSON.stringify({command:arg0,data:arg1,callback:arg2}))" +
                    "}}" +
                    "};");
        }
    }

    /**
     * Enum fields left null keep their current values, while both colours are always overwritten.
     * Swipe refresh is on only when the merged value is ENABLE; the default null disables it and
     * stops any spinner. For example, passing only swipeRefresh=ENABLE turns refresh on, keeps the
     * toolbar state and sets both colours back to -2.
     */
    public void setPageConfig(PageConfig displayMode) {
        if (displayMode == null) {
            return;
        }
        if (displayMode.toolBarStatus != null) {
            pageConfig.toolBarStatus = displayMode.toolBarStatus;
        }
        if (displayMode.ctrlLoadingByJs != null) {
            pageConfig.ctrlLoadingByJs = displayMode.ctrlLoadingByJs;
        }

        if (displayMode.swipeRefresh != null) {
            pageConfig.swipeRefresh = displayMode.swipeRefresh;
        }

        pageConfig.toolbarBgColor = displayMode.toolbarBgColor;
        pageConfig.statusBarBgColor = displayMode.statusBarBgColor;

        if (pageConfig.swipeRefresh != null && pageConfig.swipeRefresh == PageConfig.SwipeRefresh.ENABLE) {
            srl.setEnabled(true);
        } else {
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }
            srl.setEnabled(false);
        }
        updateToolbarStyle(pageConfig.statusBarBgColor, pageConfig.toolbarBgColor);
    }

    /**
     * A toolbar colour of -2 leaves its look unchanged. A dark background gets white text and
     * light icons, and a light one gets primary-coloured side text and a dark title. The right
     * icon is not replaced while vgRight is tagged "LOCK" by a single custom menu item. The
     * status-bar colour falls back to the toolbar colour when it is -2. When the full-screen
     * result changes, the WebView is removed and added again on the next frame so the page lays
     * itself out again.
     */
    private void updateToolbarStyle(@ColorInt int statusBarColor, @ColorInt int toolbarBgColor) {
        boolean showTitleBar = pageConfig.toolBarStatus == PageConfig.ToolbarStatus.SHOW;
        toolBarVh.vgRoot.setVisibility(showTitleBar ? VISIBLE : GONE);
        if (toolbarBgColor != -2) {
            toolBarVh.vgRoot.setBackgroundColor(toolbarBgColor);
            int textColor;
            int imgColor;
            if (CommonUtils.isColorDark(toolbarBgColor)) {
                textColor = ContextCompat.getColor(getContext(), R.color.text_white);
                imgColor = textColor;
                if (!"LOCK".equals(toolBarVh.vgRight.getTag())) {
                    toolBarVh.ibRight.setImageResource(R.drawable.icon_common_more_light);
                }
                toolBarVh.ibLeft.setImageResource(R.drawable.icon_common_back_light);
            } else {
                textColor = ContextCompat.getColor(getContext(), R.color.color_primary);
                imgColor = ContextCompat.getColor(getContext(), R.color.text_black_deep);
                if (!"LOCK".equals(toolBarVh.vgRight.getTag())) {
                    toolBarVh.ibRight.setImageResource(R.drawable.icon_common_more_dark);
                }
                toolBarVh.ibLeft.setImageResource(R.drawable.icon_common_back_dark);
            }
            toolBarVh.tvLeft.setTextColor(textColor);
            toolBarVh.tvTitle.setTextColor(imgColor);
            toolBarVh.tvRight.setTextColor(textColor);
        }

        if (!isInFragment() && getContext() instanceof Activity) {
            int sbColor = statusBarColor == -2 ? toolbarBgColor : statusBarColor;
            if (sbColor != -2) {
                boolean isFull = AppUtils.setStatusBarColor4WebView((Activity) getContext(), sbColor, toolBarVh.vgRoot);
                if (isFull != isFullScreenLast) {
                    isFullScreenLast = isFull;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            //切换状态时重新加载html布局结构
                            srl.removeView(wv);
                            srl.addView(wv);
                        }
                    });
                }
            }
        }
    }

    /**
     * The update runs on the UI thread, so it is safe to call from the JS bridge. A return of true
     * only means the update was scheduled in an Activity. An empty list hides the right group. One
     * item shows its icon URL, its icon resource or only its text, and locks the icon against
     * style changes. Several items show the "more" icon and unlock it.
     */
    public boolean onUpdateMenu(@NonNull final List<WebMenuAdapter.WebMenuItem> items) {
        boolean invoke;
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    menuItems.clear();
                    menuItems.addAll(items);
                    menuAdapter.notifyDataSetChanged();
                    toolBarVh.vgRight.setVisibility(items.size() == 0 ? GONE : VISIBLE);
                    if (menuItems.size() == 1) {
                        WebMenuAdapter.WebMenuItem item = menuItems.get(0);
                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            toolBarVh.ibRight.setVisibility(VISIBLE);
                            Glide.with(getContext()).load(StringUtil.nullToEmpty(item.iconUrl))
                                    .placeholder(R.drawable.icon_common_more_dark)
                                    .thumbnail(0.1f)
                                    .into(toolBarVh.ibRight);
                        } else if (item.iconResourceId != -1) {
                            toolBarVh.ibRight.setVisibility(VISIBLE);
                            toolBarVh.ibRight.setImageResource(item.iconResourceId);
                        } else {
                            toolBarVh.ibRight.setVisibility(GONE);
                        }
                        toolBarVh.tvRight.setText(StringUtil.nullToEmpty(item.text));
                        toolBarVh.vgRight.setTag("LOCK");
                    } else {
                        toolBarVh.ibRight.setVisibility(VISIBLE);
                        Glide.with(getContext()).load(R.drawable.icon_common_more_dark)
                                .placeholder(R.drawable.icon_common_more_dark)
                                .thumbnail(0.1f)
                                .into(toolBarVh.ibRight);
                        toolBarVh.tvRight.setText("");
                        toolBarVh.vgRight.setTag(null);
                    }
                }
            });
            invoke = true;
        } else {
            invoke = false;
        }
        return invoke;
    }

    /**
     * An empty chatUrl falls back to the built-in chat address.
     */
    public void onStartChat(String chatUrl) {
        if (TextUtils.isEmpty(chatUrl)) {
            chatUrl = "http://chat.example/im_client?web_plugin_id=YOUR_WEB_PLUGIN_ID&api_version=3";
        }
        BaseWebViewManager.enter(getContext(), chatUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                if (jsInterface.getRegApis().contains("cxyClickTitleText")) {
                    jsInterface.callH5(wv, "cxyClickTitleText");
                }
                break;
            case R.id.ll_toolbar_left:
                onClickBack();
                break;
            case R.id.ll_toolbar_right:
                // One item calls its callback directly without a popup. More than one opens the
                // list. Zero does nothing, and the group is hidden in that case anyway.
                if (menuItems.size() == 1) {
                    jsInterface.callH5(wv, menuItems.get(0).callbackMethodName);
                } else if (menuItems.size() > 1) {
                    menuAdapter.notifyDataSetChanged();
                    toolBarVh.lpwMenu.show();
                }
                break;
        }
    }

    public void setBackEventWaiting(boolean backEventWaiting) {
        isBackEventWaiting = backEventWaiting;
    }

    /**
     * If the page registered cxyClickBack, it gets the first say and the flag blocks repeat
     * presses until it answers through onH5RespClickToolbarLeft. Otherwise history back or close
     * happens at once.
     */
    public void onClickBack() {
        if (isBackEventWaiting) {
            return;
        }
        if (jsInterface.getRegApis().contains("cxyClickBack")) {
            jsInterface.callH5(wv, "cxyClickBack");
            setBackEventWaiting(true);
        } else {
            handleGoBack();
        }
    }

    /**
     * After navigation this returns the WebView's current URL, which can differ from the start
     * URL; getUrl4Log always returns the URL given to start().
     */
    public String getUrl() {
        if (wv != null) {
            return wv.getUrl();
        } else {
            return url;
        }
    }

    public String getUrl4Log() {
        return url;
    }

    public void handleGoBack() {
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            closeCxWebView();
        }
    }

    /**
     * The listener can veto closing by returning true from onFinish.
     */
    public void closeCxWebView() {
        boolean filterFinish = lifecycleListener != null && lifecycleListener.onFinish();
        if (filterFinish) return;
        BaseWebViewManager.finish(getContext());
    }

    /**
     * UMShareAPI always sees the result first, then the JS interface's picture helper, which stops
     * everything if it handles the result. Requests 100, 103, 111, 133 and 135 are then matched:
     * QR scan, login, login started elsewhere, picker and video capture. After that chain, every
     * result that gets that far is checked for resultCode 1014 and a pay_result extra, and is
     * passed to PayBiz4H5.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
        if (jsInterface.getPicsHelper() != null && jsInterface.getPicsHelper().onActivityResult(requestCode,
                resultCode, data)) {
            // Return if handled by JsInterface.
            return;
        } else if (requestCode == 100) {
            String result = null;
            if (data != null && data.getExtras() != null) {
                result = data.getExtras().getString("result");
            }
            jsInterface.onScanQrCodeRst(qrCodeParams, result); // 1个参数为扫码完成
        } else if (requestCode == 103) {//1个参数为是否登录成功，2个参数为是否切换用户
            // Result code 1002 means the login succeeded. The isChangedUser extra tells the page
            // whether a different account signed in.
            boolean isLoginSuccess = resultCode == 1002;
            boolean isChangedUser = false;
            if (data != null) {
                isChangedUser = data.getBooleanExtra("isChangedUser", false);
            }
            jsInterface.onLoginRst(isLoginSuccess, isChangedUser);
        } else if (requestCode == 111) {
            boolean isLoginSuccess = resultCode == 1002;
            // When the account was switched, the host Activity finishes with result 1014 and
            // isLoginTipConsumed set, so the caller does not show the switch tip again.
            if (isLoginSuccess && data != null && data.getBooleanExtra("isChangedUser", false)) {
                ToastUtil.toastFree(R.string.common_account_changed_tip);
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (activity != null && !activity.isFinishing()) {
                        data.putExtra("isLoginTipConsumed", true);
                        activity.setResult(1014, data);
                        BaseWebViewManager.finish(activity);
                    }
                }
            }
        } else if (requestCode == 133) {
            try {
                if (mFilePathCallback != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        List<Uri> uris = Matisse.obtainResult(data);
                        // The legacy callback takes one Uri, the first selection or null, while
                        // the newer one takes every selected Uri as an array.
                        if (isOldFileCallback) {
                            if (uris != null && uris.size() > 0) {
                                mFilePathCallback.onReceiveValue(uris.get(0));
                            } else {
                                mFilePathCallback.onReceiveValue(null);
                            }
                        } else {
                            Uri[] resultArr = new Uri[uris.size()];
                            uris.toArray(resultArr);
                            Matisse.obtainPathResult(data);
                            mFilePathCallback.onReceiveValue(resultArr);
                        }
                        mFilePathCallback = null;
                    } else {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 135) {//录制小视频 回调
            // Both early returns in this branch leave the whole method, so the 1014, pay_result
            // and PayBiz4H5 steps below do not run for this request.
            if (mFilePathCallback == null) {
                return;
            }

            Uri result = null;
            if (null != data && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (null == result) {
                LogUtils.d("-->", "onActivityResult is null ");
                LogUtils.d("-->", "onActivityResult data is null?  " + (null == data));
                LogUtils.d("-->", "onActivityResult resultCode=  " + resultCode);
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
                return;
            }
            LogUtils.d("-->", "onActivityResult path=" + result.getPath());
            if (!isOldFileCallback) {
                if (resultCode == Activity.RESULT_OK) {
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                    mFilePathCallback = null;
                } else {
                    mFilePathCallback.onReceiveValue(new Uri[0]);
                    mFilePathCallback = null;
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    mFilePathCallback.onReceiveValue(result);
                    mFilePathCallback = null;
                } else {
                    mFilePathCallback.onReceiveValue(Uri.EMPTY);
                    mFilePathCallback = null;
                }
            }
        }

        // Any child Activity that returns 1014 makes this host finish with the same code and data,
        // marked as consumed, passing the result up the stack.
        if (resultCode == 1014) {
            if (!(getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) getContext();
            if (activity != null && !activity.isFinishing() && data != null) {
                data.putExtra("isLoginTipConsumed", true);
                activity.setResult(resultCode, data);
                BaseWebViewManager.finish(activity);
            }
        }

        // A non-empty pay_result extra on any result is forwarded to the page through
        // onUnionPayRst.
        if (null != data && null != data.getExtras() && !TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
            String rst = data.getExtras().getString("pay_result");
            jsInterface.onUnionPayRst(rst);
        }
        if (jsInterface.getPayBiz4H5() != null) {
            jsInterface.getPayBiz4H5().onActivityResult(requestCode, resultCode);
        }
    }

    public void dismissDialog() {
        if (null != dialogs) {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * The WebView is destroyed before the dialogs are dismissed. Since wv keeps its reference,
     * later calls must not load into it.
     */
    public void finish() {
        if (wv != null) {
            wv.removeAllViews();
            wv.destroy();
        }
        dismissDialog();
    }

    public void onDestory() {
    }

    /**
     * The page's answer to cxyClickBack. The waiting flag is cleared either way. If the page did
     * not consume the press, the native back runs on the UI thread, going back in history or
     * closing.
     */
    public void onH5RespClickToolbarLeft(boolean isConsume) {
        setBackEventWaiting(false);
        if (isConsume || !(getContext() instanceof Activity)) {
            return;
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleGoBack();
            }
        });
    }

    public void setTitle(String title) {
        if (toolBarVh == null || toolBarVh.tvTitle == null) {
            return;
        }
        toolBarVh.tvTitle.setText(title);
    }

    public void setToolbarLeftTxt(String txt) {
        if (toolBarVh == null || toolBarVh.tvLeft == null) {
            return;
        }
        toolBarVh.tvLeft.setText(txt);
    }

    /**
     * Launches the scanner with request code 100 and keeps the parameters for the result. Without
     * an Activity context, the page is told at once with a null result.
     */
    public void startScanQRCode(Map qrCodeParams) {
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            this.qrCodeParams = qrCodeParams;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    activity.startActivityForResult(intent, 100);
                }
            });
        } else {
            jsInterface.onScanQrCodeRst(qrCodeParams, null);
        }
    }

    /**
     * Request code 128 matches no branch in onActivityResult's chain, so only the picture helper
     * and the shared steps after the chain see its result.
     */
    public void startGetPicture(@NonNull Intent intent) {
        Activity activity = (Activity) getContext();
        intent.setClass(activity, GetPicActivity.class);
        activity.startActivityForResult(intent, 128);
    }

    /**
     * Request code 103 sends the login result to the page through onLoginRst.
     */
    public void startLogin() {
        BaseWebViewManager.startActivity(this, new Intent(getContext(), LoginActivity.class), 103);
    }

    /**
     * Events are posted to a Handler created in init, on the thread that built the view, so
     * jsInterface and the WebView are only touched on that thread.
     */
    public void onReceivedEvent(MyEvent myEvent) {
        if (eventBusHandler != null) {
            Message msg = eventBusHandler.obtainMessage();
            msg.obj = myEvent;
            eventBusHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the view through a WeakReference so queued messages do not keep a discarded view
     * alive. A network change goes to cxyNetworkChange with the current networkType. Any other
     * event is matched against registered APIs with the cxyBroadcast_ prefix, ignoring case. For
     * example, event id "loginsuc" matches cxyBroadcast_LoginSuc, and only the first match is
     * called.
     */
    static class EventBusHandler extends Handler {
        WeakReference<CxWebView> cxWebviewW;

        public EventBusHandler(CxWebView cxWebView) {
            cxWebviewW = new WeakReference<>(cxWebView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CxWebView cxWebView = cxWebviewW.get();
            if (cxWebView == null) {
                return;
            }
            MyEvent myEvent = msg.obj == null ? new MyEvent() : (MyEvent) msg.obj;
            if ("App_NetworkChanged".equals(myEvent.getEventId())) {
                if (cxWebView.jsInterface != null && cxWebView.jsInterface.getRegApis().contains("cxyNetworkChange")) {
                    String netType = NetWorkUtils.curConnectedType.toString();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("networkType", netType);
                    cxWebView.jsInterface.callH5(cxWebView.wv, "cxyNetworkChange", data);
                }
                return;
            }
            if (cxWebView.jsInterface == null) {
                return;
            }
            List<String> regApis = cxWebView.jsInterface.getRegApis();

            if (regApis == null || regApis.size() <= 0) {
                return;
            }

            for (String regApi : regApis) {
                // H5比如传出：cxyBroadcast_SelectCarSuc
                if (!regApi.startsWith("cxyBroadcast_")) {
                    continue;
                }
                String temp = regApi.replace("cxyBroadcast_", "");
                if (temp.equalsIgnoreCase(myEvent.getEventId())) {
                    cxWebView.jsInterface.callH5(cxWebView.wv, regApi, myEvent.getData());
                    break;
                }
            }
        }
    }

    public StringBuilder getLastUrl() {
        return lastUrl;
    }

    /**
     * Holds the toolbar views found in init. lpwMenu is anchored to ibRight and created in
     * initMenu.
     */
    private class ToolBarVh {
        private ViewGroup vgRoot;
        private ViewGroup vgLeft;
        private ImageButton ibLeft;
        private TextView tvLeft;
        private TextView tvRight;
        private TextView tvTitle;
        private ViewGroup vgRight;
        private ImageButton ibRight;
        private ListPopupWindow lpwMenu;
    }

    /**
     * A partial or full view configuration. To setPageConfig, a null enum field means "keep
     * current", and a colour of -2 means "not set".
     */
    public static class PageConfig implements Serializable {
        public ToolbarStatus toolBarStatus;
        public SwipeRefresh swipeRefresh;
        public CtrlLoadingByJs ctrlLoadingByJs;
        public String eventId;
        @ColorInt
        public int toolbarBgColor = -2;
        @ColorInt
        public int statusBarBgColor = -2;

        public enum SwipeRefresh {
            ENABLE, DISABLE
        }

        public enum CtrlLoadingByJs {
            TRUE, FALSE
        }

        public enum ToolbarStatus {
            SHOW, HIDE;
        }
    }

    /**
     * swipeRefresh is left null, so swipe refresh starts disabled until a config enables it.
     */
    private PageConfig genDefaultConfig() {
        PageConfig pageConfig = new PageConfig();
        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
        pageConfig.ctrlLoadingByJs = PageConfig.CtrlLoadingByJs.FALSE;
        return pageConfig;
    }

    /**
     * Highest progress shown per URL. The map only grows, one entry per URL, until clearProgress
     * sets an entry back to zero.
     */
    private HashMap<String, Integer> urlProgress = new HashMap<>();


    private void setUrlProgress(String url, int progress) {
        urlProgress.put(url, progress);
    }

    private int getUrlProgress(String url) {
        return urlProgress.get(url);
    }

    /**
     * A URL is updated only if it is new or its progress went up. For example, with 80 stored, a
     * later 60 from the same URL is ignored, but after clearProgress sets 0, a 10 is shown.
     */
    private boolean needUpdateProgress(String url, int progress) {
        return (!urlProgress.containsKey(url)) || (getUrlProgress(url) < progress);
    }

    /**
     * Shows the bar again when cloasePbLoading hid it earlier, for example after moving to a new
     * page or reloading.
     */
    private void setHorizontalProgress(String url, int progress) {
        if (needUpdateProgress(url, progress)) {
            // URL对应的进度条页面没有显示时(即切换其他页面之后)进行显示
            if (pbLoading.getVisibility() != View.VISIBLE) {
                pbLoading.setVisibility(View.VISIBLE);
            }
            setUrlProgress(url, progress);
            pbLoading.setProgress(progress);
        }
    }

    private void clearProgress(String url) {
        setUrlProgress(url, 0);
    }
}
