/*
 * Static helpers that connect the app's WebView pages with native screens and data. The enter
 * overloads all funnel into one method that routes a URL to one of three page types, and getUrl
 * and replaceUrl later work out the final address from the launch intent and fill in placeholder
 * tokens. The JS bridge handlers each read "commandId", "command" and "callback" from the page's
 * request map. They build a reply envelope with wrapH5ResponseParameters and deliver it through
 * loadUrl, which posts a javascript: URL onto the WebView's message queue. Image compression and
 * picture upload run in AsyncTasks that answer the page the same way, and the static
 * isUploadingPicture flag lets only one upload run at a time.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.cxystatistics.manager.StatisticsManager;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.config.LogConfig;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.http.network.H5NetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.CommonWebViewFragmentActivity;
import com.talvalio.ui.activity.GetPicActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.PromotionWebviewActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.file.FileHander;
import com.talvalio.widget.amap.MyAMapLocationListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;
import com.talvalio.ui.webview.common.JsApiConstants;

public class WebviewManager {
    private static final String TAG = "WebviewManager";
    /**
     * Package-visible static flag shared by every caller. uploadPicture sets it on entry and
     * clears it in its onPostExecute, so a second call made while an upload is in flight returns
     * at once and that page never gets a callback.
     */
    static boolean isUploadingPicture = false;

    /** 普通进入 */
    public static void enter(Context context, String url) {
        // Delegates with request code 131, no broadcast handling, no push or banner marker and the
        // title bar shown.
        enter(context, false, url, false, 131, false);
    }

    /** 可指定是否隐藏标题栏的进入 */
    public static void enter(Context context, String url, boolean isHideTitleLayout) {
        // Same defaults as the plain overload, except that the caller decides whether the title
        // bar is hidden.
        enter(context, false, url, false, 131, isHideTitleLayout);

    }

    /** 广播启动页面，划屏效果 */
    public static void enter(Context context, boolean isBoardCast,
            String url, boolean isBannerAdv) {
        // Keeps the default request code 131 and shows the title bar. isBoardCast switches the
        // generic branch to startActivity, so no result is ever returned.
        enter(context, isBoardCast, url, isBannerAdv, 131, false);
    }

    /** 设定requestCode的进入 */
    public static void enterWithRequestCode(Context context, String url,
            int requestCode) {

        // Only the request code differs from the plain overload. It matters only on the
        // startActivityForResult path or for the JSApi V3 and YouzanManager routes that receive
        // it.
        enter(context, false, url, false, requestCode, false);
    }


    /** 打开网页：有赞页面、支持 JSApi V3 的页面或通用网页页面 */
    public static void enter(Context context, boolean isBoardCast,
            String url, boolean isBannerAdv, int requestCode, boolean isHideTitleLayout) {
        // The intent is filled only on the generic branch; the other two routes build their own
        // launch.
        Intent it = new Intent();
        // A null or empty url skips all routing and only shows a toast.
        if (!TextUtils.isEmpty(url)) {
            // Route order decides the outcome: the YouzanManager check wins first, then the JSApi
            // V3 check, then the generic activity. A URL that matches several is opened by the
            // first matching route only.
            if (YouzanManager.isYouzanPage(url)) {
                YouzanManager.enterYouzanPage(context, url, requestCode);
            } else if(MyAppUtils.isSupportCXYJSApiV3(url)) {
                // isBannerAdv picks the PUSH_SUPPORT page type over COMMON. isBoardCast and
                // isHideTitleLayout are not passed on this route.
                BaseWebViewManager.enter(context, url, null, isBannerAdv ? BaseWebViewManager.PageType.PUSH_SUPPORT : BaseWebViewManager.PageType.COMMON, requestCode);
            } else {
                // getUrl in the opened activity reads the "url" and "isPush" extras back. Here
                // "isPush" carries isBannerAdv, which lets the extra URL override the caller's
                // argument there.
                it.putExtra("url", url);
                it.putExtra("isPush",isBannerAdv);
                it.putExtra(Constants.IntentKey.IS_NEED_HIDE_TITLE_LAYOUT,isHideTitleLayout);
                it.setClass(context, CommonWebViewFragmentActivity.class);
                // The broadcast path always uses startActivity, so requestCode is ignored and no
                // result comes back.
                if (isBoardCast) {
                    // 非 Activity 或应用不在前台时，需要以新任务启动
                    if(!(context instanceof Activity) || !MyAppUtils.isAppForeground(context)){
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // 后台启动时，返回后的下一个界面指定为MainActivity
                    if(!MyAppUtils.isAppForeground(context)){
                        // The MainActivity class name goes in under the key "nextAcitivtiesName",
                        // spelled as it stands; whatever reads the extra must use the same
                        // spelling.
                        final List<String> nextAcitivtiesName = new ArrayList<>();
                        nextAcitivtiesName.add(MainActivity.class.getName());
                        it.putStringArrayListExtra("nextAcitivtiesName", (ArrayList<String>) nextAcitivtiesName);
                    }
                    context.startActivity(it);
                } else if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(it, requestCode);
                } else {
                    // No FLAG_ACTIVITY_NEW_TASK is added on this path.
                    context.startActivity(it);
                }
            }
        } else {
            // The raw error text is shown only when LogConfig logging is enabled; otherwise the
            // generic system_busy string is shown.
            if(LogConfig.isEnable()) {
                ToastUtil.toastShort(context, "url不能为空");
            } else {
                ToastUtil.toastShort(context, R.string.system_busy);
            }
        }
    }

    /** 广告页跳转 */
    public static void showSnackAd(Context context, String url, boolean isPush,
            boolean isAd) {
        // The page opens only when url is non-empty and isAd is true; any other case shows a toast
        // that lists both values.
        Intent it = new Intent();
        if (!TextUtils.isEmpty(url) && isAd) {
            it.putExtra("url", url);
            it.putExtra("isAd", isAd);
            if (isPush) {
                // "isPush" is added only when it is true, so the reader's default of false applies
                // otherwise.
                it.putExtra("isPush", isPush);
            }
            it.setClass(context, PromotionWebviewActivity.class);
            // Started with plain startActivity and no FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(it);
        } else {
            ToastUtil.toastShort(
                    context,
                    "参数不完整：url:" + url
                            + ";isAd:"
                            + isAd);
        }
    }

    /**
     * 根据启动 Intent 确定实际加载的地址，并替换其中的特定标识
     */
    public static String getUrl(Context context, String url) {
        // The caller must pass an Activity; any other Context fails this cast with a
        // ClassCastException.
        Activity activity = (Activity) context;


        LogUtils.i(TAG, "url :" + url);
        // The "url" extra replaces the argument only when "isAd" or "isPush" is also true. For
        // example, an argument "a", an extra "b" and isPush true give "b"; with both flags false
        // the result stays "a".
        String tempUrl = activity.getIntent().getStringExtra("url");// 点击广告进来的地址
        boolean isAd = activity.getIntent().getBooleanExtra("isAd", false); // 是否是广告
        if (!TextUtils.isEmpty(tempUrl) && isAd) {
            url = tempUrl;
        }
        boolean isPush = activity.getIntent().getBooleanExtra("isPush", false); // 是否是推送
        if (!TextUtils.isEmpty(tempUrl) && isPush) {
            url = tempUrl;
        }

        // A local page wins over both overrides. The address is rebuilt from the "url" extra, not
        // from the argument.
        boolean isLocalHtml5 = activity.getIntent().getBooleanExtra("isLocalHtml5", false);
        if (isLocalHtml5) {
            url = FileHander.getFileLocalHtmlUrl(tempUrl);
            String extendParameters = activity.getIntent().getStringExtra(
                    "extendParameters");
            if (!TextUtils.isEmpty(extendParameters)){
                // Extra parameters are appended after a literal '?'. For example, "k=v" gives
                // "<local url>?k=v".
                url = url + '?' + extendParameters;
                LogUtils.i(TAG, "url :" + url);
            }
        }

        // Placeholder substitution runs last, so advert, push and local addresses are all expanded
        // as well.
        return replaceUrl(url);
    }

    /** 替换特定标识为对应值 */
    public static String replaceUrl(String url) {
        // Every token has an angle-bracket form and a brace form. Each form is checked and
        // replaced on its own, and String.replace swaps every occurrence.
        String deviceId; // 设备Id
        String accountId; // 用户ID
        // accountId is empty when nobody is logged in, whereas deviceId below is read whether or
        // not a user is logged in.
        if (UserManager.isLogined()) {
            accountId = UserManager.getUser().getAccountId();
        } else {
            accountId = "";
        }
        deviceId = UserManager.getUser().getDeviceId();

        // A null url is returned unchanged, with no substitution.
        if (url != null) {
            // The userid tokens receive the device ID, not the account ID, and are left in the URL
            // when the device ID is empty. For example, "?uid={userid}" with device ID "d1"
            // becomes "?uid=d1".
            if (url.contains("<userid>") && !TextUtils.isEmpty(deviceId)) {
                url = url.replace("<userid>", deviceId);
            }
            if (url.contains("{userid}") && !TextUtils.isEmpty(deviceId)) {
                url = url.replace("{userid}", deviceId);
            }
            // 经度
            if (url.contains("<lng>")) {
                // Longitude comes from the static MyAMapLocationListener.lp. Without a location
                // the literal text "null" is inserted, so "lng=<lng>" becomes "lng=null".
                url = url.replace(
                        "<lng>",
                        MyAMapLocationListener.lp != null ? MyAMapLocationListener.lp
                                .getLongitude() + "" : "null");
            }

            if (url.contains("{lng}")) {
                url = url.replace(
                        "{lng}",
                        MyAMapLocationListener.lp != null ?MyAMapLocationListener.lp
                                .getLongitude() + "" : "null");
            }
            // 纬度
            if (url.contains("<lat>")) {
                url = url.replace(
                        "<lat>",
                        MyAMapLocationListener.lp != null ? MyAMapLocationListener.lp
                                .getLatitude() + "" : "null");
            }
            if (url.contains("{lat}")) {
                url = url.replace(
                        "{lat}",
                        MyAMapLocationListener.lp != null ? MyAMapLocationListener.lp
                        .getLatitude() + "" : "null");
            }
            // 版本号
            if (url.contains("<version>")) {
                // The version is read through the application context, so this method needs no
                // Context argument.
                url = url.replace("<version>",
                        MyAppUtils.getAppVersion(MainApplication.getContext()));
            }
            if (url.contains("{version}")) {
                url = url.replace("{version}",
                        MyAppUtils.getAppVersion(MainApplication.getContext()));
            }
            // 渠道号
            if (url.contains("<channel>")) {
                url = url.replace("<channel>", MyAppUtils.getChannel());
            }
            if (url.contains("{channel}")) {
                url = url.replace("{channel}", MyAppUtils.getChannel());
            }
            // 车牌号
            if (url.contains("<cars>")) {
                // Unlike userid, the car, name, phone and city tokens are replaced whatever value
                // their helper returns.
                url = url.replace("<cars>", CarManager.getCarNumbers());
            }
            if (url.contains("{cars}")) {
                url = url.replace("{cars}", CarManager.getCarNumbers());
            }
            // 驾驶人姓名
            if (url.contains("<name>")) {
                url = url.replace("<name>", UserManager.getUserName());
            }
            if (url.contains("{name}")) {
                url = url.replace("{name}", UserManager.getUserName());
            }
            // 手机号
            if (url.contains("<phone>")) {
                url = url.replace("<phone>", UserManager.getPhoneNumber());
            }
            if (url.contains("{phone}")) {
                url = url.replace("{phone}", UserManager.getPhoneNumber());
            }
            // 城市
            if (url.contains("<city>")) {
                // The city is read from the LocationSPManager key "userCityName", falling back to
                // DEFAULT_CITY_NAME.
                url = url.replace("<city>",LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME));
            }
            if (url.contains("{city}")) {
                url = url.replace("{city}",LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME));
            }
            // accountId
            if (url.contains("<accountId>")) {
                // A logged-out user leaves an empty value, so "id=<accountId>" becomes "id=".
                url = url.replace("<accountId>", TextUtils.isEmpty(accountId) ? "" : accountId);
            }
            if (url.contains("{accountId}")) {
                url = url.replace("{accountId}", TextUtils.isEmpty(accountId) ? "" : accountId);
            }
        }

        return url;
    }

    /** 取url中?之前的部分 */
    public static String getPreUrl(String url) {
        // Null and empty input both give "".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String returnStr = "";
        String[] str = url.split("\\?");
        // String.split drops trailing empty pieces, so an input made only of '?' characters yields
        // an empty array. The length check then leaves "".
        if (str.length >= 1) {
            returnStr = str[0];
        }
        return returnStr;
    }

    /** 为App加浏览器标识 */
    public static String replaceUserAgent(Context context, String user_agent) {
        // The formatted webview_private_agent string, carrying the app version, is appended
        // directly to the existing agent; any separator must come from that resource.
        return  user_agent + context.getString(R.string.webview_private_agent, MyAppUtils.getAppVersion(context));
    }

    /** 启动app */
    public static void startApp(Context context, Class<?> targetClass) {
        Intent intent = new Intent();
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, so the target
        // always opens in a new task.
        intent.setClass(context.getApplicationContext(), targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /** 压缩拍照得到的图片，并以 Base64 回传给 H5 */
    public static void handleCameraData(Context context, final String path, Map data, final WebView browser) {
        // Each validation failure below shows the same toast and returns without calling back the
        // page, so the page waits for a reply that never comes.
        if(TextUtils.isEmpty(path) || data == null || data.size() == 0){
            ToastUtil.toastFree(R.string.can_not_get_picture_uri);
            return;
        }

        // 1. 拿到回调方法 callback
        final String callback = (String) data.get("callback");
        // 2. 取启动相机时的参数
        String dataStr = (String) data.get("dataOfStartCamera");
        if (TextUtils.isEmpty(dataStr)){
            ToastUtil.toastFree(R.string.can_not_get_picture_uri);
            return;
        }

        // 3. 解析参数
        Map maps = MyAppUtils.genGson().fromJson(dataStr, Map.class);
        if (maps == null || maps.size() == 0){
            ToastUtil.toastFree(R.string.can_not_get_picture_uri);
            return;
        }

        // 3.1 获取 commandId
        final String commandId = maps.get("commandId") == null ? "" : maps.get("commandId").toString().trim();
        // 3.2 获取 command
        final String command = maps.get("command") == null ? "" : maps.get("command").toString().trim();

        // 4. 获取压缩参数
        Object object = maps.get("data");
        if (object != null && object instanceof Map){
            Map map = (Map)object;
            // 最大值
            final String maxSizeStr = StringUtil.nullToEmpty(map.get("maxSize"));
            // maxSize may arrive as a number or a string, so it is turned into text and cast to a
            // double, then truncated. For example, 200 arrives as 200.0 and becomes 200 KB; zero
            // or negative falls back to H5_PIC_MAX_SIZE_DEFAULT_KB.
            int maxSize = (int) CastUtil.cast(maxSizeStr, 0D);
            if (maxSize <= 0){
                maxSize = ImageCacheUtil.H5_PIC_MAX_SIZE_DEFAULT_KB;
            }

            // The anonymous AsyncTask can capture only effectively final locals, hence this copy.
            final int finalMaxSize = maxSize;
            // Runs on Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR instead of AsyncTask's default
            // serial executor.
            new AsyncTask<Void,Void,Map<String, String>>(){
                @Override
                protected Map<String, String> doInBackground(Void... params) {
                    byte[] result;
                    Bitmap bitmap;
                    Map<String,String> resultMap = null;
                    File file = new File(path);
                    // A missing path or a directory leaves resultMap null, and the page then
                    // receives the error status.
                    if (file.exists() && file.isFile()){
                        // 5. 获取压缩后的字节
                        try {
                            // 5.1 先转换为bitmap
                            bitmap = Glide.with(context).load(file)
                                    .asBitmap().skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            // 5.1.1 压缩
                            if (bitmap != null) {
                                // maxSize is in kilobytes, so 200 becomes a byte limit of 204800.
                                result = ImageCacheUtil.compressBitmapInSizeToArray(bitmap, finalMaxSize * 1024);
                            } else {
                                result = null;
                            }
                            // 5.2 判断是否为空
                            if (result == null) {
                                ToastUtil.toastFree(R.string.can_not_get_picture_uri);
                                // Returning null sends the error status to the page in
                                // onPostExecute.
                                return null;
                            }

                            // 5.3 打印压缩结果大小
                            LogUtils.d(TAG,command + " rst size: "+ result.length);
                            // 6. 转换为Base64
                            String dataBase64 = BitmapUtils.array2String(result);

                            // 7. 返回H5结果
                            resultMap = new HashMap<>();
                            // The data: prefix lets the page use the value directly as an image
                            // source.
                            resultMap.put("dataBase64", "data:image/jpeg;base64," + dataBase64);
                        } catch (Exception e) {
                            // Any decoding or compression failure is only logged; resultMap is
                            // still null, so the page gets the error status.
                            LogUtils.e(TAG, e);
                        }
                    }
                    return resultMap;
                }

                @Override
                protected void onPostExecute(Map<String, String> resultMap) {
                    super.onPostExecute(resultMap);
                    // This runs on the main thread. Status follows resultMap: null gives
                    // RESP_STATUS_ERROR with null data, otherwise RESP_STATUS_SUCCESS. The message
                    // is always empty.
                    String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, resultMap == null ? JsApiConstants.RESP_STATUS_ERROR : JsApiConstants.RESP_STATUS_SUCCESS,
                            "", resultMap);
                    loadUrl(bridgeDataJson, browser);
                }
            }.executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
        }else{
            // Without a nested "data" object no task starts and the page gets no callback.
            ToastUtil.toastFree(R.string.can_not_get_picture_uri);
        }
    }

    /**
     * Generic responder for handlers that have already decided status, message and data. data must
     * be non-null; missing routing fields become empty strings.
     */
    public static void commonH5Respond(Map<String, Object> data, int status, String message, Object respData, WebView browser) {
        // 获取 commandId
        final String commandId = StringUtil.nullToEmpty(data.get("commandId"));
        // 获取 command
        final String command = StringUtil.nullToEmpty(data.get("command"));
        // 获取 callback
        final String callback = StringUtil.nullToEmpty(data.get("callback"));

        String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, status, message, respData);
        loadUrl(bridgeDataJson, browser);
    }

    /**
     * Builds "javascript:<callback>('<json>')". The JSON envelope always has the keys commandId,
     * command, status, message and data, and the callback name is inserted as is.
     */
    public static String wrapH5ResponseParameters(String callback, String commandId, String command, int status, String message, Object respData){

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("commandId", commandId);
        resultMap.put("command", command);
        resultMap.put("status", status);
        resultMap.put("message", message);
        resultMap.put("data", respData);

        // Backslashes must be doubled before quotes are escaped; in the reverse order the
        // backslash added before a quote would be doubled too and end the JS string. For example,
        // a message it's becomes it\'s inside the single-quoted literal.
        String bridgeDataStr = MyAppUtils.genGson().toJson(resultMap, Map.class).replace("\\", "\\\\").replace("'", "\\'");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:")
                .append(callback)
                .append("('")
                .append(bridgeDataStr)
                .append("')");

        return  stringBuilder.toString();
    }

    /**
     * 登录功能请求
     ***/
    public static void handerLogin(Map<String, Object> map, WebView browser, boolean isLogined, boolean isNeedServerVerify){
        // 获取 callback
        final String callback = map.get("callback") == null ? "" : map.get("callback").toString().trim();

        // Without a callback name there is nowhere to reply, so nothing is sent.
        if (TextUtils.isEmpty(callback)){
            return;
        }

        // 获取 commandId
        final String commandId = map.get("commandId") == null ? "" : map.get("commandId").toString();
        // 获取 command
        final String command = map.get("command") == null ? "" : map.get("command").toString();


        Map<String, String> map2Json = new HashMap<>();

        // A logged-in user with an empty account ID gets no reply at all.
        if(isLogined){
            String accountId = UserManager.getUser().getAccountId();
            if(!TextUtils.isEmpty(accountId)){
                map2Json.put("accountId", accountId);
                // isChangedUser is the text "1" or "0", taken straight from isNeedServerVerify.
                map2Json.put("isChangedUser",isNeedServerVerify?"1":"0");
                String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_SUCCESS, "", map2Json);

                loadUrl(bridgeDataJson, browser);
            }
        } else {
            // A logged-out request always gets the error status with an empty accountId.
            map2Json.put("accountId", "");
            String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_ERROR, "", map2Json);

            loadUrl(bridgeDataJson, browser);
        }
    }

    public static void loadUrl(final String url,final WebView browser){

        // Empty URLs and a null WebView are ignored without any error.
        if (TextUtils.isEmpty(url)){
            return;
        }

        if (browser != null){
            // Posting onto the view's queue lets this be called from any thread, since
            // WebView.loadUrl then runs on the thread that handles the view's messages.
            browser.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "loadUrl:" + url);
                    browser.loadUrl(url);
                }
            });
        }
    }


    /**
     * 拼接 JS 调用字符串回传给 H5，并通知原生该函数是否存在
     */
    public static void callH5Method(final WebView browser, final String functionName, final String... parameters){

        // A null WebView or an empty function name returns before anything is posted.
        if (browser == null){
            return;
        }

        if (TextUtils.isEmpty(functionName)){
            return;
        }

        // The string is built in a posted runnable and then handed to loadUrl, which posts again,
        // so the call runs two queue turns later.
        browser.post(new Runnable() {
            @Override
            public void run() {

                StringBuffer paramsStringBuilder = new StringBuffer();
                paramsStringBuilder.append("javascript:").append("try { ");
                paramsStringBuilder.append(functionName + "(");

                if (parameters != null){
                    // Parameters are joined with commas and inserted raw, so callers must pass
                    // JavaScript literals. For example, "'x'" and "1" produce fn('x',1).
                    for (int i = 0, length = parameters.length; i < length; i++){
                        if (i == length - 1){
                            paramsStringBuilder.append(parameters[i]);
                        }else {
                            paramsStringBuilder.append(parameters[i] + ",");
                        }
                    }
                }
                // 'true' is reported only when the call returns without throwing. Any exception,
                // whether the function is missing or fails inside, reports 'false' through
                // myjavascript.cxyFunctionNoExisted.
                paramsStringBuilder.append("); myjavascript.cxyFunctionNoExisted('").append(functionName + "','true');}")
                        .append(" catch (error) {").append("myjavascript.cxyFunctionNoExisted('"+ functionName + "','false')")
                        .append("}");
                String completeMethodStr= new String(paramsStringBuilder);
                loadUrl(completeMethodStr, browser);
            }
        });

    }

    /** 获取网络状态*/
    public static void getNetWorkStatus(Map<String, Object> data, Context context, WebView browser){
        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();
        Map <String, String> resultMap = new HashMap<>();
        // The network type string is sent under "netstat", always with the success status.
        String netStatus = NetWorkManager.getNetworkType(context);
        resultMap.put("netstat", netStatus);
        String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_SUCCESS, "", resultMap);
        loadUrl(bridgeDataJson, browser);
    }

    public static void startLogin(Context context){
        // The caller must pass an Activity. The login result returns to that activity's
        // onActivityResult with request code 103.
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, 103);
    }

    /** 获取当前登录用户的车辆信息 */
    public static void getCars(Context context, WebView browser, Map<String, Object> data) {
        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();

        List<Map<String, String>> lists = new ArrayList<>();

        List<Car> carList = CarManager.getCars();
        Map<String, String> map;
        // CarManager.getCars must not return null. An empty list gives "carList":[], and every car
        // becomes a map holding carNumber and carId.
        for (Car car : carList){
            map = new HashMap<>();
            map.put("carNumber", car.getCarnumber());
            map.put("carId", car.getCarId());
            lists.add(map);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("carList", lists);
        // The success status is sent even when the list is empty.
        String backJson = wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_SUCCESS, "", result);
        loadUrl(backJson, browser);
    }

    /** H5业务网关 */
    public static void gateWay(WebView browser, Map<String, Object> data){

        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();

        int status;
        String message = "";
        // dataMap starts as the text of the request's own "data". A failed call echoes it back,
        // while a successful call replaces it with the response's "data" text, or "" if that is
        // missing.
        String dataMap = data.get("data") == null ? "" : data.get("data").toString();

        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();

        // 1. 通过网络请求获取实际数据
        BaseResponse baseResponse = H5NetManager.commonH5Biz(dataMap);
        if (baseResponse != null) {
            // 2. 解析返回数据
            if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
                // 成功
                status = 0;
                Map<String,Object> map = baseResponse.getData();
                dataMap = map.get("data") == null ? "" : map.get("data").toString();
            } else {
                // 失败
                status = 1;
                // The message is filled only for a non-OK server code; a null response gives
                // status 1 with an empty message.
                message = baseResponse.getMsg();
            }
        }else {
            status = 1;
        }

        // 3. 返回H5结果
        String resultJson = wrapH5ResponseParameters(callback, commandId, command, status, message, dataMap);
        loadUrl(resultJson, browser);
    }

    /**
     * 上传头像接口
     * 功能：上传头像/图片接口
     * 1. 只针对上传单张图片
     * 2. 上传图片之后，返回图片的分配的ID
     */
    public static void uploadPicture(final Context context, final Map<String, Object> map, final WebView browser){
        if (!isUploadingPicture){
            isUploadingPicture = true;
        } else {
            return;
        }
        // Instance fields carry state from onPreExecute on the main thread through doInBackground
        // to onPostExecute; AsyncTask makes field writes from one step visible to the next.
        new AsyncTask<Void, Integer, BaseResponse>(){

            CxyProgressDialog uploadPicturePd = null;
            // 命令 ID
            String commandId = "";
            // 命令名
            String command = "";
            // 回调方法名
            String callback = "";

            // 状态码
            int status = 1;
            // H5 返回信息
            String message = "";
            // 服务端返回结果
            Map<String,String> dataMap = new HashMap<>();

            // 服务端参数
            // pictureId       | String | 头像类型                                     |
            String pictureId = "";
            // pictureData     | String | 头像内容                                     |
            String pictureData = "";


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // 弹出等待框
                if (uploadPicturePd == null || !uploadPicturePd.isShowing()){
                    uploadPicturePd = ProgressDialogManager.show(context, false);
                }

                // 1. 解析参数
                // 获取 commandId
                commandId = map.get("commandId") == null ? "" : map.get("commandId").toString();
                // 获取 command
                command = map.get("command") == null ? "" : map.get("command").toString();
                // 获取 callback
                callback = map.get("callback") == null ? "" : map.get("callback").toString();
                // pictureId       | String | 头像类型                                     |
                pictureId = map.get("pictureId") == null ? "" : map.get("pictureId").toString();
                // pictureData     | String | 头像内容                                     |
                pictureData = map.get("pictureData") == null ? "" : map.get("pictureData").toString();
            }

            @Override
            protected BaseResponse doInBackground(Void... params) {
                // 2. 调用接口
                if (TextUtils.isEmpty(pictureData)) {
                    LogUtils.e("uploadPicture", "upload picture is null");
                    status = 1;
                } else {
                    BaseResponse baseResponse = H5NetManager.uploadPicture(pictureId, pictureData);

                    if (baseResponse != null) {
                        // The server's message is passed to the page on both success and failure.
                        message = baseResponse.getMsg();
                        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
                            status = 0;
                            Map<String, Object> data = baseResponse.getData();
                            String id = StringUtil.nullToEmpty(data.get("id"));
                            // The picture "id" is added only when non-empty, so a success without
                            // an id sends an empty data object.
                            if (!TextUtils.isEmpty(id)){
                                dataMap.put("id",id);
                            }
                        } else {
                            status = 1;
                        }
                    } else {
                        status = 1;
                    }
                }
                // The outcome travels through the fields, so onPostExecute always receives null
                // here.
                return null;
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                // The dialog is closed before the reply is sent.
                if(uploadPicturePd != null && uploadPicturePd.isShowing()){
                    uploadPicturePd.dismiss();
                }
                // Builds the same envelope and escaping as wrapH5ResponseParameters, inline;
                // changes to the reply format must be made in both places.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("commandId", commandId);
                resultMap.put("command", command);
                resultMap.put("status", status);
                resultMap.put("message", message);
                resultMap.put("data", dataMap);
                String dataJsonStr = MyAppUtils.genGson().toJson(resultMap, Map.class).replace("\\", "\\\\").replace("'", "\\'");

                StringBuilder backJsonBuilder = new StringBuilder();
                backJsonBuilder.append("javascript:").append(callback).append("('")
                        .append(dataJsonStr)
                        .append("')");
                loadUrl(backJsonBuilder.toString(), browser);
                // The flag is cleared only here, after the reply has been queued. execute() uses
                // AsyncTask's default serial executor.
                isUploadingPicture =false;
            }
        }.execute();
    }

    /** 获取系统图片 */
    public static void getPicture(Fragment fragment,  Map<String, Object> data) {

        Intent intent = new Intent();

        // Null or empty data opens GetPicActivity with no "picConfigHelper" extra. A malformed
        // payload, by contrast, returns below without opening anything.
        if (data != null && data.size() > 0){

            // 解析参数
            // 获取 dataStr
            String dataStr = StringUtil.nullToEmpty(data.get("dataOfStartCamera"));
            if (TextUtils.isEmpty(dataStr)){
                return;
            }

            // 解析参数
            Map params = MyAppUtils.genGson().fromJson(dataStr, Map.class);
            if (params == null || params.size() == 0){
                return;
            }

            // 获取业务数据
            Object object = params.get("data");

            if (object == null || !(object instanceof Map)){
                return;
            }

            Map map = (Map)object;
            // 宽
            final String maxWidthStr = StringUtil.nullToEmpty(map.get("maxWidth"));
            // 高
            final String maxHeightStr = StringUtil.nullToEmpty(map.get("maxHeight"));
            // 最大值
            final String maxSizeStr = StringUtil.nullToEmpty(map.get("maxSize"));
            // 是否裁剪，可能传 "1"，也可能传"1.0"
            final String isNeedCromStr = StringUtil.nullToEmpty(map.get("isNeedCrop"));

            // Width and height stay 0 when absent; only maxSize gets a default.
            int maxWidth = (int) CastUtil.cast(maxWidthStr, 0D);

            int maxHeight = (int) CastUtil.cast(maxHeightStr, 0D);

            int maxSize = (int) CastUtil.cast(maxSizeStr, 0D);
            if (maxSize <= 0){
                maxSize = ImageCacheUtil.H5_PIC_MAX_SIZE_DEFAULT_KB;
            }

            // Gson turns a JSON 1 into the Double 1.0, whose text is "1.0", so both forms enable
            // cropping.
            boolean isNeedCrop = "1".equals(isNeedCromStr) || "1.0".equals(isNeedCromStr);

            // 配置
            GetPicActivity.ConfigHelper helper = new GetPicActivity.ConfigHelper() //
                    .setMaxSelectable(1) // 限制单张
                    .setNeedCrop(isNeedCrop) // 使用参数的
                    .setZoomConfig(maxWidth, maxHeight, maxSize);
            intent.putExtra("picConfigHelper", helper);
        }
        intent.setClass(fragment.getActivity(), GetPicActivity.class);
        // Launched from the hosting activity, so the result goes to that activity's
        // onActivityResult with request code 1.
        fragment.getActivity().startActivityForResult(intent, 1);

    }

    /** H5服务支付 */
    public static BaseResponse payH5Order(Map<String, Object> data) {
        // Returns whatever H5NetManager gives back; the page's reply is sent separately through
        // handPayResult.
        return H5NetManager.payH5Order(data);
    }

    /** h5支付结果回调 */
    public static void handPayResult(Context context, WebView browser, Map<String, Object> data, Map<String, Object> resultMap){
        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();
        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();
        // The success status is always sent; the outcome of the payment is expressed only by the
        // caller-built resultMap.
        String bridgeDataJson = WebviewManager.wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_SUCCESS, "", resultMap);
        WebviewManager.loadUrl(bridgeDataJson, browser);
    }

    /** 页面显示之前的准备，完成后回调 */
    public static void prepareToShow(CommonWebViewFragmentActivity context, AsyncCallBack callBack) {

        context.getIntent();

        // A null callback is allowed. A non-null one runs at once on the caller's thread.
        if (callBack != null){
            callBack.onFinish();
        }
    }

    /** 发送事件到业务界面 */
    public static void sendBroadcast(Map<String, Object> data, WebView browser) {

        // 是否成功
        int status = 0;
        // 提示语
        String msg = "";
        // 数据
        Object dataObject = data.get("data");

        // 解析参数
        try {
            // A missing or non-map "data", or a non-map "msgObj", throws here and is caught,
            // giving status 1. An empty eventId sends no event yet still answers status 0.
            Map params = (Map) dataObject;
            String eventId = StringUtil.nullToEmpty(params.get("eventId"));
            Map msgObj = (Map) params.get("msgObj");

            if (!TextUtils.isEmpty(eventId)) {
                EventUtil.sendEvent(new MyEvent(eventId).setData(msgObj), false);
            }
        } catch (Exception e) {
            status = 1;
            msg = "未知错误";
            LogUtils.e("", e);
        }

        // The reply's data is always an empty string.
        commonH5Respond(data, status, msg, "", browser);
    }

    /** 页面标题与地址 */
    public static class TitleUrl implements Serializable {

        /**
         * Fixed serial version ID for Java serialization.
         */
        private static final long serialVersionUID = -7128438444750919742L;
        /**
         * Fields start as "", so the getters return null only after an explicit null is set.
         */
        String title = "";
        String url = "";

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * url must be non-null. A first pass looks for an exact match and the first hit wins. Only
     * when it finds none and isFilterParams is true does a second pass compare the parts before
     * '?'.
     */
    public static String getTitelByUrl(List<TitleUrl> hList, String url, boolean isFilterParams) {
        String title = "";
        boolean flag = false;
        for (TitleUrl titleUrl : hList) {
            if (url.equals(titleUrl.getUrl())) {
                title = titleUrl.getTitle();
                flag = true;
                break;
            }
        }

        if (!flag) {
            // 忽略?以后的内容再匹配
            if (isFilterParams) {
                for (TitleUrl titleUrl : hList) {
                    if (getPreUrl(url).equals(
                            getPreUrl(titleUrl.getUrl()))) {
                        title = titleUrl.getTitle();
                        break;
                    }
                }
            }
        }

        return title;
    }

    /** 获取判断符 */
    public static void getSymbol(Context context, WebView browser, Map<String, Object> data){
        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();

        // Only the presence of each key in the request's "data" map matters; the values there are
        // ignored. For example, {"lng":1,"token":""} returns just lng and token.
        Map <String, String> symbolArrary = new HashMap<>();

        Object tempArray = data.get("data");

        if (tempArray != null) {

            // 出现任何异常时返回空结果
            try {
                Map map = (Map) tempArray;

                if (map.containsKey("userid")){
                    String deviceId = UserManager.getUser().getDeviceId(); // 设备Id
                    // userid maps to the device ID, matching the userid tokens in replaceUrl.
                    symbolArrary.put("userid", deviceId);
                }
                if (map.containsKey("lng")){
                    // Without a location the text "null" is returned for longitude, as for
                    // latitude below.
                    symbolArrary.put("lng", MyAMapLocationListener.lp != null ? MyAMapLocationListener.lp
                            .getLongitude() + "" : "null");
                }
                if (map.containsKey("lat")){
                    symbolArrary.put("lat", MyAMapLocationListener.lp != null ? MyAMapLocationListener.lp
                            .getLatitude() + "" : "null");
                }
                if (map.containsKey("version")){
                    String version = MyAppUtils.getAppVersion(context);
                    symbolArrary.put("version", version);
                }
                if (map.containsKey("channel")){
                    symbolArrary.put("channel", MyAppUtils.getChannel());
                }
                if (map.containsKey("cars")){
                    symbolArrary.put("cars", CarManager.getCarNumbers());
                }
                if (map.containsKey("name")){
                    symbolArrary.put("name", UserManager.getUserName());
                }
                if (map.containsKey("phone")){
                    symbolArrary.put("phone", UserManager.getPhoneNumber());
                }
                if (map.containsKey("businessIdForIM")){
                    symbolArrary.put("businessIdForIM", EaseChatUtil.getShopImId());
                }
                if (map.containsKey("userIdForIM")){
                    symbolArrary.put("userIdForIM", EaseChatUtil.getUserImId());
                }
                if (map.containsKey("city")){
                    symbolArrary.put("city", StringUtil.nullToEmpty(
                            LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME)));
                }
                if (map.containsKey("accountId")){
                    String accountId;
                    // accountId is empty when logged out, whereas accountIdX below reads the
                    // stored user's account whatever the login state.
                    if (UserManager.isLogined()) {
                        accountId = UserManager.getUser().getAccountId();
                    } else {
                        accountId = "";
                    }
                    symbolArrary.put("accountId", StringUtil.nullToEmpty(accountId));
                }
                if (map.containsKey("accountIdX")){
                    String accountIdX = UserManager.getUser().getAccountId();
                    symbolArrary.put("accountIdX", TextUtils.isEmpty(accountIdX) ? "" : accountIdX);
                }
                if (map.containsKey("token")){
                    String token;
                    // token likewise checks login state, while tokenX returns
                    // UserManager.getToken() unconditionally.
                    if (UserManager.isLogined()) {
                        token = UserManager.getToken();
                    } else {
                        token = "";
                    }
                    symbolArrary.put("token", token);
                }

                if (map.containsKey("tokenX")){
                    symbolArrary.put("tokenX", UserManager.getToken());
                }

                if (map.containsKey("userLevel")){
                    symbolArrary.put("userLevel", String.valueOf(UserManager.getLevel()));
                }

                if (map.containsKey("productId")){
                    symbolArrary.put("productId", StatisticsManager.getProductId());
                }

                if (map.containsKey("sessionId")){
                    symbolArrary.put("sessionId", StatisticsManager.getSessionId());
                }

                // 车辆 ID 和 车牌号
                if (map.containsKey("carId")){
                    // carId and carNumber come from the outer request map, not from the nested
                    // "data" map or CarManager. A non-String value throws a ClassCastException,
                    // which empties the whole result.
                    String carId = data.containsKey("carId") ? (String)data.get("carId") : "";
                    symbolArrary.put("carId", StringUtil.nullToEmpty(carId));
                }
                if (map.containsKey("carNumber")){
                    String carNumber = data.containsKey("carNumber") ? (String)data.get("carNumber") : "";
                    symbolArrary.put("carNumber", StringUtil.nullToEmpty(carNumber));
                }
                // 头像地址、昵称和设备类型
                if (map.containsKey("headImage")){
                    String headImage = UserManager.getUser().getImage();
                    symbolArrary.put("headImage", StringUtil.nullToEmpty(headImage));
                }
                if (map.containsKey("nickName")){
                    String nickName = UserManager.getUser().getName();
                    symbolArrary.put("nickName", StringUtil.nullToEmpty(nickName));
                }
                if (map.containsKey("deviceType")){
                    // deviceType is the constant "Android".
                    symbolArrary.put("deviceType", "Android");
                }
            } catch (Exception e){
                LogUtils.e(TAG, e);
                // Any exception discards the partial results, but the reply below still carries
                // the success status.
                symbolArrary = new HashMap<>();
            }

        }
        String resultMsg = "";
        // The success status is sent even when "data" is missing, with an empty map.
        String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_SUCCESS, resultMsg, symbolArrary);
        loadUrl(bridgeDataJson, browser);
    }

    /** 扫描二维码并返回 */
    public static void scanTwoDimension(Context context, WebView browser, Map<String, Object> data, final String dimensionContent){
        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();

        Map <String, String> resultMap = new HashMap<>();
        // The scanned text comes from the caller; null becomes "", and the success status is
        // always sent.
        resultMap.put("dimensionContent", StringUtil.nullToEmpty(dimensionContent));

        String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, JsApiConstants.RESP_STATUS_SUCCESS, "", resultMap);
        loadUrl(bridgeDataJson, browser);
    }

    /**
     * 跳转到应用业务
     * 注意：1. 必须要有 umeng Id 才能跳转到对应界面
     *      2.  umeng ID 需要与 App 一致
     *
     *  status:  0成功
     *           1失败
     *           2没有data对象
     *          -1未知的umengId
     */
    public static void jumpToAppBussiness(Context context, WebView browser, Map<String, Object> data){
        // 获取 commandId
        final String commandId = data.get("commandId") == null ? "" : data.get("commandId").toString();
        // 获取 callback
        final String callback = data.get("callback") == null ? "" : data.get("callback").toString();
        // 获取 command
        final String command = data.get("command") == null ? "" : data.get("command").toString();
        // 1. 获取 umeng ID  data.get("data")
        Object object = data.get("data");

        // Status starts at -1, which is kept only when umengId is non-empty but matches neither
        // configured ID; that case has an empty message.
        int status = -1;
        String message = "";

        if (object != null){
            // A non-map "data" throws a ClassCastException here; nothing catches it, so no reply
            // is sent.
            Map dataMap = (Map)object;
            if (dataMap.containsKey("umengId")){
                // 2. 获取各自的 umeng ID，与后台进行配合
                String umengId = StringUtil.nullToEmpty(dataMap.get("umengId"));
                // 3. 最终跳转类型
                if (TextUtils.isEmpty(umengId)){
                    message = "umengId不能为空";
                    status = 1;
                }else {
                    // 4. 从文件中获取各自对应的 ID
                    String cfwJiazhaochafenId = MainApplication.getStringById(R.string.umeng_config_cfw_jiazhaochafen);
                    String syChabanweizhangId = MainApplication.getStringById(R.string.umeng_config_sy_chabanweizhang);

                    if (cfwJiazhaochafenId.equals(umengId)){
                        JumpManager.toDrivingLicenceList(context, null, false);
                        status = 0;
                    }else if (syChabanweizhangId.equals(umengId)){
                        JumpManager.toInvestigateViolationList(context);
                        status = 0;
                    }else {
                        status = -1;
                    }
                }
            }else {
                message = "umengId不能为空";
                status = 1;
            }
        }else{
            message = "没有data对象";
            status = 2;
        }

        // 5. H5 数据回传
        String bridgeDataJson = wrapH5ResponseParameters(callback, commandId, command, status, message, Collections.EMPTY_MAP);
        loadUrl(bridgeDataJson, browser);
    }

    /** 按车牌号获取违章（已废弃，固定返回错误） */
    public static void getCarViolationsByCarNumber(WebView browser, Map<String, Object> data){
        // 1. 获取 commandId
        String commandId = StringUtil.nullToEmpty(data.get("commandId"));
        // 2. 获取 callback
        String callback = StringUtil.nullToEmpty(data.get("callback"));
        // 3. 获取 command
        String command = StringUtil.nullToEmpty(data.get("command"));

        // The request's contents beyond the routing fields are ignored; every call answers status
        // 2 with the fixed message and empty data.
        Map dataMap = new HashMap();

        int mStatus = 2;
        String mMessage = "App v6.3.3起已经废弃此接口";

        // 4. 返回数据
        String bridgeDataJson = WebviewManager.wrapH5ResponseParameters(callback, commandId, command, mStatus,
                mMessage, dataMap);
        WebviewManager.loadUrl(bridgeDataJson, browser);
    }
}
