/*
 * Routes the user to native screens, H5 web pages and WeChat mini programs. A scheme launch goes
 * through handleLaunchAppByScheme, which turns the Uri into a UrlConverter by cutting
 * marker-delimited query values. It then records a statistics event, dispatches on the host in
 * jumpFromScheme, and may start an upload task. Most H5 entry points build a JumpHelper and pass
 * it to toH5ByAppSetting. That method opens a known URL directly, or else looks up an app setting
 * asynchronously, falls back to the helper's default URL, and calls itself again with the resolved
 * URL. Anonymous JumpHelper subclasses override fillUrl to append an id to whichever URL is
 * chosen.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.cxystatistics.base.EventBizBean;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.task.UploadDataOfLaunchBySchemeTask;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.UrlConverter;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppStatistics;

import java.net.URLDecoder;

/**
 * 负责跳转网页或原生页面的工作
 */
public class JumpManager {
    private static final String TAG = "JumpManager";

    public static final String SY_CHABANWEIZHANG = "sy_chabanweizhang";

    /**
     * The tab index travels as the TAB_INDEX extra. FLAG_ACTIVITY_NEW_TASK is only added on
     * request; Android needs it when starting an activity from a context that is not an Activity.
     */
    public static void toMainActivity(Context context, int tabIndex, boolean needNewTask) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        if (needNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(Constants.IntentKey.TAB_INDEX, tabIndex);
        context.startActivity(intent);
    }

    public static void toWebViewNeedNewTask(Context context, String url) {
        // The flag argument to enterInNewTask is fixed at true. toH5ByAppSetting takes this path
        // whenever the helper asks for a new task.
        BaseWebViewManager.enterInNewTask(context, url, true);
    }

    private static void toTargetClassWithNoParameters(Context context, Class targetClass) {
        Intent intent = generateIntentWithClass(context, targetClass);
        // MainActivity is started alone. Any other target is started on top of MainActivity, so
        // Back from the target lands on MainActivity instead of leaving the app.
        if (targetClass.equals(MainActivity.class)) {
            context.startActivity(intent);
        } else {
            packageMainActivityAndStartActivities(context, intent);
        }
    }

    /**
     * generate an intent without any flags
     */
    public static Intent generateIntentWithClass(Context context, Class targetClass) {
        Intent intent = new Intent();
        intent.setClass(context, targetClass);
        return intent;
    }

    /**
     * package MainActivity to the intent, and start the array
     */
    public static void packageMainActivityAndStartActivities(Context context, Intent intent) {
        // In the array the last intent is shown on top, and MainActivity sits beneath it in the
        // back stack.
        context.startActivities(new Intent[]{
                new Intent(context, MainActivity.class),
                intent
        });
    }

    /**
     * 处理从scheme启动App的跳转
     *
     * @param createorIntent
     */
    public static void handleLaunchAppByScheme(Activity activity, @Nullable Intent createorIntent) {
        // Returns silently when there is no intent or no data Uri, so an ordinary launch without a
        // scheme link does nothing here.
        if (null == createorIntent || null == createorIntent.getData()) {
            return;
        }

        UrlConverter urlConverter = packageDataOfUriToUrlConverter(createorIntent.getData());

        //数据统计
        String pageCode = WebviewManager.getPreUrl(urlConverter.paramA);
        // The event's second attribute comes from paramA via WebviewManager.getPreUrl. The event
        // is sent before the jump, so it is recorded for every host, including unrecognised ones.
        AppStatistics.onEvent(new EventBizBean(activity.getResources().getString(R.string.event_launch_app_type)).setAttr1("scheme").setAttr2(pageCode));

        //跳转
        jumpFromScheme(activity, urlConverter);

        //统计上传数据
        if (!TextUtils.isEmpty(urlConverter.token) || !TextUtils.isEmpty(urlConverter.activityCode)) {
            // Extraction turns unmarked values into empty strings, so the upload runs only when at
            // least one of token or activityCode was found between its markers.
            new UploadDataOfLaunchBySchemeTask(urlConverter.activityCode, urlConverter.token).execute();
        }
    }

    /**
     * 把获得的{@link Uri}数据包装成本地使用的数据结构
     *
     * @param uri
     * @return
     */
    @NonNull
    private static UrlConverter packageDataOfUriToUrlConverter(@NonNull Uri uri) {
        //host
        String host = StringUtil.nullToEmpty(uri.getHost());

        //scheme
        String scheme = StringUtil.nullToEmpty(uri.getScheme());

        //token，取<ts>与<te>之间的内容
        String sxToken = StringUtil.nullToEmpty(uri.getQueryParameter("token"));
        // Keeps only the text between the first "<ts>" and the first "<te>". For "x<ts>abc<te>y",
        // the start is 1+4=5 and the end is 8, giving "abc". If "<te>" is missing, indexOf gives
        // -1 and the check fails, so the value is "". The same happens when "<te>" comes before
        // the end of "<ts>". Adjacent markers "<ts><te>" also give "".
        if (sxToken.contains("<ts>") && sxToken.indexOf("<te>") >= sxToken.indexOf("<ts>") + "<ts>".length()) {
            sxToken = sxToken.substring(sxToken.indexOf("<ts>") + "<ts>".length(), sxToken.indexOf("<te>"));
        } else {
            sxToken = "";
        }

        //activityCode，取<acs>与<ace>之间的内容
        String activityCode = StringUtil.nullToEmpty(uri.getQueryParameter("activityCode"));
        // Same extraction rule as the token, using the <acs> and <ace> markers.
        if (activityCode.contains("<acs>") && activityCode.indexOf("<ace>") >= activityCode.indexOf("<acs>") + "<acs>".length()) {
            activityCode = activityCode.substring(activityCode.indexOf("<acs>") + "<acs>".length(), activityCode.indexOf("<ace>"));
        } else {
            activityCode = "";
        }

        //paramA，取<pas>与<pae>之间的内容
        String pageCode = StringUtil.nullToEmpty(uri.getQueryParameter("paramA"));
        // The paramA value becomes UrlConverter.paramA. jumpFromScheme reads it as a car id, an
        // encoded URL or a coupon id, depending on the host.
        if (pageCode.contains("<pas>") && pageCode.indexOf("<pae>") >= pageCode.indexOf("<pas>") + "<pas>".length()) {
            pageCode = pageCode.substring(pageCode.indexOf("<pas>") + "<pas>".length(), pageCode.indexOf("<pae>"));
        } else {
            pageCode = "";
        }

        //paramB，取<pbs>与<pbe>之间的内容
        String b_data = StringUtil.nullToEmpty(uri.getQueryParameter("paramB"));
        // Same extraction rule, using the <pbs> and <pbe> markers.
        if (b_data.contains("<pbs>") && b_data.indexOf("<pbe>") >= b_data.indexOf("<pbs>") + "<pbs>".length()) {
            b_data = b_data.substring(b_data.indexOf("<pbs>") + "<pbs>".length(), b_data.indexOf("<pbe>"));
        } else {
            b_data = "";
        }

        //构成数据体
        UrlConverter urlConverter = new UrlConverter();
        // Every field is non-null because absent values become empty strings. This matters because
        // jumpFromScheme switches on host, and a switch on a null String throws
        // NullPointerException.
        urlConverter.activityCode = activityCode;
        urlConverter.host = host;
        urlConverter.paramA = pageCode;
        urlConverter.paramB = b_data;
        urlConverter.scheme = scheme;
        urlConverter.token = sxToken;

        return urlConverter;
    }

    /**
     * 根据【UrlConverter】对象中的信息跳转到相应的指定功能或页面中
     *
     * @param activity
     * @param urlConverter
     */
    private static void jumpFromScheme(Activity activity, UrlConverter urlConverter) {
        String host = urlConverter.host;
        String pageCode = urlConverter.paramA;
        String b_data = urlConverter.paramB;
        //根据host跳转
        switch (host) {
            // Does nothing when the link arrives while already inside MainActivity; otherwise it
            // opens MainActivity on tab 1 in the current task.
            case "home":
                if (!(activity instanceof MainActivity)) {
                    toMainActivity(activity, 1, false);
                }
                break;
            //违章列表
            case "violationList":
                // paramA is used as the car id. toViolationList returns early on an empty id, so a
                // link without <pas> markers opens nothing.
                toViolationList(activity, null, pageCode, true);
                break;
            //封装链接打开
            case "openWebView":
                if (!TextUtils.isEmpty(pageCode)) {
                    try {
                        // paramA is URL-decoded before opening; for example "%3A" becomes ":". A
                        // malformed escape such as "%zz" throws IllegalArgumentException, which is
                        // logged so the launch still continues.
                        toWebViewNeedNewTask(activity, URLDecoder.decode(pageCode));
                    } catch (IllegalArgumentException e) {
                        LogUtils.e(TAG, "openWebView decode error: " + pageCode);
                    }
                }
                break;
            //个人中心
            case "me":
                // Inside MainActivity it switches in place through showFragment. From any other
                // activity it starts MainActivity with tab index 5.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showFragment(5, false);
                } else {
                    toMainActivity(activity, 5, false);
                }
                break;
            //查驾驶证积分
            case "queryLicenseScore":
                // A null sxToken forces the URL to come from the h5IndexDrivingLicence setting.
                toDrivingLicenceList(activity, null, true);
                break;
            //优惠券列表
            case "couponList":
                toCouponList(activity, true, true);
                break;
            //优惠券详情
            case "couponDetail":
                if (!TextUtils.isEmpty(pageCode)) {
                    // An empty coupon id skips the jump entirely, with no fallback to the main
                    // screen.
                    toCouponDtl(activity, pageCode, true, true);
                }
                break;
            // Any unknown host, including an empty one, is logged and opens MainActivity tab 1.
            // Unlike "home", this happens even when already inside MainActivity.
            default:
                LogUtils.i(TAG, "不可识别的跳转参数：" + host);
                toMainActivity(activity, 1, false);
                break;
        }
    }

    /**
     * 去添加车辆页面
     *
     * @param context    当前页面的上下文
     * @param sxToken    直接打开的地址，为空时读取配置
     */
    public static void toAddCar(Context context, String sxToken) {
        // A non-empty sxToken is opened as it is. Otherwise the h5IndexAddCar setting is used,
        // then the default add-car URL, always in the current task.
        toH5ByAppSetting(context, new JumpHelper(sxToken)
                .setSettingKey("h5IndexAddCar")
                .setDefUrl(Constants.DefH5Index.getAddCar())
                .setNeedNewTask(false));
    }

    /**
     * 去编辑车辆页面
     *
     * @param context    当前页面的上下文
     * @param sxToken    直接打开的地址，为空时读取配置
     * @param car_id     车辆id
     */
    public static void toEditCar(Context context, String sxToken, final String car_id) {
        toH5ByAppSetting(context, new JumpHelper(sxToken) {
            @Override
            public String fillUrl(String newUrl) {
                // The id is appended directly to whichever URL was chosen, including a
                // caller-supplied sxToken. The base must therefore end where the id belongs: a
                // base ending in "carId=" and id "42" give "...carId=42".
                newUrl = newUrl + car_id;
                return newUrl;
            }
        }.setSettingKey("h5IndexEditCar")
                .setDefUrl(Constants.DefH5Index.getEditCar())
                .setNeedNewTask(false));
    }

    /**
     * 去车辆违章详情页面
     *
     * @param context    当前页面的上下文
     * @param sxToken    直接打开的地址，为空时读取配置
     * @param car_id     车辆id
     * @param needNewTask 是否添加新任务栈至app中
     */
    public static void toViolationList(final Context context, String sxToken, final String car_id, boolean needNewTask) {
        // An empty car id returns before any lookup, so neither a page nor the main-screen
        // fallback opens.
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        toH5ByAppSetting(context, new JumpHelper(sxToken) {
            @Override
            public String fillUrl(String newUrl) {
                newUrl = newUrl + car_id;
                return newUrl;
            }
        }.setSettingKey("h5IndexViolationList")
                .setDefUrl(Constants.DefH5Index.getViolationList())
                .setNeedNewTask(needNewTask));
    }

    /**
     * 去处理违章页
     * @param context 当前页面的上下文
     */
    public static void toInvestigateViolationList(final Context context) {
        // No default URL is set. If the setting is missing, JumpHelper's default fallback sends
        // the user to MainActivity tab 1 in a new task.
        toH5ByAppSetting(context, new JumpHelper(null)
                .setSettingKey("h5IndexViolationsHandle")
                .setNeedNewTask(true));
    }

    /**
     * 去驾驶证积分列表页面
     *
     * @param context    当前页面的上下文
     * @param sxToken    直接打开的地址，为空时读取配置
     * @param needNewTask 是否添加新任务栈至app中
     */
    public static void toDrivingLicenceList(Context context, String sxToken, boolean needNewTask) {
        // No default URL here either. A missing setting falls back to MainActivity, which starts
        // in a new task only when needNewTask is true.
        toH5ByAppSetting(context, new JumpHelper(sxToken)
                .setSettingKey("h5IndexDrivingLicence")
                .setNeedNewTask(needNewTask));
    }

    /**
     * 去优惠劵列表页面
     *
     * @param context    当前页面的上下文
     * @param needNewTask 是否添加新任务栈至app中
     * @param needToMainIfFailed 失败时是否去主页面
     */
    public static void toCouponList(Context context, boolean needNewTask, boolean needToMainIfFailed) {
        toH5ByAppSetting(context, new JumpHelper(null)
                .setSettingKey("h5IndexCouponList")
                .setNeedNewTask(needNewTask)
                .setNeedToMainIfFailed(needToMainIfFailed));
    }

    /**
     * 去优惠劵详情页面
     *
     * @param context    当前页面的上下文
     * @param couponId   优惠劵ID
     * @param needNewTask 是否添加新任务栈至app中
     * @param needToMainIfFailed 失败时是否去主页面
     */
    public static void toCouponDtl(final Context context, final String couponId, final boolean needNewTask, final boolean needToMainIfFailed) {
        if (TextUtils.isEmpty(couponId)) {
            return;
        }
        toH5ByAppSetting(context, new JumpHelper(null) {
            @Override
            public String fillUrl(String newUrl) {
                // couponId is concatenated onto the resolved URL as it is, with no separator
                // added.
                newUrl = newUrl + couponId;
                return newUrl;
            }
        }.setSettingKey("h5IndexCouponDtl")
                .setNeedNewTask(needNewTask)
                .setNeedToMainIfFailed(needToMainIfFailed));
    }

    /**
     * 跳转查违章订单列表
     */
    public static void toOrderList(Context context, boolean needNewTask, boolean needToMainIfFailed) {
        // This is one of the few lookups with a default URL, so the main-screen fallback only
        // applies if that default is also empty.
        toH5ByAppSetting(context, new JumpHelper(null)
                .setSettingKey("h5IndexOrderList")
                .setDefUrl(Constants.DefH5Index.getMyOrder())
                .setNeedNewTask(needNewTask)
                .setNeedToMainIfFailed(needToMainIfFailed));
    }

    /**
     * 跳转查违章订单详情页
     *
     * @param orderId 订单id
     */
    public static void toViolationOrderDtl(Context context, final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Both the new task and the main-screen fallback are off, so a missing setting with no
        // default simply does nothing.
        toH5ByAppSetting(context, new JumpHelper(null) {
            @Override
            public String fillUrl(String newUrl) {
                newUrl = newUrl + orderId;
                return newUrl;
            }
        }.setSettingKey("h5IndexViolationOrderDtl")
                .setNeedNewTask(false)
                .setNeedToMainIfFailed(false));
    }

    /**
     * 跳转到某个特定的H5页面，已有url时直接打开，否则优先采用app配置参数，如果不存在再采用默认URL
     */
    private static void toH5ByAppSetting(final Context context, final JumpHelper jumpHelper) {
        // A missing setting key aborts even when a URL is already present, so every caller must
        // set one.
        if (null == context || null == jumpHelper || TextUtils.isEmpty(jumpHelper.getSettingKey())) {
            return;
        }

        if (!TextUtils.isEmpty(jumpHelper.getUrl())) {
            // fillUrl runs only here, on the final URL. The id is therefore appended exactly once,
            // whether the URL came from the caller, the setting or the default.
            String url = jumpHelper.fillUrl(jumpHelper.getUrl());
            if (jumpHelper.isNeedNewTask()) {
                toWebViewNeedNewTask(context, url);
            } else {
                BaseWebViewManager.enter(context, url);
            }
            return;
        }

        //查询app配置中是否有缓存
        AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask(jumpHelper.getSettingKey(), new AppBaseSettingManager.AppBaseSettingGotCallback() {
            @Override
            public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
                // A null setting or an empty value both fall through to the default URL, which may
                // itself be null.
                String url = appBaseSetting == null ? "" : appBaseSetting.getModelValue();
                if (TextUtils.isEmpty(url)) {
                    url = jumpHelper.getDefUrl();
                }

                if (!TextUtils.isEmpty(url)) {
                    // setUrl changes this same helper so it carries a non-empty URL. The recursive
                    // call then takes the direct-open branch and does not query the settings
                    // again.
                    toH5ByAppSetting(context, jumpHelper.setUrl(url));
                } else if (jumpHelper.isNeedToMainIfFailed()) {
                    // Opens tab 1, using the helper's new-task flag because the callback may run
                    // without a foreground activity context.
                    toMainActivity(context, 1, jumpHelper.isNeedNewTask());
                }
            }
        });
    }

    /**
     * Mutable parameter holder for a single jump. Each setter returns this so calls chain.
     * toH5ByAppSetting later overwrites url with the resolved address, so one instance should not
     * be reused across jumps.
     */
    public static class JumpHelper {
        private String url; //address
        @Nullable
        private String defUrl; //default address
        @NonNull
        private String settingKey;
        /**
         * Defaults to false, so the page opens in the current task unless a caller asks otherwise.
         */
        private boolean isNeedNewTask;
        private boolean isNeedToMainIfFailed = true; //失败时是否跳转到首页

        /**
         * A non-empty url passed here bypasses the setting lookup entirely.
         */
        public JumpHelper(@Nullable String url) {
            this.url = url;
        }

        @Nullable
        private String getUrl() {
            return url;
        }

        public JumpHelper setUrl(String url) {
            this.url = url;
            return this;
        }

        @Nullable
        public String getDefUrl() {
            return defUrl;
        }

        public JumpHelper setDefUrl(@Nullable String defUrl) {
            this.defUrl = defUrl;
            return this;
        }

        public JumpHelper setSettingKey(@NonNull String settingKey) {
            this.settingKey = settingKey;
            return this;
        }

        @NonNull
        public String getSettingKey() {
            return settingKey;
        }

        public boolean isNeedNewTask() {
            return isNeedNewTask;
        }

        /**
         * 设置是否需要把跳转页面添加新任务栈
         *
         * @param needNewTask true表示需要stack in new task
         * @return
         */
        public JumpHelper setNeedNewTask(boolean needNewTask) {
            isNeedNewTask = needNewTask;
            return this;
        }

        public boolean isNeedToMainIfFailed() {
            return isNeedToMainIfFailed;
        }

        public JumpHelper setNeedToMainIfFailed(boolean needToMainIfFailed) {
            isNeedToMainIfFailed = needToMainIfFailed;
            return this;
        }

        @Override
        public String toString() {
            return "JumpHelper{" +
                    "url='" + url + '\'' +
                    ", defUrl='" + defUrl + '\'' +
                    ", settingKey='" + settingKey + '\'' +
                    ", isNeedNewTask=" + isNeedNewTask +
                    ", isNeedToMainIfFailed=" + isNeedToMainIfFailed +
                    '}';
        }

        /**
         * 允许在获得url之后，对url进行再次填充，比如用于某些特殊参数的填充
         *
         * @param newUrl 可能已经被添加相关参数的url地址
         * @return 已经补充完全的url地址
         */
        public String fillUrl(String newUrl) {
            // The base version returns the URL unchanged. Subclasses append ids here.
            return newUrl;
        }
    }

    /**
     * 跳转到【wx】
     *
     * @param context
     * @param scheme
     */
    public static void toWXApp(Context context, String scheme) {
        try {
            // Reads userName, path and miniProgramType from the query string of the given scheme.
            Uri pageUri = Uri.parse(scheme);
            //原生小程序 用户名原id
			String userName = pageUri.getQueryParameter("userName");
			//原生小程序 页面地址
			String path = pageUri.getQueryParameter("path");
			//正式版为 0，测试版为 1，体验版为 2
			String miniProgramtype = pageUri.getQueryParameter("miniProgramType");
            if (TextUtils.isEmpty(userName)) {
                LogUtils.e("-->", "toWXApp error: url=" + scheme);
            }
			// A missing path is sent as an empty string.
			if (TextUtils.isEmpty(path)){
				path = "";
			}
			// Starts from the release type, so a missing or unrecognised miniProgramType launches
			// the release build.
			int miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
			if ("0".equals(miniProgramtype)){
				miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
			}else if ("1".equals(miniProgramtype)){
				miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
			}else if ("2".equals(miniProgramtype)){
				miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
			}
            // jumpWxApp's boolean result is discarded. Any exception, from parsing or from the
            // launch, is printed and swallowed, so callers get no signal of failure.
            jumpWxApp(context, userName, path,miniprogramType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns false after a toast when WeChat is not installed. Otherwise it builds a launch
	 * request for the given user name, path and type and returns the result of sendReq.
	 */
	public static boolean jumpWxApp(Context mContext, String userName, String path,int miniprogramType) {
        //获取微信OpenApi
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()){
			//提醒用户没有安装微信
			ToastUtil.toastFree("您还没打开微信或是没安装");
			return false;
		}
        // The app id is registered with the API before the request is sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
		req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
		return api.sendReq(req);

    }
}
