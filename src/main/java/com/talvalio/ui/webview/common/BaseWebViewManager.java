/*
 * Static helpers that route URLs into the app's web screens and manage what those screens share:
 * the user agent, login and device cookies, shortcut entry points and an overlay web view. enter
 * picks a destination by URL: pages YouzanManager recognises, URLs passing
 * AppUtils.isSupportCXYJSApiV3 (opened in CommonCxWebViewActivity or PushSupportCxWebViewActivity
 * by PageType), or any other URL through WebviewManager. enterInNewTask and getNextIntents serve
 * notification launches; the latter turns class names from a launch extra into the intents
 * PushSupportCxWebViewActivity starts when it closes. Cookie writers build
 * "name=value;Domain=...;Path=/" strings for setCookies, which stores them under ROOT_COOKIE_SITE,
 * the same key getCookie reads.
 */
package com.talvalio.ui.webview.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.TipManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.AppProfile;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.PushSupportCxWebViewActivity;
import com.talvalio.util.AppStatistics;
import com.talvalio.widget.CornerCxyWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 基础的Web携带参数的页面管理器
 */
public class BaseWebViewManager {
    private static final String TAG = "BaseWebViewManager";
    /**
     * Shortcut type that findShortcutUrl maps to the add-car page.
     */
    public static final String H5_SHORTCUT_ADD_CAR = "shortcutAddCar";

    public static void enter(@NonNull Context context, String url) {
        enter(context, url, null, PageType.COMMON);
    }

    public static void enter(@NonNull Context context, String url, CxWebView.PageConfig pageConfig) {
        enter(context, url, pageConfig, PageType.COMMON);
    }

    /**
     * The shorter overloads all end here, passing request code 131 to the full form.
     */
    public static void enter(@NonNull Context context, String url, CxWebView.PageConfig pageConfig, PageType pageType) {
        enter(context, url, pageConfig, pageType, 131);
    }

    public static void enter(@NonNull Context context, String url, CxWebView.PageConfig pageConfig, PageType pageType, int requestCode) {
        // A null or empty URL is logged and ignored, with no screen started.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(BaseWebViewManager.TAG, "url为空");
            return;
        }

        // The checks run in order, so a URL that YouzanManager recognises never reaches the
        // protocol check below.
        if (YouzanManager.isYouzanPage(url)) {
            // 有赞的url
            YouzanManager.enterYouzanPage(context, url, requestCode);

        } else if (AppUtils.isSupportCXYJSApiV3(url)) {
            // 优车云协议url
            Intent intent = null;
            Class<? extends CommonCxWebViewActivity> targetActivity;

            // Only PUSH_SUPPORT picks a different activity; COMMON and IM_PAGE both fall to the
            // default, and a null pageType throws NullPointerException at this switch.
            switch (pageType) {
                case PUSH_SUPPORT:
                    targetActivity = PushSupportCxWebViewActivity.class;
                    break;
                default:
                    targetActivity = CommonCxWebViewActivity.class;
                    break;
            }

            intent = new Intent(context, targetActivity);
            intent.putExtra("url", url);
            if (pageConfig != null) {
                intent.putExtra("webPageConfig", pageConfig);
            }

            // Only an Activity context can receive a result, so other contexts start the page
            // without the request code.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }else {
            // 普通http的url
            WebviewManager.enterWithRequestCode(context, url, requestCode);
        }
    }


    /**
     * The "isPush" flag is what makes PushSupportCxWebViewActivity install its back handler. No
     * "nextAcitivtiesName" extra is set, so on close that activity gets no follow-up intents and
     * can only fall back to starting MainActivity.
     */
    public static void enterInNewTask(Context context, String url, boolean isPush){
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("isPush",isPush);
        intent.setClass(context, PushSupportCxWebViewActivity.class);

        // When the app is in the background, MainActivity is started in the same call beneath the
        // web page, so backing out of the page returns to the main screen.
        if (!AppUtils.isAppForeground(context)) {
            LogUtils.i("-->", "isAppForeground false");

            Intent intent_Activity = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance instead of
            // stacking another one.
            intent_Activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{intent_Activity,intent});
        } else {
            LogUtils.i("-->", "isAppForeground true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{intent});
        }
    }

    /**
     * 关闭伪webView页面，用此方法。SupportCxWebViewActivity、PushSupportCxWebViewActivity、WebActivity除外。
     *
     * @param context
     */
    public static void finish(Context context) {
        if (context == null) {
            return;
        }
        // MainActivity and non-Activity contexts are left alone, and an activity that is already
        // finishing is not finished again.
        if (context instanceof Activity && !(context instanceof MainActivity)) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Returns true only when it appended the private agent. Example: UA "X" and private agent "P"
     * become "XP"; a later call finds "P" contained and returns false, so the suffix is never
     * doubled.
     */
    public static boolean replaceUserAgent(WebView webView) {
        if (webView == null) {
            return false;
        }

        WebSettings settings = webView.getSettings();
        if (settings == null) {
            return false;
        }

        String originUA = settings.getUserAgentString();
        LogUtils.i("--->", "修改UA前：" + originUA);

        String agent = AppUtils.getAppVersion(MainApplication.getContext());
        // The private agent string comes from a string resource formatted with the app version, so
        // the UA changes with each app version.
        String privateAgent = MainApplication.getContext().getString(R.string.webview_private_agent, agent);
        if (originUA.contains(privateAgent)) {
            LogUtils.i("--->", "修改UA：之前已经修改过，本次无需修改");
            return false;
        } else {
            LogUtils.i("--->", "修改UA：" + privateAgent);
            String targetUA = originUA + privateAgent;
            settings.setUserAgentString(targetUA);
            LogUtils.i("--->", "修改UA后：" + settings.getUserAgentString());
            return true;
        }
    }


    /**
     * 获取，并且按顺序的Intents集合信息
     *
     * @param activity 上一页Activity
     * @return
     */
    public static Intent[] getNextIntents(Activity activity) {
        // An empty array rather than null, so callers such as closeViews can read length directly.
        Intent[] intents = new Intent[0];
        if (activity == null || activity.isFinishing()) {
            return intents;
        }

        Intent intent = activity.getIntent();
        List<String> nextActivityNames = new ArrayList<>();
        // Senders must use exactly this extra key for the list of activity class names.
        if (intent.hasExtra("nextAcitivtiesName")) {
            nextActivityNames.addAll(intent.getStringArrayListExtra("nextAcitivtiesName"));
        }
        if (nextActivityNames.size() > 0) {
            List<Class> targetClasses = new ArrayList<>();
            // Each entry must be a fully qualified class name; empty entries are skipped and
            // unknown ones raise a toast and are dropped. Example: ["a.B", "", "x.Missing"] with
            // a.B loadable yields one intent.
            for (String name : nextActivityNames) {
                if (!TextUtils.isEmpty(name)) {
                    try {
                        Class<?> clazz = Class.forName(name);
                        if (clazz != null) {
                            targetClasses.add(clazz);
                        }
                    } catch (ClassNotFoundException e) {
                        ToastUtil.toastFree("页面传递出错，请提供页面全名称，含包名");
                    }
                }
            }
            // Intents keep the order of the names list, which sets the back stack order in
            // startActivities.
            intents = new Intent[targetClasses.size()];
            for (int i = 0; i < intents.length; i++) {
                Intent nextIntent = genIntent(activity, intent, targetClasses.get(i));
                intents[i] = nextIntent;
            }
        }

        return intents;
    }

    /**
     * Builds a plain explicit intent for clazz, using activity as the context.
     */
    private static Intent genIntent(Activity activity, Intent intent, Class<Activity> clazz) {
        // for extra...
        return new Intent(activity, clazz);
    }


    /**
     * Returns silently on a null view, context or intent; a result comes back only when the view's
     * context is an Activity.
     */
    public static void startActivity(CxWebView cxWv, Intent intent, int requestCode) {
        if (cxWv == null) {
            return;
        }
        if (cxWv.getContext() == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        if (cxWv.getContext() instanceof Activity) {
            ((Activity) cxWv.getContext()).startActivityForResult(intent, requestCode);
        } else {
            cxWv.getContext().startActivity(intent);
        }

    }

    /**
     * 为webView设置是否可以调试（离线包在线调试）
     */
    public static void setWebViewDebuggingEnable() {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19 on, so older devices skip
        // the call; here it is passed false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(false);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    /**
     * 同步登录用户信息到H5中。
     */
    public static void synLoginCookies(Context context) {
        // userId and userToken are written empty when no user is logged in, while the X variants
        // always carry whatever UserManager returns; all five go out in one setCookies call.
        String D_userId = "userId=" +
                ((UserManager.isLogined() ? UserManager.getUser().getAccountId() : ""))
                + ";Domain=.vq-site.example;Path=/";
        String D_userIdx = "userIdX=" +
                UserManager.getUser().getAccountId()
                + ";Domain=.vq-site.example;Path=/";
        String D_userToken = "userToken=" +
                ((UserManager.isLogined() ? UserManager.getToken() : ""))
                + ";Domain=.vq-site.example;Path=/";
        String D_userTokenx = "userTokenX=" +
                UserManager.getToken()
                + ";Domain=.vq-site.example;Path=/";
        String D_userLevel = "userLevel=" +
                UserManager.getLevel()
                + ";Domain=.vq-site.example;Path=/";

        setCookies(context, D_userId, D_userIdx, D_userToken, D_userTokenx, D_userLevel);

        // 测试环境额外写入带test_前缀的cookie
        if (AppProfile.env == Constants.Env.TEST) {

            String month_userId = "test_" + D_userId;
            String month_userIdx = "test_" + D_userIdx;
            String month_userToken = "test_" + D_userToken;
            String month_userTokenx = "test_" + D_userTokenx;
            String month_userLevel = "test_" + D_userLevel;

            setCookies(context, month_userId, month_userIdx, month_userToken, month_userTokenx, month_userLevel);
        }

    }

    /**
     * 设置用户的deviceId
     *
     * @param context
     */
    public static void setDeviceIdCookies(Context context) {
        String deviceId = "deviceId=" +
                UserManager.getUser().getDeviceId()
                + ";Domain=.vq-site.example;Path=/";

        // deviceType is always the literal "Android".
        String deviceType = "deviceType=" +
                "Android"
                + ";Domain=.vq-site.example;Path=/";

        setCookies(context, deviceId, deviceType);
    }

    /**
     * Every value is stored under ROOT_COOKIE_SITE, and the Domain attribute inside each string
     * decides which hosts receive it. Errors are logged and swallowed, so callers cannot tell
     * whether the write worked.
     */
    public static void setCookies(Context context, String... values) {
        if (values == null || values.length == 0) {
            return;
        }
        try {
            // CookieSyncManager.getInstance fails unless createInstance has been called, so this
            // must precede the sync below on older APIs.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            //设置为true
            cookieManager.setAcceptCookie(true);
            for (String value : values) {
                cookieManager.setCookie(ROOT_COOKIE_SITE, value);
            }
            //API版本在21 及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //使用cookieManager.flush()

                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Cookie设置失败", e);
        }

    }

    /**
     * Shared by setCookies and getCookie, so reads see exactly the cookies written here.
     */
    private static final String ROOT_COOKIE_SITE = "http://www.vq-site.example";

    /**
     * Returns null when no cookie exists or reading fails. Example: cookie string "a=1; b=2" with
     * keys {"b","c"} gives {"2", null}, since " b" is trimmed and compared ignoring case, and
     * unmatched keys stay null.
     */
    public static String[] getCookie(String[] queryKeys) {
        String[] result = null;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(ROOT_COOKIE_SITE);
            if (TextUtils.isEmpty(cookieStr)) {
                return result;
            }

            String[] cookies = cookieStr.split(";");
            // 查询所有
            if (queryKeys == null || queryKeys.length == 0) {
                // With no keys, the result holds only the values in cookie order, and an entry
                // without "=" becomes "".
                result = new String[cookies.length];
                for (int i = 0; i < cookies.length; i++) {
                    String cookie = cookies[i];
                    String[] element = cookie.split("=");
                    if (element.length >= 2) {
                        result[i] = StringUtil.nullToEmpty(element[1]);
                    }else {
                        result[i] = "";
                    }
                }
                LogUtils.i("--->", "读取所有cookie：" + result.length);

                return result;
            } else {
                // 查询指定
                result = new String[queryKeys.length];
                for (int i = 0; i < cookies.length; i++) {
                    String cookie = cookies[i];
                    String[] element = cookie.split("=");
                    if (element.length >= 2) {
                        for (int k = 0; k < queryKeys.length; k++) {
                            if (StringUtil.nullToEmpty(element[0]).trim().equalsIgnoreCase(queryKeys[k])) {
                                result[k] = StringUtil.nullToEmpty(element[1]);
                            }
                        }
                    }
                }
                LogUtils.i("--->", "读取指定cookie：" + Arrays.toString(queryKeys));

                return result;
            }

        } catch (Exception e) {
            LogUtils.e(BaseWebViewManager.TAG, "Cookie读取失败", e);
        }

        return result;
    }

    /**
     * 查询并启动快捷方式对应的H5页面
     * @return 如果这个参数对应着快捷方式则返回true，否则返回false
     */
    public static boolean findShortcutTargetUrl(Context context, String shortCutType, final OnUrlPrepared onUrlPreparedCallback) {
        // Returns true as soon as the type maps to a URL; the callback comes later, once
        // AppManager reports that no init is needed or that activation or token update ended,
        // whether or not it succeeded.
        final String shortcutUrl = findShortcutUrl(shortCutType);
        if (!TextUtils.isEmpty(shortcutUrl)) {
            // 如果是需要快捷键支持的
            AppManager.initAppIfNeed(context, new AppManager.OnAppInitCallback() {
                @Override
                public void onNoNeedInit() {
                    super.onNoNeedInit();
                    onAppInited(shortcutUrl, onUrlPreparedCallback);
                }

                @Override
                public void onActivateOrTokenUpdateFinish(boolean success, String errMsg) {
                    super.onActivateOrTokenUpdateFinish(success, errMsg);
                    onAppInited(shortcutUrl, onUrlPreparedCallback);
                }
            });

            // 是快捷方式
            return true;
        } else {
            // 不是快捷方式
            return false;
        }
    }

    private static String findShortcutUrl(String cmd){
        // The empty check also keeps a null cmd away from the string switch, which would throw on
        // null.
        if (TextUtils.isEmpty(cmd)) {
            return null;
        }

        String url = null;
        switch (cmd) {
            case H5_SHORTCUT_ADD_CAR:
                // 添加车辆
                url = Constants.DefH5Index.getAddCar();
                // The statistics event is recorded on every lookup of this shortcut, before the
                // app is initialised.
                AppStatistics.onEvent(R.string.event_cxyapp_e_sc_carInfo_addCar);
                break;
        }

        return url;
    }

    private static void onAppInited(String url, OnUrlPrepared onUrlPreparedCallback) {
        if (onUrlPreparedCallback == null) {
            return;
        }

        onUrlPreparedCallback.callback(url);
    }

    public interface OnUrlPrepared{
        void callback(String url);
    }

    public static void showMaskWeb(@NonNull ViewGroup contentView, String url) {
        final Context context = contentView.getContext();
        if (context == null) {
            return;
        }


        // The overlay's web view is registered with MainActivity when that is the host, its
        // toolbar is hidden and its progress bar turned off before loading.
        final ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vg_mask_web_view, null);
        final CornerCxyWebView cwv = (CornerCxyWebView) vg.findViewById(R.id.cwv);
        if (context instanceof MainActivity) {
            ((MainActivity) context).addNeedLicenseActivityLifeCWVs(cwv);
        }
        CxWebView.PageConfig config = new CxWebView.PageConfig();
        config.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        final View extraView = TipManager.showExtraUI(contentView, vg);
        cwv.setPageConfig(config);
        cwv.setShowProgressBar(false);
        // When the page's script side signals completion, the web view is finished and the overlay
        // fades out and is removed; if no overlay view was added, only the web view is finished.
        cwv.start(url, false, new SnackAdManager.MaskWebJsInterface(context, cwv, new AsyncCallBack() {
            @Override
            public void onFinish() {
                cwv.finish();
                if (extraView == null) {
                    return;
                }
                extraView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                TipManager.hideExtraUI(null, extraView);
            }
        }));

        // If TipManager returned no view, the page still loads but gets no show animation or close
        // button.
        if (extraView == null) {
            return;
        }

        // Kept invisible until the posted runnable runs after layout, which then adds status-bar
        // top padding on API 19 and above and fades the overlay in.
        extraView.setVisibility(View.INVISIBLE);
        extraView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    vg.setFitsSystemWindows(false);
                    vg.setPadding(0,
                            DisplayUtils.getStatusBarHeight(context),
                            0,
                            0);
                }

                extraView.setVisibility(View.VISIBLE);
                extraView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            }
        });
        // Setting a listener, even null, makes the view clickable, so taps on the overlay are
        // consumed instead of reaching the views beneath.
        extraView.setOnClickListener(null);

        // 关闭
        View ibClose = vg.findViewById(R.id.ib_close);
        if (ibClose != null) {
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cwv.finish();
                    extraView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    TipManager.hideExtraUI(null, extraView);
                }
            });
        }
    }

    /**
     * Only PUSH_SUPPORT changes which activity enter opens; IM_PAGE is handled there exactly like
     * COMMON.
     */
    public static enum PageType {
        /**
         * 普通页面，不支持推送回退的
         */
        COMMON,
        /**
         * 用于跳转通知页面，支持返回上一页，有上一页跳转上一页，无上一页跳首页
         */
        PUSH_SUPPORT,
        /**
         * 即时通信界面
         */
        IM_PAGE,
        ;
    }
}
