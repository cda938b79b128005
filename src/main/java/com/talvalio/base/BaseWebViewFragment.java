/*
 * Hosts a WebView that shows an H5 page and links it to native app features. The page sends JSON
 * commands through the object named myjavascript, or through a prompt() shim on API levels below
 * 17. CarJavaScript hands each command to mCarJavaScriptCallback, which picks a handler by command
 * name (payment, login, sharing, pictures, IM, title bar, scanning). The handlers reply to the
 * page through WebviewManager. After every page load the fragment asks the page whether certain
 * cxy* functions exist, and mFunctionNoExistedCallback applies native defaults when they do not.
 * Activities started for pay, login, camera, file choice and scanning report back in
 * onActivityResult, matched by request code and using state saved before launch.
 */
package com.talvalio.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bumptech.glide.Glide;
import com.drarinor.applib.manager.DialogManager;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.applib.widget.swipeOut.SwipeLayoutHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.JumpWebOrActivityManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.common.task.CheckTokenTimeOutTask;
import com.talvalio.common.task.LoadMessageCategoryTask;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.HtmlSwapCommand;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.H5PayUtil;
import com.talvalio.pay.PayManager;
import com.talvalio.pay.QueryWeiXinOrderStatusTask;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.ui.adapter.WebViewTitleListPopWindowAdapter;
import com.talvalio.ui.listener.ShakeListener;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.MyImageCatchUtil;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import com.talvalio.util.protocol.ProtocolUtil;
import com.talvalio.ui.webview.common.JsApiConstants;

/**
 * Instances come from newInstance or Builder, which put the start URL and flags into the arguments
 * that onCreate reads. The view, WebView clients and bridge are set up once per instance, even if
 * the view is created again later.
 */
public class BaseWebViewFragment extends Fragment {
    /**
     * Argument keys read in onCreate. ARGUMENT_CAR_ID and ARGUMENT_CAR_NUMBER are also used as
     * keys when the getSymbol command map is filled in before it goes to WebviewManager.
     */
    public static final String ARGUMENT_KEY_URL = "url";
    public static final String ARGUMENT_CAR_ID = "carId";
    public static final String ARGUMENT_CAR_NUMBER = "carNumber";
    public static final String ARGUMENT_KEY_IS_FROM_PUSH = "isFromPush";
    public static final String ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER = "isNeedHideTitleLayoutAfterEnter";
    public static final String ARGUMENT_KEY_NEED_SWIPE = "needSwipe";
    private static final String TAG = "BaseWebViewFragment";
    /**
     * Same name the bridge uses on the page: addJavascriptInterface registers "myjavascript", and
     * injectMyJavaScript defines window.myjavascript on older API levels.
     */
    private static final String JAVA_SCRIPT_NATIVE_NAME = "myjavascript";
    /**
     * Bundle key for curJsMap4Photo, so a picture command can still be answered after the fragment
     * is saved and restored while the camera or gallery is open.
     */
    private static final String INTENT_KEY_CUR_JS_MAP_4_PHOTO = "cur_Js_Map_4_Photo";
    /**
     * Milliseconds onClickBack waits for the page to answer the cxyClickBack probe before it runs
     * handleGoBack natively.
     */
    private static final int BACK_EVENT_MAX_HANDLE_TIME = 1000;
    /**
     * Set in onCreate. Popup, shake and probe callbacks use it to reach the fragment and check
     * that its activity is still alive before touching views.
     */
    private WeakReference<BaseWebViewFragment> mFragmentReference = null;
    private String mUrl = "";
    private String mCarId = "";
    private String mCarNumber = "";
    public WebView browser;
    private ProgressDialog compressImagePD = null;
    private String mCameraFilePath = null;
    private String mCameraPhotoPath;
    private String cscUrl;
    private String enhanceJs;
    private Activity mContext = null;
    private TextView tv_title;
    private TextView tvBack;
    private TextView tvTitleRight;
    private View viewLoading, viewEmpty, viewTop;
    private ImageButton ibBack;
    /**
     * Set true when showErrorPage inserts the error overlay, and false again when the user taps
     * the overlay to retry.
     */
    private boolean LoadErr = false;
    /**
     * Set by shouldOverrideUrlLoading whenever the URL contains "eventOrderDetail". While true,
     * handleGoBack opens the order list instead of going back in WebView history.
     */
    private boolean isGotoOrderDetail = false;
    /**
     * True when the current URL contains "banAppBack". checkIfH5WantToBanAppBack then hides
     * ibBack.
     */
    private boolean isH5WantToBanBack = false;
    private boolean isFromPush = false;
    /**
     * onCreate sets this to true when the arguments have no needSwipe key at all, so the first
     * newInstance overload gets swipe on by default.
     */
    private boolean needSwipe = false;
    private boolean isNeedHideTitleLayoutAfterEnter = false;
    private View backLayout;
    private View titleLayout;
    private ImageButton ibTitleRight;
    /**
     * Prefix of the start URL from WebviewManager.getPreUrl. onPageStarted compares each new
     * page's prefix with it to decide shouldFinish.
     */
    private String initUrl = "";
    /**
     * True while the loading page has the same prefix as initUrl. handleGoBack then closes the
     * screen instead of calling goBack, so returning to the entry page ends the flow.
     */
    private boolean shouldFinish = false;
    /**
     * While true, showLoadingView and hideLoadingView do nothing. It turns false only when the
     * page lacks cxyControlLoading.
     */
    private boolean isControllLoadingPage = true;
    //用于支付回调，填入appData数据
    private Map<String, Object> mPayMap = new HashMap<>();
    /**
     * Copy of the last login command. It is answered later through WebviewManager.handerLogin,
     * either after the token check or when the login screen returns with request code 103.
     */
    private Map<String, Object> mLoginMap = new HashMap<>();
    private List<WebviewManager.TitleUrl> mListTitle = new ArrayList<>();
    private WebViewTitleListPopWindowAdapter mWebViewTitleListPopWindowAdapter = null;
    private List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> mWebviewTitleListPopWindowItems = null;
    private ListPopupWindow mListPopupWindow = null;
    /**
     * Created on the thread that builds the fragment. onClickBack and the shake listener post
     * delayed tasks on it.
     */
    private Handler mHandler = new Handler();
    private Gson gson = AppUtils.genGson();
    /**
     * Cleared when request 111 returns. Nothing in this class adds to it.
     */
    private List<String> loginTriggerCommands = new ArrayList<>();
    /**
     * Turned false when the page defines cxyCustomizeTitleText. From then on onReceivedTitle stops
     * copying the document title into tv_title, so the page keeps the title it set.
     */
    private boolean isTitleCanChangeByClient = true;
    /**
     * True from the moment cxyClickBack is sent until the page answers the probe or the timeout
     * fires. It also blocks repeated back taps in that window.
     */
    private boolean isBackEventWaiting = false;
    /**
     * Passed with eventUUID to AppStatistics on each navigation and on resume.
     */
    private StringBuilder lastUrl = new StringBuilder();
    /**
     * One random id per fragment instance, linking URL, resume and pause statistics events for
     * this screen.
     */
    private String eventUUID = UUID.randomUUID().toString();
    /**
     * The H5 payment in progress. onActivityResult forwards results to it and reads its order id,
     * and onResume uses it to query a pending WXPAY order.
     */
    private H5PayUtil payBiz4H5;
    private OnGoBackEventFinishCallback onGoBackEventFinishCallback;
    private WebViewLifecycleListener lifecycleListener;
    /**
     * A tap on the title calls the page's cxyClickTitleText. For the right button, one item calls
     * that item's callback directly, more than one opens the popup list, and an empty list does
     * nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    onClickBack();
                    break;
                case R.id.tv_title:
                    WebviewManager.callH5Method(browser, "cxyClickTitleText");
                    break;
                case R.id.ib_titleRight:
                    if (mWebviewTitleListPopWindowItems.size() == 1) {
                        WebviewManager.callH5Method(browser, mWebviewTitleListPopWindowItems.get(0).callbackMethodName);
                    } else if (mWebviewTitleListPopWindowItems.size() > 1) {
                        mWebViewTitleListPopWindowAdapter.notifyDataSetChanged();
                        mListPopupWindow.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be set before onViewCreated for the listener's onViewCreated hook to fire, since that
     * hook runs only during the first view setup. Returns this for chaining.
     */
    public BaseWebViewFragment setWebViewLifecycleListener(WebViewLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
        return this;
    }

    /**
     * Writes no needSwipe key, so onCreate falls back to swipe enabled.
     */
    public static BaseWebViewFragment newInstance(String url, boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_KEY_URL, url);
        bundle.putBoolean(ARGUMENT_KEY_IS_FROM_PUSH, isFromPush);
        bundle.putBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER, isNeedHideTitleLayoutAfterEnter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes the needSwipe key, so the value given here is used as is, including false.
     */
    public static BaseWebViewFragment newInstance(String url, boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter, boolean needSwipe) {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_KEY_URL, url);
        bundle.putBoolean(ARGUMENT_KEY_IS_FROM_PUSH, isFromPush);
        bundle.putBoolean(ARGUMENT_KEY_NEED_SWIPE, needSwipe);
        bundle.putBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER, isNeedHideTitleLayoutAfterEnter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Car id and number are kept only to be added to getSymbol command replies.
     */
    public static BaseWebViewFragment newInstance(String mCarId, String mCarNumber, String url, boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_CAR_ID, mCarId);
        bundle.putString(ARGUMENT_CAR_NUMBER, mCarNumber);
        bundle.putString(ARGUMENT_KEY_URL, url);
        bundle.putBoolean(ARGUMENT_KEY_IS_FROM_PUSH, isFromPush);
        bundle.putBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER, isNeedHideTitleLayoutAfterEnter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requires the arguments from newInstance, since getArguments() is used without a null check.
     * Missing boolean keys read as false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mUrl = bundle.getString(ARGUMENT_KEY_URL);
        mCarId = bundle.getString(ARGUMENT_CAR_ID);
        mCarNumber = bundle.getString(ARGUMENT_CAR_NUMBER);
        isFromPush = bundle.getBoolean(ARGUMENT_KEY_IS_FROM_PUSH);
        if(bundle.containsKey(ARGUMENT_KEY_NEED_SWIPE)){
            needSwipe = bundle.getBoolean(ARGUMENT_KEY_NEED_SWIPE);
        }else{
            needSwipe = true;
        }
        isNeedHideTitleLayoutAfterEnter = bundle.getBoolean(ARGUMENT_KEY_IS_NEED_HIDE_TITLE_LAYOUT_AFTER_ENTER);
        mContext = getActivity();
        mFragmentReference = new WeakReference<>(this);
        // The enhance script loads asynchronously. onPageFinished only injects it once enhanceJs
        // is non-empty, so a page that finishes before the setting arrives runs without it.
        AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("enhanceJs", new AppBaseSettingManager.AppBaseSettingGotCallback() {
            @Override
            public void onAppBaseSettingGot(@Nullable AppBaseSetting setting) {
                if (setting != null) {
                    enhanceJs = setting.getModelValue();
                }
            }
        });
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and returned again when the view is recreated, so the WebView
        // and its loaded page survive. It is first removed from any old parent, because a View
        // attached to one parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_webview, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private boolean isFirstEnterOnViewCreated = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Setup and the first loadUrl run only once. On later calls the kept rootView already
        // holds a set-up WebView, and running them again would reload the page and stack up
        // listeners.
        if (isFirstEnterOnViewCreated) {
            isFirstEnterOnViewCreated = false;
            findView(view);
            initData();
            // Must come after findView, because it changes the visibility of ibBack.
            checkIfH5WantToBanAppBack(mUrl);
            // Clients, settings and the bridge are installed before loadUrl, so the first page can
            // already reach myjavascript and its callbacks are handled.
            initWebview();
            initHtml5Interface();
            WebviewManager.loadUrl(mUrl, browser);
            if (lifecycleListener != null) {
                lifecycleListener.onViewCreated(view, savedInstanceState);
            }
        }
        // Unlike the block above, this runs on every view creation, so the swipe helper is
        // attached again to the current activity.
        initSwipLayout(getActivity());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(rootView != null){
            // Posted so the swipe layer is replaced after the view hierarchy is attached and laid
            // out, not while the activity is still being created.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayoutRelaceLayer(getActivity());
                }
            });
        }
    }

    /**
     * 延迟执行
     */
    public void postDelay(Runnable runnable, long time) {
        if (browser != null) {
            browser.postDelayed(runnable, time);
        }
    }

    /**
     * The layout must contain every id looked up here, because later code uses these views without
     * null checks.
     */
    private void findView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvTitleRight = (TextView) view.findViewById(R.id.tv_titleRight);
        backLayout = view.findViewById(R.id.layout_back);
        viewLoading = view.findViewById(R.id.view_loading);
        viewEmpty = view.findViewById(R.id.view_empty);
        titleLayout = view.findViewById(R.id.layout_title);
        ibTitleRight = (ImageButton) view.findViewById(R.id.ib_titleRight);
        ibTitleRight.setVisibility(View.GONE);
        ibBack = (ImageButton) view.findViewById(R.id.ib_back);
        ll_web = (LinearLayout) view.findViewById(R.id.common_web);
        if (browser == null) {//未通过setBrowser传入时使用布局中的WebView
            browser = (WebView) view.findViewById(R.id.wb_body);
        }
    }

    public void setBrowser(WebView browser) {
        this.browser = browser;
    }

    /**
     * Clears navigation state and fixes the start URL before anything is loaded. An empty result
     * from WebviewManager.replaceUrl becomes about:blank. The popup adapter holds the same
     * mWebviewTitleListPopWindowItems list that later handlers clear and refill, so calling
     * notifyDataSetChanged is enough to refresh the popup.
     */
    private void initData() {
        initUrl = "";
        shouldFinish = false;
        tv_title.setText("");
        handleTitleLayoutOrNot(!isNeedHideTitleLayoutAfterEnter);
        mUrl = WebviewManager.replaceUrl(mUrl);
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "about:blank";
        }
        initUrl = WebviewManager.getPreUrl(mUrl);
        mListPopupWindow = new ListPopupWindow(mContext);
        mWebviewTitleListPopWindowItems = new ArrayList<>();
        mWebViewTitleListPopWindowAdapter = new WebViewTitleListPopWindowAdapter(this, mWebviewTitleListPopWindowItems, mListPopupWindow);
        mListPopupWindow.setAdapter(mWebViewTitleListPopWindowAdapter);
        mListPopupWindow.setAnchorView(ibTitleRight);
        mListPopupWindow.setBackgroundDrawable(MainApplication.getDrawableById(R.drawable.bg_shape_activity_common_webview_title_list_pop_window));
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup may outlive the fragment or its activity. A click after either is gone
                // is ignored.
                if (mFragmentReference == null || mFragmentReference.get() == null) {
                    return;
                }
                Activity activity = mFragmentReference.get().getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                mFragmentReference.get().clickListPopWindowItem(position);
            }
        });

        tv_title.setOnClickListener(mOnClickListener);
        backLayout.setOnClickListener(mOnClickListener);
        ibTitleRight.setOnClickListener(mOnClickListener);
    }

    /**
     * Three callback names are handled natively: defaultClose finishes the screen, defaultFresh
     * reloads and defaultShare shares the current title and URL. Any other non-empty name is
     * called on the page. The popup is dismissed afterwards unless the activity is already
     * finishing.
     */
    private void clickListPopWindowItem(int position) {
        if (mContext.isFinishing()) {
            return;
        }
        String callbackMethodName = mWebviewTitleListPopWindowItems.get(position)
                .callbackMethodName;
        if ("defaultClose".equals(callbackMethodName)) {
            BaseWebViewManager.finish(mContext);
        } else if ("defaultFresh".equals(callbackMethodName)) {
            if (browser != null) {
                browser.reload();
            }
        } else if ("defaultShare".equals(callbackMethodName)) {
            if (browser != null) {
                String mTitle = browser.getTitle();
                // This local shadows the field, so the page currently shown is shared, not the
                // start URL.
                String mUrl = browser.getUrl();
                new ShareHelper(mContext).setDesc(mTitle)
                        .setWebUrl(mUrl)
                        .setCallback(new ShareManager.ShareCallback() {
                            @Override
                            public void callback(int shareState, String msg, SHARE_MEDIA share_media) {
                                ToastUtil.toastFree(msg);
                            }
                        }).share();
            }
        } else if (!TextUtils.isEmpty(callbackMethodName)) {
            WebviewManager.callH5Method(browser, callbackMethodName);
        }
        mListPopupWindow.dismiss();
    }

    /**
     * 判断h5是否要禁止手机后退键
     */
    private void checkIfH5WantToBanAppBack(String url) {
        // Plain substring test. For example, a URL ending in "?banAppBack=1" hides the back arrow,
        // and the next URL without it shows it again.
        isH5WantToBanBack = url.contains("banAppBack");
        if (isH5WantToBanBack) {
            ibBack.setVisibility(View.GONE);
        } else {
            ibBack.setVisibility(View.VISIBLE);
        }
    }

    private CarJavaScript mCarJavaScript = null;

    /**
     * On API 17 and up the CarJavaScript object is exposed directly as myjavascript. From 11 to 16
     * only the searchBoxJavaBridge_ interface is removed, and the page reaches native code through
     * the prompt shim from injectMyJavaScript, which onJsPrompt decodes. Below 11 neither step
     * runs.
     */
    private void initHtml5Interface() {
        // 允许在WebView中使用JavaScript(必要)
        browser.getSettings().setJavaScriptEnabled(true);
        mCarJavaScript = new CarJavaScript(mContext, mCarJavaScriptCallback, mFunctionNoExistedCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            browser.addJavascriptInterface(mCarJavaScript, "myjavascript");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            browser.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * 从IM中获取红包参数
     */
    private void getRedPacket4IM(Map<String, Object> map) {
        Map<String, String> data = EaseChatUtil.getRedPacketParam();
        int code = 0;
        String message = "";
        if (data.size() == 0) {
            code = 1;
            message = getActivity().getString(R.string.param_err);
        }
        WebviewManager.commonH5Respond(map, code, message, data, browser);
    }

    /**
     * 向IM发送红包
     */
    private void sendRedPacket4IM(Map<String, Object> map) {
        Map<String, Object> objectMap = new HashMap<>();
        int code = 0;
        String message = "";
        try {
            objectMap = (Map<String, Object>) map.get("data");
            code = 1;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        if (code != 0) {
            EaseChatUtil.sendPayRedPacket(objectMap);
        } else {
            message = getString(R.string.param_err);
        }
        WebviewManager.commonH5Respond(map, code != 0 ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null, browser);
    }

    /**
     * 向IM发送违章分享
     */
    private void sendShareViolation4IM(Map<String, Object> map) {
        Map<String, Object> objectMap = new HashMap<>();
        int code = 0;
        String message = "";
        try {
            objectMap = (Map<String, Object>) map.get("data");
            code = 1;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        if (code != 0) {
            EaseChatUtil.sendShareViolations(objectMap);
        } else {
            message = getString(R.string.param_err);
        }
        WebviewManager.commonH5Respond(map, code != 0 ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null, browser);
    }

    /**
     * h5调用
     * openIM
     */
    private void opemIM(final Map<String, Object> map) {
        final Object dataObject = map.get("data");
        int code = 0;
        String message = "";
        if (startIM || AppUtils.isFastClickWith800Ms()) {
            return;
        }
        try {
            Map<String, Object> shopMap = (Map<String, Object>) dataObject;
            String userId = StringUtil.nullToEmpty(shopMap.get("userId"));
            String topicStr = StringUtil.nullToEmpty(shopMap.get("topic"));
            String iMExtendParams = StringUtil.nullToEmpty(shopMap.get("iMExtendParams"));
            final EaseShop mShop = new EaseShop();
            mShop.setShopId(userId);
            mShop.setTopic(EaseChatUtil.ChatTopic.parse(topicStr));
            mShop.setIMExtendParams(iMExtendParams);
            browser.post(new Runnable() {
                @Override
                public void run() {
                    // startIM stays true from here until success or fail runs. This is what makes
                    // repeated openIM commands return early.
                    final CxyProgressDialog pd = ProgressDialogManager.show(BaseWebViewFragment.this.getActivity(), getString(R.string.fetch_ease_user_info), true);
                    EaseChatUtil.StartImCallback callback = new EaseChatUtil.StartImCallback() {
                        @Override
                        public void success() {
                            pd.dismiss();
                            startIM = false;
                        }

                        @Override
                        public void fail(final String msg) {
                            // On failure the dialog is closed and the toast shown after a 10 ms
                            // post, not inline in the callback.
                            browser.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    ToastUtil.toastFree(msg);
                                    startIM = false;
                                }
                            }, 10);
                        }
                    };
                    startIM = true;
                    EaseChatUtil easeChatUtil = new EaseChatUtil();
                    easeChatUtil.startChatAfterLogin(BaseWebViewFragment.this.getActivity(), mShop, false, callback, 129);
                }
            });
            // Marks only that parsing worked and the start was posted. A later chat failure is
            // reported by toast, not to the page.
            code = 1;
        } catch (Exception e) {
            LogUtils.e("", e);
            startIM = false;
        }
        WebviewManager.commonH5Respond(map, code == 0 ? JsApiConstants.RESP_STATUS_ERROR : JsApiConstants.RESP_STATUS_SUCCESS, code == 0 ? getString(R.string.param_err) : "", null, browser);
    }

    /**
     * 二次确认红包
     */
    private void sendConfirmRedPacket(Map<String, Object> map) {
        Map<String, Object> objectMap = new HashMap<>();
        int code = 0;
        String message = "";
        try {
            objectMap = (Map<String, Object>) map.get("data");
            code = 1;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        if (code != 0) {
            EaseChatUtil.sendConfirmRedPacket(objectMap);
        } else {
            message = getString(R.string.param_err);
        }
        WebviewManager.commonH5Respond(map, code != 0 ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null, browser);
    }

    /**
     * h5调用
     * getIMExtendParams
     */
    private void getIMExtendParams(Map<String, Object> map) {
        int code = 0;
        Map result = null;
        String message = "";

        String iMExtendParams = StringUtil.nullToEmpty(mContext.getIntent().getStringExtra("imExtendParams"));
        if (TextUtils.isEmpty(iMExtendParams)) {
            message = "附加参数未找到";
            code = 1;
        } else {
            result = gson.fromJson(iMExtendParams, Map.class);
        }
        WebviewManager.commonH5Respond(map, code, message, result, browser);
    }

    /**
     * Only data.status equal to "close" has an effect: it shows the WebView and hides the loading
     * view. Any other status, or no data, is ignored and nothing is sent back to the page.
     */
    private void controlLoading(Map<String, Object> map) {
        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
        if (dataMap != null && "close".equals(dataMap.get("status"))) {
            browser.post(new Runnable() {
                @Override
                public void run() {
                    showWebViewPage();
                }
            });
        }
    }

    /**
     * 淘宝商品详情页请求，只记录日志，不做跳转
     */
    private void openALIBCGoodsDtl(Map<String, Object> map) {
        LogUtils.dump("openALIBCGoodsDtl","" + map.toString());
        Object object = map.get("data");
        try {
            String dtl = StringUtil.nullToEmpty(((Map<String, String>) object).get("itemId"));
            TextUtils.isEmpty(dtl);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    /**
     * 拍照/相册获取图片
     */

    private Map<String, Object> curJsMap4Photo;

    /**
     * Posted to the UI thread because the dispatcher can be called off it. The dispatcher stores
     * the command in curJsMap4Photo first, so that the request 1 result in onActivityResult can
     * answer it.
     */
    private void getPicture(Map<String, Object> jsMap4Photo) {
        browser.post(new Runnable() {
            @Override
            public void run() {
                WebviewManager.getPicture(mFragmentReference.get(), jsMap4Photo);
            }
        });
    }

    /**
     * Runs on the UI thread. code starts at -1, meaning no reply yet. When the data map has
     * entries, sharing starts and the reply comes later from the share callback. An empty or
     * missing data map, or any exception, sets code 1 and replies at once with a parameter error.
     */
    public void shareInActivityThread(final Map dataObject) {
        browser.post(new Runnable() {
            @Override
            public void run() {
                //解析
                if (dataObject != null) {
                    String callback = StringUtil.nullToEmpty(dataObject.get("callback"));
                    final String commandId = StringUtil.nullToEmpty(dataObject.get("commandId"));
                    final String command = StringUtil.nullToEmpty(dataObject.get("command"));
                    Map dataMap = null;
                    int code = -1;
                    String msg = "";
                    String type = "";
                    String title = "";
                    String href = "";
                    String content = "";
                    String icon = "";
                    String shareChannel = "";
                    String originalImageUrl = "";
                    try {
                        dataMap = (Map) dataObject.get("data");
                        // A missing data entry makes dataMap null. size() then throws, and the
                        // catch below turns it into the code 1 parameter error.
                        if (dataMap.size() > 0) {
                            type = StringUtil.nullToEmpty(dataMap.get("type"));
                            title = StringUtil.nullToEmpty(dataMap.get("title"));
                            href = StringUtil.nullToEmpty(dataMap.get("url"));
                            content = StringUtil.nullToEmpty(dataMap.get("content"));
                            icon = StringUtil.nullToEmpty(dataMap.get("icon"));
                            shareChannel = StringUtil.nullToEmpty(dataMap.get("shareChannel"));
                            originalImageUrl = StringUtil.nullToEmpty(dataMap.get("originalImageUrl"));
                        } else {
                            msg = getString(R.string.js_param_error);
                            code = 1;
                        }
                        // 启动分享回调，
                        if (code < 0) {
                            final Map finalDataMap = dataMap;
                            ShareManager.ShareCallback callback1 = new ShareManager.ShareCallback() {
                                @Override
                                public void callback(int shareState, String msg, SHARE_MEDIA share_media) {
                                    ToastUtil.toastFree(msg);
                                    int code = 1;
                                    // Share states 0 and 3 count as success (code 0). Every other
                                    // state replies code 1.
                                    if (shareState == 0 || shareState == 3) {
                                        code = 0;
                                    }
                                    try {
                                        // The page's transportMap is filled in place with
                                        // deviceId, accountId and the chosen channel, so the
                                        // reply's data carries them back.
                                        if (finalDataMap.containsKey("transportMap")) {
                                            Map<String, Object> map = (Map) finalDataMap.get("transportMap");
                                            map.put("deviceId", UserManager.getUser().getDeviceId());
                                            map.put("accountId", UserManager.getUser().getAccountId());
                                            map.put("shareChannel", ShareManager.getShareMediaName(share_media));
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, e);
                                        code = 1;
                                        msg = getString(R.string.system_busy);
                                    }
                                    //将H5命令，返回结果及处理结果直接返回给H5
                                    WebviewManager.loadUrl(WebviewManager.wrapH5ResponseParameters(callback, commandId, command, code, msg, finalDataMap), browser);
                                }
                            };

                            new ShareHelper(getActivity()).setType(ShareManager.parseJsTypeStr(type))
                                    .setWebTitle(title)
                                    .setDesc(content)
                                    .setWebIcon(icon)
                                    .setWebUrl(href)
                                    .setImg(icon, originalImageUrl)
                                    .setShareChannels(shareChannel)
                                    .setCallback(callback1)
                                    .share();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                        msg = getString(R.string.js_param_error);
                        code = 1;
                    }
                    //将H5命令，返回结果及处理结果直接返回给H5
                    if(code != -1){
                        WebviewManager.loadUrl(WebviewManager.wrapH5ResponseParameters(callback, commandId, command, code, msg, dataObject), browser);
                    }
                }
            }
        });
    }

    /**
     * Calls WebviewManager.payH5Order on the caller's thread with no thread switch. The
     * tradeStatus codes sent back are "1" paid, "2" not paid, "3" unknown order, "4" invalid token
     * and "5" payment app not installed. An empty data map, or any exception, ends with no reply.
     * On the success path, pay() runs on the UI thread and mPayMap keeps the command so
     * onActivityResult can answer it.
     */
    protected void payH5Order(Map<String, Object> map) {
        mPayMap.clear();
        try {
            Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
            if (1 <= dataMap.size()) {
                BaseResponse response = WebviewManager.payH5Order(dataMap);
                Map responseData = response.getData();
                final String payTypeStr = StringUtil.nullToEmpty(responseData.get("payType"));
                final String orderId = StringUtil.nullToEmpty(responseData.get("orderId"));
                // An invalid token reports "4" with the order id. Any other non-OK code reports
                // "3" with an empty order id and pay type.
                if (ProtocolUtil.INVALID_TOKEN.equals(response.getCode())) {
                    // 上报提交失败的H5支付结果
                    rspH5PayResult(orderId, "4", payTypeStr, map);
                } else if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
                    // 上报未提交的H5支付结果--unknown order
                    rspH5PayResult("", "3", "", map);
                } else {
                    final String orderType = StringUtil.nullToEmpty(responseData.get("orderType"));

                    // A missing paySign is passed on as an empty string.
                    Object paySign = responseData.get("paySign") == null ? "" : responseData.get("paySign");

                    // 构造支付回调异步接口
                    H5PayUtil.AsyncInterface callback = new H5PayUtil.AsyncInterface() {
                        @Override
                        public void payFinish(boolean finishResult) {
                            // Callback result: true reports "1" and refreshes message categories,
                            // false reports "2".
                            String tradeStatus = "1";
                            if (finishResult) {
                                tradeStatus = "1";
                                new LoadMessageCategoryTask(null).execute();
                            } else {
                                tradeStatus = "2";
                            }
                            // 上报提交和支付过回调结果的H5支付
                            rspH5PayResult(orderId, tradeStatus, payTypeStr, map);
                        }
                    };

                    PayManager.PayType payType = PayManager.PayType.parse(payTypeStr);

                    String errMsg = "";
                    boolean isError = false; // 记录是否错误

                    // 处理无效支付类型的状态码
                    if (payType == PayManager.PayType.DEFAULT) {
                        isError = true;
                        rspH5PayResult(orderId, "3", payTypeStr, map); // unknown order
                    } else if (payType == PayManager.PayType.WXPAY) {
                        // For WXPAY, the required app's package is checked first. If it is
                        // missing, the user sees a toast and the page gets "5".
                        boolean isInstalledWxApp = MyAppUtils.isAppInstalled(MainApplication.getContext(), "com.tencent.mm");
                        if (!isInstalledWxApp) {
                            isError = true;
                            errMsg = "您未安装微信";
                            rspH5PayResult(orderId, "5", payTypeStr, map);
                            ToastUtil.toastFree(errMsg);
                        }
                    }

                    // 唤起支付
                    if (!isError) {
                        // Kept in a field so onActivityResult and onResume can reach this payment
                        // after the UI leaves the page.
                        payBiz4H5 = new H5PayUtil(mContext, payType, paySign, orderId, orderType, callback);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payBiz4H5.pay();
                                // 保存支付请求appData数据
                                mPayMap.putAll(map);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Builds the reply the page expects. For example, ("", "3", "", map) sends orderNo "",
     * tradeStatus "3" and payType "".
     */
    private void rspH5PayResult(String orderId, String tradeStatus, String payType, Map<String, Object> map) {
        Map<String, Object> respMap = new HashMap<String, Object>();
        respMap.put("orderNo", orderId);
        respMap.put("tradeStatus", tradeStatus);
        respMap.put("payType", payType);
        handPayResult(map, respMap);
    }

    /**
     * An empty or missing titleText leaves the title as it is. A non-string value fails the cast
     * and is only logged. This does not change isTitleCanChangeByClient, so a later
     * onReceivedTitle can still overwrite the text.
     */
    private void customizedTitleText(Map<String,Object> map){
        Object dataObject = map.get("data");
        try {
            Map<String, Object> dataMap = (Map<String, Object>) dataObject;
            String titleText = dataMap.get("titleText") == null ? "" : ((String) dataMap.get("titleText")).toString();
            if(!TextUtils.isEmpty(titleText) && tv_title != null){
                final String text = titleText;
                tv_title.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(text);
                    }
                });
            }
        }catch (Exception e){
            LogUtils.e("",e);
        }
    }

    /**
     * Only "show" shows the bar. Any other value, or a missing showStatus, hides it.
     */
    private void controlTitleLayout(Map<String,Object> map){
        Object dataObject = map.get("data");
        try {
            Map<String, Object> dataMap = (Map<String, Object>) dataObject;
            String showStatus = dataMap.get("showStatus") == null ? "" : ((String) dataMap.get("showStatus")).toString();
            if(titleLayout != null){
                final String show = showStatus;
                titleLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if("show".equals(show)){
                            handleTitleLayoutOrNot(true);
                        }else{
                            handleTitleLayoutOrNot(false);
                        }
                    }
                });
            }
        }catch (Exception e){
            LogUtils.e("",e);
        }
    }

    /**
     * Must run on the UI thread after findView. Both command handlers and probe answers reach it
     * through a post.
     */
    public void handleTitleLayoutOrNot(boolean isShow) {
        if (isShow) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or missing url is ignored. Otherwise JumpWebOrActivityManager opens it outside this
     * WebView, on the UI thread.
     */
    private void openToExternalBrowser(Map<String,Object> map){
        Object dataObject = map.get("data");
        try {
            Map<String, Object> dataMap = (Map<String, Object>) dataObject;
            String urlText = dataMap.get("url") == null ? "" : ((String) dataMap.get("url")).toString();
            if(!TextUtils.isEmpty(urlText)){
                final String url = urlText;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JumpWebOrActivityManager.jumpToOutBrowser(mContext,url);
                    }
                });
            }
        }catch (Exception e){
            LogUtils.e("",e);
        }
    }

    /**
     * The last scanTwoDimension command, answered with the scan text when request 100 returns.
     */
    private Map scanTwoDimensionMap = null;

    /**
     * The scanner is started from the activity, so its result first reaches the activity.
     * handleBackFromScanTwoDimension runs only if that result is passed on to this fragment's
     * onActivityResult.
     */
    private void scanTwoDimension(Map map) {
        scanTwoDimensionMap = map;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                mFragmentReference.get().getActivity().startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * The list is written to JSON and read back with Gson to turn loose maps into typed items.
     * With one item its icon is loaded into ibTitleRight, and a tap calls its callback directly.
     * With more items the button opens the popup. An empty list hides the button, and a missing
     * list changes nothing.
     */
    private void customizeTopRightButton(Map<String,Object> map){
        Object dataObject = map.get("data");
        try {
            Map<String, Object> dataMap = (Map<String, Object>) dataObject;
            Object listObject = dataMap.get("list");
            if(listObject != null){
                Gson gson = AppUtils.genGson();
                String listJsonStr = gson.toJson(listObject);
                final List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> items = gson
                        .fromJson(listJsonStr, new TypeToken<List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>>() {
                        }.getType());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for a JSON null. In that case the current items are
                        // kept.
                        if (items == null) return;
                        mWebviewTitleListPopWindowItems.clear();
                        mWebviewTitleListPopWindowItems.addAll(items);
                        mWebViewTitleListPopWindowAdapter.notifyDataSetChanged();
                        if (mWebviewTitleListPopWindowItems.size() > 0) {
                            if (mWebviewTitleListPopWindowItems.size() == 1) {
                                Glide.with(BaseWebViewFragment.this)
                                        .load(StringUtil.nullToEmpty(mWebviewTitleListPopWindowItems.get(0).iconUrl))
                                        .placeholder(R.drawable.img_webview_title_listpopwindow_adapter_default)
                                        .thumbnail(0.1f)
                                        .into(ibTitleRight);
                            }

                            ibTitleRight.setVisibility(View.VISIBLE);
                        } else {
                            ibTitleRight.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            LogUtils.e("",e);
        }
    }

    /**
     * An empty or missing backText is ignored. The back text is cleared only when the page lacks
     * cxyCustomizeBackText.
     */
    private void customizeBackText(Map<String, Object> map) {
        Object dataObject = map.get("data");
        try {
            Map<String, Object> dataMap = (Map<String, Object>) dataObject;
            String text = dataMap.get("backText") == null ? "" : ((String) dataMap.get("backText")).toString();
            if(!TextUtils.isEmpty(text)){
                final String backText = text;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvBack.setText(backText);
                    }
                });
            }
        }catch (Exception e){
            LogUtils.e("",e);
        }
    }

    /**
     * Single point where payment replies reach WebviewManager. Subclasses can override it to
     * change how results are delivered.
     */
    protected void handPayResult(Map<String, Object> map, Map<String, Object> respMap) {
        WebviewManager.handPayResult(mContext, browser, map, respMap);
    }

    public void setOnGoBackEventFinishCallback(OnGoBackEventFinishCallback onGoBackEventFinishCallback) {
        this.onGoBackEventFinishCallback = onGoBackEventFinishCallback;
    }

    /**
     * 处理好返回事件
     *
     * @return 若返回true,则表示需要关闭页面,否则WebView已后退
     */
    public boolean handleGoBack() {
        boolean canGoBack = browser.canGoBack();
        boolean isConsumeGoBack = true;
        if (canGoBack) {
            if (isGotoOrderDetail) {
                gotoOrderList();
            } else if (!shouldFinish) {
                browser.goBack();
                isConsumeGoBack = false;
            }
        }
        if (onGoBackEventFinishCallback == null) {
            if (isConsumeGoBack) {
                BaseWebViewManager.finish(mContext);
            }
        } else {
            onGoBackEventFinishCallback.onFinish(isConsumeGoBack);
        }
        return isConsumeGoBack;
    }

    /**
     * The flag is reset first, so the next back press goes through normal history handling.
     */
    private void gotoOrderList() {
        isGotoOrderDetail = false;
        // 跳转到订单列表
        JumpManager.toOrderList(mContext, false, false);
    }

    /**
     * Settings come first, then the download listener, chrome client and page client. All must be
     * in place before WebviewManager.loadUrl in onViewCreated.
     */
    private void initWebview() {
        initWebViewSettings();
        setAndInitDownLoadListenerToWebView();
        setAndInitWebChromeClientToWebView();
        setAndInitWebViewClientToWebView();
    }

    /**
     * Every download is handed to ACTION_VIEW with its URL. The WebView saves nothing itself, and
     * startActivity throws if no app handles the URL.
     */
    private void setAndInitDownLoadListenerToWebView() {
        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void setAndInitWebViewClientToWebView() {
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // The shim is injected again at many points because each new document starts
                // without window.myjavascript. The undefined check inside the script makes repeat
                // calls harmless.
                injectMyJavaScript(view);
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                injectMyJavaScript(view);
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //增强js
                if (!TextUtils.isEmpty(enhanceJs)) {
                    // The enhance script is wrapped in try/catch, so its errors do not stop the
                    // steps below.
                    view.loadUrl("javascript:try {" + enhanceJs + "} catch (error) {}");
                }
                AppStatistics.onEvent4Url(eventUUID, lastUrl, url);
                //显示，隐藏
                showWebViewPage();
                injectMyJavaScript(view);
                handleLoadPageFinish(view);
                if (lifecycleListener != null) {
                    lifecycleListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Default handling runs when there is no listener or the listener returns false.
                if (lifecycleListener != null ? !lifecycleListener.onPageStarted(view, url, favicon) : true) {
                    // For example, if initUrl is the prefix of the start page and a redirect
                    // returns to that prefix, shouldFinish becomes true, and back closes the
                    // screen instead of going back into the redirect.
                    if (!TextUtils.isEmpty(initUrl) && !TextUtils.isEmpty(url)) {
                        String subUrl = WebviewManager.getPreUrl(url);
                        if (initUrl.equals(subUrl)) {
                            shouldFinish = true;
                        } else {
                            shouldFinish = false;
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (lifecycleListener != null ? !lifecycleListener.onReceivedError(view, errorCode, description, failingUrl) : true) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    //显示错误页面
                    showErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //当URL包含eventOrderDetail时，表示要跳到订单详情页面，这时需要跳到列表页面上
                if (!TextUtils.isEmpty(url)) {
                    // Recomputed on every intercepted URL, so a URL without the marker clears
                    // isGotoOrderDetail and the back arrow is re-evaluated.
                    isGotoOrderDetail = url.contains("eventOrderDetail");
                    checkIfH5WantToBanAppBack(url);
                }
                AppStatistics.onEvent4Url(eventUUID, lastUrl, url);
                // For http and https, the PayTask interceptor sees the URL first. Only when it
                // declines and YouzanManager recognizes the URL is the load taken over. All other
                // http(s) cases return false and the WebView loads the URL itself.
                if (url.startsWith("http:") || //
                        url.startsWith("https:")) {
                    // 支付宝h5支付
                    PayTask alipay = new PayTask((Activity) getContext());
                    // When the interceptor finishes a payment, its return URL is loaded in this
                    // WebView.
                    boolean isIntercepted = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                WebviewManager.loadUrl(result.getReturnUrl(), browser);
                            }
                        }
                    });
                    if (!isIntercepted && YouzanManager.isYouzanPage(url)) {
                        //加载有赞页面
                        YouzanManager.enterYouzanPage(getContext(), url);
                        return true;
                    }
                    return false;
                } else {
                    // handle unknown url scheme
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Try To Override Url: Unknown Url Scheme. Target Url:\n" +
                                url, e);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load and shows the error overlay. The lifecycle
                // listener is not consulted here.
                handler.cancel();
                showErrorPage();
            }
        });
    }

    /**
     * 隐藏Loading,显示webview
     */
    private void showWebViewPage() {
        hideLoadingView();
        viewEmpty.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
    }

    private void setAndInitWebChromeClientToWebView() {
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Skipped when the page defines cxyCustomizeTitleText, so the page's own title is
                // kept.
                if (isTitleCanChangeByClient) {
                    tv_title.setText(title);
                }
                injectMyJavaScript(view);
            }

            // Asks the user each time. retain is false, so the decision is not remembered for the
            // origin.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // 当浏览器调用API想要获取地理位置信息时，这个接口暴露出来让我们自己处理授权，若不回调，默认拒绝获取地址
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                //由用户决定是否允许该页面获取地址信息
                DialogManager.showMdDialog(mContext, "", origin + " 请求获取您的位置",
                        new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickConfirm(View clickView) {
                                callback.invoke(origin, true, false);
                            }

                            @Override
                            public void onClickCancel(View clickView) {
                                callback.invoke(origin, false, false);
                            }
                        });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress uses a 0–10000 scale, so WebView progress 0–100 is
                // multiplied by 100. For example, 50 becomes 5000.
                mContext.setProgress(newProgress * 100);
                injectMyJavaScript(view);
                super.onProgressChanged(view, newProgress);
            }

            // The openFileChooser overloads are not part of the public WebChromeClient API. Older
            // WebView versions find them by signature. Each one stores the callback and starts a
            // chooser with request code 3, which onActivityResult answers through mUploadMessage.
            @SuppressWarnings("unused")
            /**
             * 选择相册图片
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
            }

            @SuppressWarnings("unused")
            /**
             * 选择文件
             */
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mContext.startActivityForResult(Intent.createChooser(i, "File Browser"), 3);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
            }

            // The WebView allows only one open chooser callback, so an earlier one is answered
            // with null first. A camera option is offered only if some app handles the capture
            // intent and the temp file was made. Results come back with request code 4, and
            // returning true tells the WebView the callback will be answered.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        // createImageFile has just set mCameraPhotoPath to the plain absolute
                        // path. The line below replaces it with a "file:" form, so
                        // onActivityResult can parse it into a URI. For example,
                        // "/d/webViewImgTmp.png" becomes "file:/d/webViewImgTmp.png".
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (Exception ex) {
                        // Error occurred while creating the File
                        LogUtils.e("WebViewSetting", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyAppUtils.getFileUri(photoFile));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        // Without a target file the camera entry is dropped, and only the gallery
                        // picker is shown.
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

                mContext.startActivityForResult(chooserIntent, 4);

                return true;
            }

            private Intent createDefaultOpenableIntent() {

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
                        createSoundRecorderIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, i);
                return chooser;
            }

            private Intent createChooserIntent(Intent... intents) {
                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                return chooser;
            }

            private Intent createCameraIntent() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                System.out.println("externalDataDir:" + externalDataDir);
                File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photo");
                cameraDataDir.mkdirs();
                mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                System.out.println("mcamerafilepath:" + mCameraFilePath);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyAppUtils.getFileUri(new File(mCameraFilePath)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                return cameraIntent;
            }

            private Intent createCamcorderIntent() {
                return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            }

            private Intent createSoundRecorderIntent() {
                return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            }

            // Below API 17 every prompt() is treated as a bridge message in the {data, callback}
            // JSON form written by the shim. Each one is parsed on a new HandlerThread that quits
            // after that single message. The prompt is confirmed at once, so the page does not
            // wait for native handling. On API 17 and up the default prompt behaviour applies.
            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    //在子线程中处理H5传递过来的消息
                    final HandlerThread handlerThread = new HandlerThread("MyJavaScript");
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject mJsonObject = new JSONObject(message);
                                // Missing keys give null, not the text "null", before the values
                                // are passed to sendEventFromHTML.
                                String data = mJsonObject.optString("data", null);
                                String callback = mJsonObject.optString("callback", null);
                                mCarJavaScript.sendEventFromHTML(data, callback);
                            } catch (JSONException e) {
                                LogUtils.e(TAG, e);
                            } finally {
                                handlerThread.quit();
                            }
                        }
                    });
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // On confirm, every resource in the request is granted. On cancel, the whole request
            // is denied.
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DialogManager.showMdDialog(mContext, "", request.getOrigin() + " 请求使用摄像头/麦克风",
                            new CXDialog.OnDialogClickListener() {
                                @Override
                                public void onClickConfirm(View clickView) {
                                    request.grant(request.getResources());
                                }

                                @Override
                                public void onClickCancel(View clickView) {
                                    request.deny();
                                }
                            });
                }
            }

        });
    }

    /**
     * Uses one fixed file name in the MyImageCatchUtil directory, so each new capture writes over
     * the last. A createNewFile failure is only printed, and the File is returned anyway.
     */
    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File storageDir = new File(MyImageCatchUtil.getPath() + File.separator, "webViewImgTmp.png");
        //还是用绝对地址
        mCameraPhotoPath = storageDir.getAbsolutePath();
        if (!storageDir.exists()) {
            try {
                storageDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return storageDir;
    }

    /**
     * Dispatches bridge commands by name. A null command becomes "". Most comparisons trim the
     * command, but getNetstat, getPicture and uploadPicture must match exactly. Unknown commands
     * get no reply. This can be called off the UI thread, which is why handlers that touch views
     * post to browser or use runOnUiThread.
     */
    CarJavaScript.AsyncCallback mCarJavaScriptCallback = new CarJavaScript.AsyncCallback() {
        @Override
        public void callback(Map<String, Object> map) {
            Object objCommand = "";
            String command;
            if (map.get("command") == null) {
                objCommand = "";
            } else {
                objCommand = map.get("command");
            }
            command = objCommand.toString();
            if (HtmlSwapCommand.getNetstat.equals(command)) {
                WebviewManager.getNetWorkStatus(map, mContext, browser);
            } else if (HtmlSwapCommand.getPicture.equals(command)) {
                curJsMap4Photo = map;
                getPicture(map);
            } else if (HtmlSwapCommand.uploadPicture.equals(command)) {
                WebviewManager.uploadPicture(mContext, map, browser);
            } else if (HtmlSwapCommand.gateway.equals(command.trim())) {
                WebviewManager.gateWay(browser, map);
            } else if (HtmlSwapCommand.share.equals(command.trim())) {
                shareInActivityThread(map);
            } else if (HtmlSwapCommand.SHARE_WITH_ONE_CHANEL.equals(command.trim())) {
                shareInActivityThread(map);
            } else if (HtmlSwapCommand.login.equals(command.trim())) {
                //手动登录，此时是需要登录的

                mLoginMap.clear();
                mLoginMap.putAll(map);
                Map<String, Object> dataMap = (Map<String, Object>) mLoginMap.get("data");
                boolean isPassiveLogin = false;
                if (dataMap != null && dataMap.size() > 0) {
                    String isForce = StringUtil.nullToEmpty(dataMap.get("isForce"));
                    isPassiveLogin = "true".equals(isForce);
                }

                if (isPassiveLogin) {
                    WebviewManager.startLogin(mContext);
                } else {
                    boolean isLogin = UserManager.isLogined();
                    if (!isLogin) {
                        WebviewManager.startLogin(mContext);
                    } else {
                        CheckTokenTimeOutTask task = new CheckTokenTimeOutTask(new CheckTokenTimeOutTask.CheckTokenCallBack() {
                            @Override
                            public void callBack(boolean isTimeOut) {
                                if (isTimeOut) {
                                    //需要重新登录
                                    WebviewManager.startLogin(mContext);
                                } else {
                                    //已经登录，直接响应H5的登录命令
                                    WebviewManager.handerLogin(mLoginMap, browser, true, false);
                                }
                            }
                        });
                        task.setNeedShowLoading(true, mContext).execute();
                    }
                }
            } else if (HtmlSwapCommand.getCars.equals(command.trim())) {
                WebviewManager.getCars(mContext, browser, map);
            } else if (HtmlSwapCommand.payOrder.equals(command.trim())) {// H5订单支付
                payH5Order(map);
            } else if (HtmlSwapCommand.getSymbol.equals(command.trim())) {
                // Null car id or number is sent as "".
                map.put(ARGUMENT_CAR_ID, StringUtil.nullToEmpty(mCarId));
                map.put(ARGUMENT_CAR_NUMBER, StringUtil.nullToEmpty(mCarNumber));
                WebviewManager.getSymbol(mContext, browser, map);
            } else if ("openSettingBusiness".equals(command.trim())) {
                WebviewManager.jumpToAppBussiness(mContext, browser, map);
            } else if ("startAppCustomerService".equals(command.trim())) {
                // The setting is read synchronously once and cached. A later empty value falls
                // back to the fixed URL below.
                if (cscUrl == null) {
                    //获取客服入口连接
                    cscUrl = AppBaseSettingManager.getAppBaseSettingByName("KeFuEntryUrl", "").getModelValue();
                }
                if (TextUtils.isEmpty(cscUrl)) {
                    cscUrl = "http://support.example/im_client?web_plugin_id=WEB_PLUGIN_ID&api_version=3";
                }
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        WebviewManager.enter(mContext, cscUrl);
                    }
                });
            } else if ("customizeTitleText".equals(command.trim())) {
                customizedTitleText(map);
            } else if ("controlTitleLayout".equals(command.trim())) {
                controlTitleLayout(map);
            } else if ("openToExternalBrowser".equals(command.trim())) {
                openToExternalBrowser(map);
            } else if ("scanTwoDimension".equals(command.trim())) {
                scanTwoDimension(map);
            } else if ("customizeTopRightButton".equals(command.trim())) {
                customizeTopRightButton(map);
            } else if ("customizeBackText".equals(command.trim())) {
                customizeBackText(map);
            } else if ("getCarViolationsByCarNumber".equals(command.trim())) {
                WebviewManager.getCarViolationsByCarNumber(browser, map);
            } else if ("openALIBCGoodsDtl".equals(command.trim())) {
                openALIBCGoodsDtl(map);
            } else if ("controlLoading".equals(command.trim())) {
                controlLoading(map);
            } else if ("getIMExtendParams".equals(command.trim())) {
                getIMExtendParams(map);
            } else if ("openIM".equals(command.trim())) {
                opemIM(map);
            } else if ("showGetRedEnvelope".equals(command.trim())) {
                sendConfirmRedPacket(map);
            } else if ("showShareViolationForIM".equals(command.trim())) {
                sendShareViolation4IM(map);
            } else if ("showRedEnvelopeForIM".equals(command.trim())) {
                sendRedPacket4IM(map);
            } else if ("getRedPackParams".equals(command.trim())) {
                getRedPacket4IM(map);
            } else if ("sendBroadcast".equals(command.trim())) {
                WebviewManager.sendBroadcast(map, browser);
            }

        }
    };
    /**
     * Set while an IM start is running so opemIM ignores repeats. The IM callbacks and opemIM's
     * catch block reset it.
     */
    boolean startIM = false;
    /**
     * Receives the page's answer to each cxy* probe. Any answer to cxyClickBack clears
     * isBackEventWaiting. If the function exists, the page handles it, apart from starting the
     * shake listener or locking the title. If it is absent, the native default runs on the UI
     * thread: going back, restoring the document title, the title bar, clearing the shake
     * listener, the default menu, clearing the back text, or showing the page.
     */
    private CarJavaScript.FunctionNoExistedCallback mFunctionNoExistedCallback = new CarJavaScript.FunctionNoExistedCallback() {
        @Override
        public void callback(String functionName, String isExisted) {
            if (mFragmentReference == null
                    || mFragmentReference.get() == null
                    || mFragmentReference.get().getActivity() == null
                    || mFragmentReference.get().getActivity().isFinishing()) {
                return;
            }
            Activity activity = mFragmentReference.get().getActivity();
            boolean ifActivityCallBackExist = "true".equals(isExisted);
            LogUtils.d(TAG, functionName + " function if existed result: " + isExisted);
            if ("cxyClickBack".equals(functionName)) {
                isBackEventWaiting = false;
            }

            if (ifActivityCallBackExist) {
                if ("cxyShakeAndShake".equals(functionName)) {
                    //当存在回调函数时注册摇一摇
                    //如果已经开启摇一摇因为无需重新开启
                    if (mShakeListener == null) {
                        mShakeListener = mFragmentReference.get().genShakeLister();
                        mFragmentReference.get().mShakeListener.start();
                    }
                } else if ("cxyCustomizeTitleText".equals(functionName)) {
                    isTitleCanChangeByClient = false;
                }
            } else {
                if ("cxyClickBack".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleGoBack();
                        }
                    });
                } else if ("cxyCustomizeTitleText".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = browser.getTitle();
                            if (!TextUtils.isEmpty(title)) {
                                tv_title.setText(title);
                            }
                        }
                    });
                } else if ("cxyControlTitleLayout".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isNeedHideTitleLayoutAfterEnter) {
                                handleTitleLayoutOrNot(false);
                            } else {
                                handleTitleLayoutOrNot(true);
                            }
                        }
                    });
                } else if ("cxyShakeAndShake".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            if (mShakeListener != null) {
                                //取消原有的回调函数
                                mShakeListener.stop();
                                mShakeListener = null;
                            }
                        }
                    });
                } else if ("cxyCustomizeTopRightButton".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ibTitleRight.setVisibility(View.VISIBLE);
                            mWebviewTitleListPopWindowItems.clear();
                            mWebviewTitleListPopWindowItems.addAll(WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem.getDefaultItems());
                            mWebViewTitleListPopWindowAdapter.notifyDataSetChanged();
                        }
                    });
                } else if ("cxyCustomizeBackText".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvBack.setText("");
                        }
                    });
                } else if ("cxyControlLoading".equals(functionName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Turning the flag off lets the loading view helpers act from now on.
                            // The page is shown at once because it will not control its own
                            // loading state.
                            isControllLoadingPage = false;
                            if (!isControllLoadingPage) {
                                showWebViewPage();
                            }
                        }
                    });
                }
            }
        }
    };
    private ShakeListener mShakeListener = null;

    /**
     * On a shake, a sound plays and the listener stops so continued shaking does not fire again.
     * After 2000 ms the page gets cxyShakeAndShake("true", success) and listening resumes. If the
     * activity is gone by then, the listener is only stopped.
     */
    private ShakeListener genShakeLister() {
        ShakeListener shakeListener;
        shakeListener = new ShakeListener(this, new ShakeListener.OnShakeListener<BaseWebViewFragment>() {

            @Override
            public void onShake(BaseWebViewFragment context, boolean isShakeSuccess) {
                //摇一摇时播放音效
                if (context == null || context.getActivity() == null || context.getActivity().isFinishing()) {
                    return;
                }
                context.startShakeMusic();
                //如果玩家放任身体繼續搖晃，容易多次回調
                context.mShakeListener.stop();
                context.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFragmentReference == null || mFragmentReference.get() == null) {
                            return;
                        }
                        if (mFragmentReference.get().getActivity() == null
                                || mFragmentReference.get().getActivity().isFinishing()) {
                            if (mFragmentReference.get().mShakeListener != null) {
                                mFragmentReference.get().mShakeListener.stop();
                            }
                            return;
                        } else {
                            String isSuccess = isShakeSuccess ? "true" : "false";
                            WebviewManager.callH5Method(mFragmentReference.get().browser,
                                    "cxyShakeAndShake",
                                    "true", isSuccess);
                            mFragmentReference.get().mShakeListener.start();
                        }

                    }
                }, 2000);
            }
        });
        return shakeListener;
    }

    /**
     * Each shake makes a new MediaPlayer, released when playback completes. If create fails and
     * returns null, no sound plays.
     */
    private void startShakeMusic() {
        MediaPlayer mPlayer = MediaPlayer.create(MainApplication.getContext(), R.raw.shake_music);
        if (mPlayer != null) {
            mPlayer.setLooping(false);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
        }

    }

    /**
     * The user agent is the WebView default passed through WebviewManager.replaceUserAgent, so the
     * server and page can tell they run inside this app.
     */
    private void initWebViewSettings() {
        WebSettings mWebSettings = browser.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(0);
        }
        // 设置缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置支持JavaScript需要js交互的页面
        mWebSettings.setJavaScriptEnabled(true);
        // 缩放至屏幕大小
        mWebSettings.setLoadWithOverviewMode(true);
        // 单列布局
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持viewport
        mWebSettings.setUseWideViewPort(true);
        // 开启 定位地址
        mWebSettings.setGeolocationEnabled(true);
        //设置是否允许脚本打开window    支持弹出窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        //设置 缓存模式
        mWebSettings.setAppCacheEnabled(true);
        //设置可以访问文件
        mWebSettings.setAllowFileAccess(true);

        String originUserAgent = mWebSettings.getUserAgentString();
        String newUserAgent = WebviewManager.replaceUserAgent(mContext, originUserAgent);
        mWebSettings.setUserAgentString(newUserAgent);
    }

    /**
     * 显示 加载错误页面
     */
    protected void showErrorPage() {
        ViewParent parent = browser.getParent();
        if (parent == null || !(parent instanceof LinearLayout)) {
            return;
        }
        LinearLayout Webcontent = (LinearLayout) parent;
        initErrorPage();
        LoadErr = true;
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(Webcontent.getLayoutParams().width,
                Webcontent.getLayoutParams().height);
        if (viewTop.getParent() != null) {
            ((ViewGroup) viewTop.getParent()).removeView(viewTop);
        }
        Webcontent.addView(viewTop, 0, coverParams);
    }

    /**
     * init the message_not_network error page
     */
    protected void initErrorPage() {
        if (viewTop == null) {
            viewTop = View.inflate(mContext, R.layout.vg_webview_empty_view, null);
            if (isNeedHideTitleLayoutAfterEnter) {
                viewTop.findViewById(R.id.layout_title).setVisibility(View.GONE);
            }
            // This local ibBack belongs to the error layout and shadows the title bar's field of
            // the same name.
            ImageButton ibBack = (ImageButton) viewTop.findViewById(R.id.ib_back);
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearPage();
                    while (browser.canGoBack()) {
                        browser.goBack();
                    }
                    BaseWebViewFragment.this.mContext.finish();
                }
            });

            TextView emptyText1 = (TextView) viewTop.findViewById(R.id.tv_emptyText1);
            ImageView iv_emptyIcon = (ImageView) viewTop.findViewById(R.id.iv_emptyIcon);
            emptyText1.setText(MainApplication.getStringById(R.string.net_error));
            iv_emptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
            emptyText1.setVisibility(View.VISIBLE);
            viewTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorPage();
                    LoadErr = false;
                    showLoadingView();
                    browser.setVisibility(View.GONE);
                    browser.reload();
                }
            });
        }
    }

    /**
     * Acts only after the page has turned loading control over to native code
     * (isControllLoadingPage false).
     */
    private void showLoadingView() {
        if (!isControllLoadingPage) {
            viewLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (!isControllLoadingPage) {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on showErrorPage having put the overlay at index 0. With only the WebView in the
     * container, nothing is removed.
     */
    protected void hideErrorPage() {
        ViewParent parent = browser.getParent();
        ViewGroup webcontent = (ViewGroup) parent;
        if (webcontent != null && webcontent.getChildCount() > 1) {
            webcontent.removeViewAt(0);
        }
    }

    /**
     * removeAllViewsInLayout removes children without asking for a new layout pass. It is used
     * right before the activity finishes.
     */
    protected void clearPage() {
        ViewParent parent = browser.getParent();
        if (parent != null) {
            ViewGroup webcontent = (ViewGroup) parent;
            webcontent.removeAllViewsInLayout();
        }
    }

    /**
     * Each call is a probe, answered through mFunctionNoExistedCallback with whether the function
     * exists. The shake probe passes "false" as its first argument, while a real shake report from
     * genShakeLister passes "true".
     */
    private void handleLoadPageFinish(WebView view) {
        //更新标题
        WebviewManager.callH5Method(browser, "cxyCustomizeTitleText");
        //更新标题显示
        WebviewManager.callH5Method(browser, "cxyControlTitleLayout");
        //更新右侧标题按钮事件
        WebviewManager.callH5Method(browser, "cxyCustomizeTopRightButton");
        //更新左侧返回字段内容
        WebviewManager.callH5Method(browser, "cxyCustomizeBackText");
        //初始化摇一摇
        WebviewManager.callH5Method(browser, "cxyShakeAndShake",
                "false", "true");
        //是否需要加载页面
        WebviewManager.callH5Method(browser, "cxyControlLoading");
        injectMyJavaScript(view);
    }

    /**
     * Only below API 17. It defines window.myjavascript.sendEventFromHTML so that it calls
     * prompt() with {data, callback} JSON, which onJsPrompt decodes. The undefined check keeps an
     * existing object from being replaced.
     */
    public void injectMyJavaScript(WebView view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String jsContent = "javascript:"
                    + "if(window.myjavascript == undefined){"
                    + "window.myjavascript="
                    + "{"
                    + "sendEventFromHTML:"
                    + "function(arg0,arg1)"
                    + "{"
                    + "prompt(JSON.stringify({data:arg0,callback:arg1}))"
                    + "}" + "}" + "};"; // 获取javascript并拼接成可执行语句
            view.loadUrl(jsContent);
        }
    }

    /**
     * UMShareAPI gets every result first, even if the activity is finishing. A "pay_result" extra
     * is checked before any request code. Request codes 1, 3, 4, 103 and 111 are mutually
     * exclusive branches. Request 100 and result code 1014 are checked separately afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, intent);
        Activity activity = null;
        if (mFragmentReference != null && mFragmentReference.get() != null) {
            activity = mFragmentReference.get().getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (payBiz4H5 != null) {
            payBiz4H5.onActivityResult(requestCode, resultCode);
        }

        // "success" maps to tradeStatus "1" and anything else to "2". The reply is built on
        // mPayMap, the command saved when pay() started.
        if (intent != null && intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("pay_result"))) {
            // 支付宝和微信支付
            String tradeStatus;
            String result = intent.getExtras().getString("pay_result");
            if ("success".equals(result)) {
                tradeStatus = "1";
                new LoadMessageCategoryTask(null).execute();
            } else {
                tradeStatus = "2";
            }

            // 取出appData数据 添加支付结果参数，并提交
            Map<String, Object> respMap = new HashMap<>();
            if (payBiz4H5 != null) {
                respMap.put("orderNo", payBiz4H5.getOrderId());
                respMap.put("payType", payBiz4H5.getPayType().codeStr());
            }
            respMap.put("tradeStatus", tradeStatus);
            handPayResult(mPayMap, respMap);
        } else if (requestCode == 1) {
            if (intent == null) {
                return;
            }
            //1013是图片处理
            if (resultCode == 1013 && intent.hasExtra("picPaths")) {
                List<String> picPaths = intent.getStringArrayListExtra("picPaths");
                if (picPaths != null && picPaths.size() > 0) {
                    WebviewManager.handleCameraData(mContext, picPaths.get(0), curJsMap4Photo, browser);
                }
            }
        } else if (requestCode == 3) {
            // Without a pending callback this returns from the whole method, which also skips the
            // result code 1014 check below.
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent
                    .getData();
            // No intent with RESULT_OK means the camera wrote to mCameraFilePath. The file is sent
            // to the media scanner and its URI returned in place of picker data.
            if (result == null && intent == null
                    && resultCode == Activity.RESULT_OK) {
                File file = new File(mCameraFilePath);
                if (file.exists()) {
                    Uri data = MyAppUtils.getFileUri(file);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    this.mContext.sendBroadcast(scanIntent);
                    result = data;
                }
            }

            // The callback is always answered, with null if the user cancelled, and then cleared
            // so the next chooser can open.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == 4 && mFilePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A good result without a data string is taken as a camera capture saved at
                // mCameraPhotoPath. Cancelled results leave results null.
                if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (requestCode == 103) {
            //处理登录结果，成功后处理对应命令
            boolean isLoginSuccess = resultCode == 1002;
            boolean isChangedAccount = false;
            if (intent != null) {
                isChangedAccount = intent.getBooleanExtra("isChangedUser", false);
            }
            WebviewManager.handerLogin(mLoginMap, browser, isLoginSuccess, isChangedAccount);
        } else if (requestCode == 111) {
            boolean isLoginSuccess = resultCode == 1002;
            // A successful login into a different account shows a toast, marks the tip as consumed
            // and finishes with result 1014, so earlier screens see the change.
            if (isLoginSuccess && intent != null && intent.getBooleanExtra("isChangedUser", false)) {
                ToastUtil.toastFree(R.string.common_account_changed_tip);
                if (mContext != null && !mContext.isFinishing()) {
                    intent.putExtra("isLoginTipConsumed", true);
                    mContext.setResult(1014, intent);
                    BaseWebViewManager.finish(mContext);
                }
            }
            loginTriggerCommands.clear();
        }

        // The scan text may be null if the extras lack "result". handleBackFromScanTwoDimension
        // passes it on only when a scan command was saved.
        if (requestCode == 100) {
            if (intent == null || intent.getExtras() == null) {
                return;
            } else {
                String contents = intent.getExtras().getString("result");
                handleBackFromScanTwoDimension(contents);
            }
            return;
        }

        // Any child screen that ends with 1014 makes this screen finish too, passing the intent on
        // with isLoginTipConsumed set.
        if (resultCode == 1014) {
            if (mContext == null || mContext.isFinishing()) {
                return;
            }
            if (intent != null) {
                intent.putExtra("isLoginTipConsumed", true);
                mContext.setResult(resultCode, intent);
                BaseWebViewManager.finish(mContext);
            }
        }
    }

    private void handleBackFromScanTwoDimension(String contents) {
        if (scanTwoDimensionMap != null) {
            WebviewManager.scanTwoDimension(mContext, browser, scanTwoDimensionMap, contents);
        }
    }

    /**
     * 获取当前fragmentManager中的BaseWebViewFragment
     */
    @Nullable
    @Deprecated
    public static BaseWebViewFragment getBaseWebViewFragmentInCurrentFragmentManaget(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(BaseWebViewFragment.class.getSimpleName());
            if (fragment instanceof BaseWebViewFragment) {
                return (BaseWebViewFragment) fragment;
            }
        }
        return null;
    }

    @NonNull
    @Deprecated
    public static BaseWebViewFragment setBaseWebViewFragmentToFragmentManager(FragmentManager fragmentManager, String url, boolean isFromPush, boolean isNeedHideTitleLayoutAfterEnter) {
        return setBaseWebViewFragmentToFragmentManager(fragmentManager, null, url, isFromPush, isNeedHideTitleLayoutAfterEnter);
    }

    @NonNull
    @Deprecated
    public static BaseWebViewFragment setBaseWebViewFragmentToFragmentManager(FragmentManager fragmentManager, WebView webView, String url, boolean isFromPush, boolean
            isNeedHideTitleLayoutAfterEnter) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment.newInstance(url, isFromPush, isNeedHideTitleLayoutAfterEnter);
        if (webView != null) {
            baseWebViewFragment.setBrowser(webView);
        }
        fragmentTransaction.add(R.id.layout_fragmentContainer, baseWebViewFragment, BaseWebViewFragment.class.getSimpleName());
        fragmentTransaction.show(baseWebViewFragment);
        fragmentTransaction.commitAllowingStateLoss();
        return baseWebViewFragment;
    }

    /**
     * Returns null when no manager is given, no fragment has the tag, or the tagged fragment is of
     * another type.
     */
    @Nullable
    public static BaseWebViewFragment getBaseWebViewFragmentByTag(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof BaseWebViewFragment) {
                return (BaseWebViewFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Builder needs fragmentManager, containerLayoutId and fragmentTag set. The needSwipe key is
     * always written, so Builder-made fragments use the builder's value.
     */
    @NonNull
    private static BaseWebViewFragment setBaseWebViewFragmentByTagWithBrowser(Builder builder) {
        FragmentTransaction fragmentTransaction = builder.fragmentManager.beginTransaction();
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment.newInstance(builder.url, builder.isFromPush, builder.isNeedHideTitleLayoutAfterEnter, builder.needSwipe);
        if (builder.webView != null) {
            baseWebViewFragment.setBrowser(builder.webView);
        }
        fragmentTransaction.add(builder.containerLayoutId, baseWebViewFragment, builder.fragmentTag);
        fragmentTransaction.show(baseWebViewFragment);
        fragmentTransaction.commitAllowingStateLoss();
        return baseWebViewFragment;
    }

    /**
     * Asks the page to handle back through cxyClickBack. If the page never answers the probe
     * within 1000 ms, handleGoBack runs natively. For example, a tap at 0 ms with no answer goes
     * back at 1000 ms. Extra taps in that window are ignored.
     */
    public void onClickBack() {
        if (isBackEventWaiting) {
            return;
        }
        WebviewManager.callH5Method(browser, "cxyClickBack");
        isBackEventWaiting = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBackEventWaiting) {
                    handleGoBack();
                }
            }
        }, BACK_EVENT_MAX_HANDLE_TIME);
    }

    /**
     * Plain holder for create(). needSwipe defaults to false here, unlike the first newInstance
     * overload, which leaves swipe on.
     */
    public static class Builder {
        public String fragmentTag;
        public FragmentManager fragmentManager;
        public String url;
        public int containerLayoutId;
        public WebView webView;
        public boolean isFromPush;
        public boolean isNeedHideTitleLayoutAfterEnter;
        public boolean needSwipe = false;

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setFragmentTag(String fragmentTag) {
            this.fragmentTag = fragmentTag;
            return this;
        }

        public Builder setContainerLayoutId(int containerLayoutId) {
            this.containerLayoutId = containerLayoutId;
            return this;
        }

        public Builder setWebView(WebView webView) {

            this.webView = webView;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFromPush(boolean fromPush) {
            isFromPush = fromPush;
            return this;
        }

        public Builder setNeedHideTitleLayoutAfterEnter(boolean needHideTitleLayoutAfterEnter) {
            isNeedHideTitleLayoutAfterEnter = needHideTitleLayoutAfterEnter;
            return this;
        }

        public Builder setNeedSwipe(boolean needSwipe) {
            this.needSwipe = needSwipe;
            return this;
        }

        public BaseWebViewFragment create() {
            return BaseWebViewFragment.setBaseWebViewFragmentByTagWithBrowser(this);
        }
    }

    /**
     * Statistics run only if READ_PHONE_STATE is granted. The page is told it resumed. If a WXPAY
     * payment has not had its callback consumed, the order status is queried after 5000 ms. Only a
     * "SUCCESS" state marks it consumed and reports payFinish(true), which sends tradeStatus "1".
     * Other states do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppUtils.runIfGranted(new Runnable() {
            @Override
            public void run() {
                AppStatistics.onEvent4UrlPageResume(eventUUID, lastUrl);
            }
        }, Manifest.permission.READ_PHONE_STATE);

        handleOnPageResume();

        if (payBiz4H5 != null) {
            // 保险处理，当无分支的走到微信外跳支付的页面的置为已完成
            if (PayManager.PayType.WXPAY == payBiz4H5.getPayType() && //
                    !payBiz4H5.getCallback().isConsumed) {
                browser.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 5s执行,若依旧未调用onResp方法（支付成功后会回调这个方法）那么主动查询
                        if (payBiz4H5 != null //
                                && PayManager.PayType.WXPAY == payBiz4H5.getPayType() && //
                                !payBiz4H5.getCallback().isConsumed) {
                            new QueryWeiXinOrderStatusTask(mContext, payBiz4H5.getOrderType(), payBiz4H5.getOrderId(), //
                                    new PayManager.WXPayQeuryFinishCallBack() {
                                        @Override
                                        public void onPayFinish(String payState, String msg) {
                                            if ("SUCCESS".equalsIgnoreCase(payState)) {
                                                payBiz4H5.getCallback().isConsumed = true;
                                                payBiz4H5.getCallback().payFinish(true);
                                            }
                                        }
                                    }).execute();
                        }
                    }
                }, 5000);
            }
        }
    }

    /**
     * Stops shaking and notifies the page first, then closes the statistics event started for this
     * screen's eventUUID.
     */
    @Override
    public void onPause() {
        super.onPause();

        handleOnPagePause();
        AppUtils.runIfGranted(new Runnable() {
            @Override
            public void run() {
                AppStatistics.onDurativeEventEnd(eventUUID, MainApplication.getStringById(R.string.event_cxyapp_e_webview_url));
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Restarts a shake listener made for this page and tells the page through cxyPageResume.
     */
    private void handleOnPageResume() {
        if (mShakeListener != null) {
            //开启摇一摇
            mShakeListener.start();
        }
        WebviewManager.callH5Method(browser, "cxyPageResume");
    }

    /**
     * Stops shaking while the screen is hidden and tells the page through cxyPagePause.
     */
    private void handleOnPagePause() {
        if (mShakeListener != null) {
            //关闭摇一摇
            mShakeListener.stop();
        }
        WebviewManager.callH5Method(browser, "cxyPagePause");
    }

    /**
     * Saves the pending picture command so the request 1 result can still be answered after the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (curJsMap4Photo != null) {
            outState.putSerializable(INTENT_KEY_CUR_JS_MAP_4_PHOTO, (Serializable) curJsMap4Photo);
        }
        LogUtils.d(TAG, getClass().getSimpleName() + " onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores only when a map was saved. Otherwise an existing curJsMap4Photo is left
            // unchanged.
            Map<String, Object> jsMap4Photo = (Map<String, Object>) savedInstanceState.getSerializable(INTENT_KEY_CUR_JS_MAP_4_PHOTO);
            if (jsMap4Photo != null) {
                curJsMap4Photo = jsMap4Photo;
            }
        }
        LogUtils.d(TAG, getClass().getSimpleName() + " onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The swipe helper is released, the WebView is detached from its container, and then it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        swipLayoutDestory(getActivity());
        if (browser != null) {
            ll_web.removeAllViews();
            browser.removeAllViews();
            browser.destroy();
        }
    }

    /**
     * 记得释放资源
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback for onShowFileChooser (request 4). It is answered with null before it is replaced,
     * and cleared once answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private LinearLayout ll_web;

    public boolean isSwipeEnable() {
        return needSwipe;
    }

    /**
     * The three swipe hooks follow the host's lifecycle: onCreate from onViewCreated, onPostCreate
     * from the post in onActivityCreated, and onDestory from onDestroy.
     */
    protected void initSwipLayout(Activity activity) {
        SwipeLayoutHelper.onCreate(activity, isSwipeEnable());
    }

    protected void swipeLayoutRelaceLayer(Activity activity) {
        SwipeLayoutHelper.onPostCreate(activity, isSwipeEnable());
    }

    protected void swipLayoutDestory(Activity activity) {
        SwipeLayoutHelper.onDestory(activity, isSwipeEnable());
    }

    /**
     * Takes the place of the default finish in handleGoBack. It receives true when the screen
     * should close and false when the WebView went back.
     */
    public interface OnGoBackEventFinishCallback {
        /**
         * @param isFinished 是否finish了页面
         */
        void onFinish(boolean isFinished);
    }

    /**
     * Hooks for the fragment's WebView events. By default onPageStarted and onReceivedError return
     * false, so the fragment's own shouldFinish tracking and error page still run. Overriding and
     * returning true skips them.
     */
    public abstract static class WebViewLifecycleListener {
        /**
         * @param favicon window页面的图标
         * @return if return true, then will not trigger default event
         */
        public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
            return false;
        }

        /**
         * @return if return true, then will not trigger default event
         */
        public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            return false;
        }

        public void onPageFinished(WebView view, String url) {
        }

        /**
         * 在onViewCreated中调用
         */
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        }
    }
}
