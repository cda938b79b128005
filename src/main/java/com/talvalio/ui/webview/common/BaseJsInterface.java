/*
 * Bridges a hosted web page and the native app: the page sends a named command with a JSON body,
 * the matching native action runs, and the answer goes back by loading a javascript: URL that
 * calls the page's callback with a JSON result. callAppFromH5 parses the request, stores the
 * callback and command name in the parsed map, and dispatches on the command; each handler builds
 * its reply with genH5RespUrl. Commands that finish later (login, payment, picture picking, QR
 * scanning, sharing, jumps) keep the request map or a helper in fields, so a later callback or a
 * public method can still reply. Those methods include onLoginRst, onUnionPayRst,
 * onPayResumeIfNeed and onScanQrCodeRst. callH5 works the other way: it invokes a page function
 * and routes the function's return value back through onCallH5Callback.
 */
package com.talvalio.ui.webview.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.cxystatistics.manager.StatisticsManager;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.ICxyActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.JumpWebOrActivityManager;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.common.task.CheckTokenTimeOutTask;
import com.talvalio.common.task.LoadMessageCategoryTask;
import com.talvalio.common.task.ResetAssertCouponIntagralTask;
import com.talvalio.http.network.H5NetManager;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.entity.H5StorageBean;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.model.manager.H5StorageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.H5PayUtil;
import com.talvalio.pay.PayManager;
import com.talvalio.pay.QueryWeiXinOrderStatusTask;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.ui.webview.common.CxWebView.PageConfig;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.picture.GetPicsHelper;
import com.talvalio.widget.amap.MyAMapLocationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * One instance serves one CxWebView. Its fields carry state from a request to its delayed reply,
 * so a new request of the same kind replaces or clears the stored one.
 */
public class BaseJsInterface{
    private static final String TAG = "BaseJsInterface";
    /**
     * Most handlers cast this to Activity for UI work and reply with a parameter error when it is
     * not one. getPicture and getPictures also cast it to ICxyActivity for GetPicsHelper.
     */
    private Context context;
    private CxWebView cxWebView;
    /**
     * Used both to parse incoming requests and to serialize every reply; getGson exposes the same
     * instance.
     */
    private Gson gson = MyAppUtils.genGson();
    /**
     * jsonBridge注册的API名字
     * jsApiList: 必填，需要使用的JS接口组成的列表
     */
    private List<String> regApis = new ArrayList<>();

    // 用于记录获取图片请求
    private GetPicsHelper picsHelper;

    // 用于记录支付请求
    private Map jsMap4Pay;
    /**
     * Created by payH5Order when a payment actually starts. onUnionPayRst and onPayResumeIfNeed
     * read its order id, order type, pay type and callback to finish that payment.
     */
    private H5PayUtil payBiz4H5;
    // 用于记录登录请求
    private Map jsMap4Login;
    /**
     * Customer-service entry URL. It is read lazily on the first startAppCustomerService call and
     * reused afterwards, and stays null until then.
     */
    private String cscUrl;

    /**
     * Set just before an IM session is started and cleared by the start callback on success or
     * failure. While it is true, openIM drops new requests without replying.
     */
    private boolean isIMStarting = false;

    /**
     * Only stores the host context and web view; nothing is parsed or registered until the page
     * calls in.
     */
    public BaseJsInterface(Context context, CxWebView cxWebView) {
        this.context = context;
        this.cxWebView = cxWebView;
    }

    /**
     * Called by the page through the JavaScript bridge on the bridge's own thread, not the UI
     * thread. That is why handlers that touch views use runOnUiThread or post. Requests that fail
     * the checks here get an error reply at once.
     */
    @JavascriptInterface
    public void callAppFromH5(final String command, final String json, final String callback) {
        // Nothing has been parsed yet, so the error reply carries an empty commandId and command.
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(json)) {
            cxWebView.loadUrl(genH5RespUrl(callback, "", "", JsApiConstants.RESP_STATUS_ERROR, "未知请求", null));
            return;
        }
        LogUtils.d(TAG, json);
        Map jsMap;
        try {
            // If the body is not a JSON object, Gson throws and the catch turns that into null;
            // the literal text null also yields null. Both cases end in the parameter-error reply
            // below.
            jsMap = gson.fromJson(json, Map.class);
        } catch (RuntimeException e) {
            jsMap = null;
        }
        LogUtils.d(TAG, cxWebView.getUrl4Log() + " got a h5 command: " + command + "----" + jsMap);
        if (jsMap == null) {
            cxWebView.loadUrl(genH5RespUrl(callback, "", "", JsApiConstants.RESP_STATUS_ERROR, context.getString(R.string.js_param_error), null));
            return;
        }
        // commandId is echoed back unchanged so the page can match each reply to its request; a
        // missing one becomes an empty string.
        String commandId = StringUtil.nullToEmpty(jsMap.get("commandId"));
        // Callback and command are written into the map itself. Handlers that reply later (login,
        // payment, QR scan) can then rebuild the reply from this map alone.
        jsMap.put("callback", callback);
        jsMap.put("command", command);
        // Most handlers take only this data object. getPicture, getPictures, login,
        // loginByVerifyCode, payH5Order and startScanQRCode receive the whole map because they
        // need commandId and callback after this call returns.
        Object dataObj = jsMap.get("data");
        // Commands match exactly and case-sensitively. Any name not listed falls to default and
        // gets an error reply that still echoes the command and commandId.
        switch (command) {
            case "config":
                apiConfig(commandId, dataObj, callback);
                break;
            case "getSymbol":
                getSymbol(commandId, dataObj, callback);
                break;
            case "customizeTopRightButton":
                updateMenu(commandId, dataObj, callback);
                break;
            case "customizeTitleText":
                updateTitle(commandId, dataObj, callback);
                break;
            case "controlTitleLayout":
                ctrlToolbar(commandId, dataObj, callback);
                break;
            case "customizeBackText":
                updateToolbarLeftTxt(commandId, dataObj, callback);
                break;
            case "scanTwoDimension":
                // No reply is sent here; the scan result arrives later through onScanQrCodeRst
                // together with this same map.
                cxWebView.startScanQRCode(jsMap);
                break;
            case "openToExternalBrowser":
                openToExternalBrowser(commandId, dataObj, callback);
                break;
            case "controlLoading":
                ctrlLoading(commandId, dataObj, callback);
                break;
            case "sendBroadcast":
                sendBroadcast(commandId, dataObj, callback);
                break;
            case "shock":
                vibrate4Js(commandId, callback);
                break;
            case "picture":
                getPicture(commandId, jsMap, callback);
                break;
            case "getPictures":
                getPictures(commandId, jsMap, callback);
                break;
            case "close":
                closeCurPage(commandId, callback);
                break;
            case "share":
                share4Js(commandId, dataObj, callback);
                break;
            case "login":
                // login and loginByVerifyCode reply later through onLoginRst, and payOrder replies
                // through onH5PayResp, so these cases send nothing immediately.
                login(jsMap);
                break;
            case "loginByVerifyCode":
                loginByVerifyCode(jsMap);
                break;
            case "openNewBrowserWithURL":
                openNewPage(commandId, dataObj, callback);
                break;
            case "startAppCustomerService":
                startCustomerService(commandId, callback);
                break;
            case "getCars":
                getCars(commandId, callback);
                break;
            case "payOrder":
                payH5Order(jsMap);
                break;
            case "jump":
                jumpToApp(commandId, dataObj, callback);
                break;
            case "openGoodsDtl":
                openGoodsDtlPage(commandId, dataObj, callback);
                break;
            case "getIMExtendParams":
                getIMExtendParams(commandId, callback);
                break;
            case "showRedEnvelopeForIM":
                sendRedPacket4IM(commandId, dataObj, callback);
                break;
            case "showShareViolationForIM":
                sendShareViolation4IM(commandId, dataObj, callback);
                break;
            case "showGetRedEnvelope":
                sendConfirmRedPacket(commandId, dataObj, callback);
                break;
            case "openIM":
                openIM(commandId, dataObj, callback);
                break;
            case "getRedPackParams":
                getRedPacket4IM(commandId, callback);
                break;
            case "handleStorage":
                saveH5Storage(commandId, dataObj, callback);
                break;
            case "launchMiniProgramReq":
                launchMiniProgramReq(commandId, dataObj, callback);
                break;
            default:
                cxWebView.loadUrl(genH5RespUrl(callback, commandId, command, JsApiConstants.RESP_STATUS_ERROR, "未知请求", null));
                break;
        }
    }

    // <editor-fold desc="打開小程序">
    private void launchMiniProgramReq(String commandId, Object dataObj, String callback) {
        // Reads userName (required) plus optional path and miniProgramType from data and passes
        // them to JumpManager.jumpWxApp. The reply status follows the boolean that call returns,
        // always with an empty message and null data.
        boolean success = false;
        try {
            // Missing data, data that is not a map, or an absent userName all leave success false,
            // so the page gets an error reply.
            if (dataObj != null && dataObj instanceof Map) {
                Map data = (Map)dataObj;
                if (data.containsKey("userName")) {
                    //小程序原始ID
                    String userName = (String) data.get("userName");
                    String path = "";
                    if (data.containsKey("path")) {
                        //拉起小程序页面的可带参路径
                        path = (String)data.get("path");
                    }
                    String miniProgramType = "";
                    if (data.containsKey("miniProgramType")) {
                        miniProgramType = (String)data.get("miniProgramType");
                    }
                    // Only the strings 0, 1 and 2 select a type; any other value, including a
                    // missing key, keeps type 0. A value that is not a string fails its cast and
                    // ends in the catch.
                    int type = 0;
                    if ("0".equals(miniProgramType)) {
                        type = 0;
                    } else if ("1".equals(miniProgramType)) {
                        type = 1;
                    } else if ("2".equals(miniProgramType)) {
                        type = 2;
                    }

                    success = JumpManager.jumpWxApp(context, userName, path, type);
                }
            }
        } catch (Exception e) {
        }

        // Exceptions from the casts or from the jump are swallowed above and only leave success
        // false here.
        if (!success) {
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "launchMiniProgramReq", JsApiConstants.RESP_STATUS_ERROR, "", null));
        } else {
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "launchMiniProgramReq", JsApiConstants.RESP_STATUS_SUCCESS, "", null));
        }
    }
    // </editor-fold>

    // <editor-fold desc="H5本地存储">
    private void saveH5Storage(String commandId, Object dataObj, String callback) {
        // storageType selects the operation. dbset, dbget and dbdel use H5StorageManager's
        // database methods; fileset, fileget and filedel use its file methods. Only the two get
        // variants put data in the reply.
        boolean success = false;
        Object rst = null;
        try {
            if (dataObj != null && dataObj instanceof Map) {
                Map data = (Map) dataObj;
                if (data.containsKey("storageType")) {
                    String storageType = (String) data.get("storageType");
                    ArrayList<H5StorageBean> beans = new ArrayList<>();
                    // The whole of dataList must parse. A single bad item makes parseH5StorageBean
                    // return false, and the request then replies with an error without touching
                    // storage.
                    if (parseH5StorageBean((List<Map<String, Object>>) data.get("dataList"), beans)) {
                        if ("dbset".equals(storageType)) {
                            new H5StorageManager().setH5torageBeans(beans);
                        } else if ("dbget".equals(storageType)) {
                            H5StorageManager manager = new H5StorageManager();
                            List<H5StorageBean> storageBeans = manager.getH5StorageBeans(beans);
                            rst = genH5StorageRsp(storageBeans, data);
                        } else if ("dbdel".equals(storageType)) {
                            H5StorageManager manager = new H5StorageManager();
                            manager.deleteH5StorageBeans(beans);
                        } else if ("fileset".equals(storageType)) {
                            new H5StorageManager().setH5torageBeans2File(beans);
                        } else if ("fileget".equals(storageType)) {
                            H5StorageManager manager = new H5StorageManager();
                            List<H5StorageBean> storageBeans = manager.getH5StorageBeansFromFile(beans);
                            rst = genH5StorageRsp(storageBeans, data);
                        } else if ("filedel".equals(storageType)) {
                            H5StorageManager manager = new H5StorageManager();
                            manager.deleteH5StorageBeans4File(beans);
                        }
                        // success is set after the if-chain, so a storageType that matches none of
                        // the six names still reports success, with null data.
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        // rst stays null for every set or delete operation and for any failure, so the reply's
        // data is null in those cases.
        if (!success) {
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "handleStorage", JsApiConstants.RESP_STATUS_ERROR, "", rst));
        } else {
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "handleStorage", JsApiConstants.RESP_STATUS_SUCCESS, "", rst));
        }
    }

    /**
     * Wraps the found beans as {storageType, dataList:[{key, data}]} and echoes the request's
     * storageType. For example, one stored key a with value 1 gives dataList [{key:a, data:1}]. No
     * matches give an empty dataList.
     */
    private Object genH5StorageRsp(List<H5StorageBean> storageBeans, Map<String, Object> reqData) {
        Map data = new HashMap();
        data.put("storageType", reqData.get("storageType"));
        List dataList = new ArrayList();
        for (H5StorageBean bean : storageBeans) {
            Map resultData = new HashMap();
            resultData.put("key", bean.getH5Key());
            resultData.put("data", bean.getH5Value());
            dataList.add(resultData);
        }
        data.put("dataList", dataList);
        return data;
    }

    /**
     * Fills beans from the request items and returns false on any exception, such as a null list,
     * an item that is not an object, or a key or data that is not a string. Beans added before a
     * failure stay in the list, but the caller ignores the list when this returns false.
     */
    private boolean parseH5StorageBean(List<Map<String, Object>> list, List<H5StorageBean> beans) {
        boolean rst = true;
        try {
            Iterator<Map<String, Object>> iterator = list.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> item = iterator.next();
                H5StorageBean bean = new H5StorageBean();
                bean.setH5Key((String) item.get("key"));
                // Items without data store an empty value. Present data has each double quote
                // escaped with a backslash, so a"b is stored as a\"b.
                if (item.containsKey("data")) {
                    bean.setH5Value(((String) item.get("data")).replaceAll("\"","\\\\\""));
                } else {
                    bean.setH5Value("");
                }
                beans.add(bean);
            }
        } catch (Exception e) {
            rst = false;
            e.printStackTrace();
        }
        return rst;
    }
    // </editor-fold>

    @JavascriptInterface
    public void sendEventFromHTML(final String json, String callback) {
        // Alternate entry where the command name sits inside the JSON under command. It is read
        // out and the same JSON goes to callAppFromH5, which parses it again and takes commandId
        // and data from it.
        if (TextUtils.isEmpty(json)){
            cxWebView.loadUrl(genH5RespUrl(callback, "", "", JsApiConstants.RESP_STATUS_ERROR, "未知请求", null));
            return;
        }
        Map jsonMap = gson.fromJson(json, Map.class);
        String command = StringUtil.nullToEmpty(jsonMap.get("command"));
        callAppFromH5(command, json, callback);
    }

    /**
     * Calls a global page function and routes its return value to onCallH5Callback. Arguments are
     * appended as written (after nullToEmpty), so string arguments must already carry their
     * JavaScript quotes. For example, callH5(view, "cxyClickBack") loads javascript:try { var
     * rst=cxyClickBack(); myjavascript.onCallH5Callback('cxyClickBack', rst);} catch (error)
     * {myjavascript.onCallH5Callback('cxyClickBack', 'req h5 err: ' + error)}.
     */
    public void callH5(final WebView webView, final String functionName, final Object... parameters) {
        // A null view or an empty function name does nothing, and no callback will arrive.
        if (webView == null || TextUtils.isEmpty(functionName)) {
            return;
        }
        // Building the script and calling loadUrl both happen on the view's UI thread, as WebView
        // requires.
        webView.post(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append("javascript:");
                sb.append("try { var rst=");
                sb.append(functionName + "(");
                // An explicit null varargs array gives an empty argument list, as does passing no
                // arguments.
                if (parameters != null) {
                    int length = parameters.length;
                    for (int i = 0; i < length; i++) {
                        Object parameter = parameters[i];
                        sb.append(StringUtil.nullToEmpty(parameter));

                        // A comma separates arguments but none follows the last one, so arguments
                        // 1 and 'a' produce (1,'a').
                        if (i != length - 1) {
                            sb.append(",");
                        }
                    }
                }

                // A page-side error is caught inside the page and reported as a string beginning
                // req h5 err:, so onCallH5Callback is called whether or not the function throws.
                sb.append(");")
                        .append(" myjavascript.onCallH5Callback('" + functionName + "', rst);")
                        .append("}")
                        .append(" catch (error) {")
                        .append("myjavascript.onCallH5Callback('" + functionName + "', 'req h5 err: ' + error)")
                        .append("}");

                String js = sb.toString();
                LogUtils.d(TAG, webView.getUrl() + " === loadUrl:" + js);
                // If the hosting BaseActivity or BaseFragmentActivity is not running, the script
                // is dropped silently. Any other kind of context always gets it loaded.
                if (context instanceof BaseActivity) {
                    if (!((BaseActivity)context).isRunning) {
                        return;
                    }
                } else if (context instanceof BaseFragmentActivity) {
                    if (!((BaseFragmentActivity)context).isRunning) {
                        return;
                    }
                }

                webView.loadUrl(js);
            }
        });
    }

    /**
     * Receives the value returned by a function called through callH5. Only cxyClickBack is
     * handled: the back action proceeds only when the result is exactly the string true. false,
     * any other value and the req h5 err text all count as false. Other function names are only
     * logged.
     */
    @JavascriptInterface
    public void onCallH5Callback(String functionName, String result) {
        LogUtils.d(TAG, "onCallH5Callback: " + functionName + "----" + result);
        if (cxWebView == null) {
            return;
        }

        switch (functionName) {
            case "cxyClickBack":
                boolean shouldBack = "true".equals(result);
                cxWebView.onH5RespClickToolbarLeft(shouldBack);
                break;
        }
    }

    // <editor-fold desc="外部使用">
    public Gson getGson() {
        return gson;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it alters the registered API
     * names.
     */
    public List<String> getRegApis() {
        return regApis;
    }

    /**
     * Replaces the registered names with a copy of the given list's elements; null or empty clears
     * them. Copying keeps later changes to the caller's list from reaching this field.
     */
    public void setRegApis(@Nullable List<String> regApis) {
        if (regApis == null || regApis.size() == 0) {
            this.regApis.clear();
            return;
        }

        this.regApis.clear();
        this.regApis.addAll(regApis);
    }

    /**
     * Set by the latest getPicture or getPictures request; null before the first one.
     */
    public GetPicsHelper getPicsHelper() {
        return picsHelper;
    }

    /**
     * Null until payH5Order gets as far as starting a payment; replaced by each later payment.
     */
    public H5PayUtil getPayBiz4H5() {
        return payBiz4H5;
    }
    // </editor-fold>

    /**
     * 配置JsBridge注册的API
     */
    private void apiConfig(String commandId, Object jsDataObj, String callback) {
        // Handles config: data.jsApiList replaces the registered API names. Missing data, data
        // that is not a map, or a missing list is a parameter error. A jsApiList that is not a
        // JSON array fails the cast, and the exception text becomes the reply message.
        boolean success = false;
        String message = "";
        try {
            if (jsDataObj != null && jsDataObj instanceof Map) {
                Map jsDataMap = (Map)jsDataObj;
                List<String> jsApiList = (List<String>)jsDataMap.get("jsApiList");
                if (jsApiList != null) {
                    setRegApis(jsApiList);
                    success = true;
                } else {
                    message = context.getString(R.string.js_param_error);
                }
            } else {
                message = context.getString(R.string.js_param_error);
            }
        } catch (Exception e) {
            success = false;
            message = e.getMessage();
        }
        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "config", success ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * Returns only the fields whose names appear as keys in data; the request's values are
     * ignored. So {"token":"","city":""} yields just token and city. Every returned value is a
     * string. An empty result, from unknown keys alone or from an exception, is reported as system
     * busy.
     */
    private void getSymbol(String commandId, Object dataObj, String callback) {
        Map symbolMap4Str = new HashMap();// 用于传递给H5的字符串数据
        boolean success = true;
        String message = "";
        try {
            // The cast comes before the null check, so data that is not a map throws here and ends
            // in the catch.
            Map jsDataMap = (Map)dataObj;
            if (dataObj != null) {
                if (jsDataMap.containsKey("deviceId")) {
                    symbolMap4Str.put("deviceId", UserManager.getUser().getDeviceId());
                }
                if (jsDataMap.containsKey("lng")) {
                    // Longitude and latitude come from the fix stored in MyAMapLocationListener.lp
                    // and are empty strings while it is null.
                    symbolMap4Str.put("lng", MyAMapLocationListener.lp != null ? (MyAMapLocationListener.lp.getLongitude() + "") : "");
                }
                if (jsDataMap.containsKey("lat")) {
                    symbolMap4Str.put("lat", MyAMapLocationListener.lp != null ? (MyAMapLocationListener.lp.getLatitude() + "") : "");
                }
                if (jsDataMap.containsKey("version")) {
                    symbolMap4Str.put("version", MyAppUtils.getAppVersion(context));
                }
                if (jsDataMap.containsKey("channel")) {
                    symbolMap4Str.put("channel", MyAppUtils.getChannel());
                }
                if (jsDataMap.containsKey("nickName")) {
                    symbolMap4Str.put("nickName", UserManager.getUserName());
                }
                if (jsDataMap.containsKey("headImage")) {
                    symbolMap4Str.put("headImage", StringUtil.nullToEmpty(UserManager.getUser().getImage()));
                }
                if (jsDataMap.containsKey("phone")) {
                    symbolMap4Str.put("phone", UserManager.getPhoneNumber());
                }
                if (jsDataMap.containsKey("businessIdForIM")) {
                    symbolMap4Str.put("businessIdForIM", EaseChatUtil.getShopImId());
                }
                if (jsDataMap.containsKey("userIdForIM")) {
                    symbolMap4Str.put("userIdForIM", EaseChatUtil.getUserImId());
                }
                if (jsDataMap.containsKey("city")) {
                    symbolMap4Str.put("city", StringUtil.nullToEmpty(LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME)));
                }
                if (jsDataMap.containsKey("cityCode")) {
                    symbolMap4Str.put("cityCode", StringUtil.nullToEmpty(LocationSPManager.get("userCityCode", LocationSPManager.DEFAULT_CITY_CODE)));
                }
                if (jsDataMap.containsKey("cityAreaCode")) {
                    symbolMap4Str.put("cityAreaCode", StringUtil.nullToEmpty(LocationSPManager.get("userCityAreaCode", LocationSPManager.DEFAULT_CITY_AREA_CODE)));
                }
                if (jsDataMap.containsKey("accountId")) {
                    // accountId and token are blanked when UserManager reports no login. The X
                    // variants return whatever UserManager holds, without that check.
                    symbolMap4Str.put("accountId", StringUtil.nullToEmpty(UserManager.isLogined() ? UserManager.getUser().getAccountId() : ""));
                }
                if (jsDataMap.containsKey("accountIdX")) {
                    symbolMap4Str.put("accountIdX", StringUtil.nullToEmpty(UserManager.getUser().getAccountId()));
                }
                if (jsDataMap.containsKey("token")) {
                    symbolMap4Str.put("token", UserManager.isLogined() ? UserManager.getToken() : "");
                }
                if (jsDataMap.containsKey("tokenX")) {
                    symbolMap4Str.put("tokenX", UserManager.getToken());
                }
                if (jsDataMap.containsKey("userLevel")) {
                    symbolMap4Str.put("userLevel", String.valueOf(UserManager.getLevel()));
                }
                if (jsDataMap.containsKey("productId")) {
                    symbolMap4Str.put("productId", StatisticsManager.getProductId());
                }
                if (jsDataMap.containsKey("sessionId")) {
                    symbolMap4Str.put("sessionId", StatisticsManager.getSessionId());
                }
                if (jsDataMap.containsKey("statusBarHeight")) {
                    int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
                    // The status bar height is read in pixels and passed through
                    // DisplayUtils.px2dip before being sent as text.
                    symbolMap4Str.put("statusBarHeight", String.valueOf(DisplayUtils.px2dip(context, statusBarHeight)));
                }
                if (jsDataMap.containsKey("deviceType")) {
                    symbolMap4Str.put("deviceType", "Android");
                }
            }
        } catch (Exception e) {
            success = false;
            message = context.getString(R.string.system_busy);
            // The partial map is replaced, so an error reply never carries a half-filled map.
            symbolMap4Str = new HashMap();

            LogUtils.e(TAG, e);
        }

        if (symbolMap4Str.isEmpty()) {
            message = context.getString(R.string.system_busy);
            success = false;
        }

        String retJs = genH5RespUrl(callback, commandId, "getSymbol", success ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, symbolMap4Str);
        cxWebView.loadUrl(retJs);
    }

    /**
     * Replaces the top-right menu. When reset is true (any case), the default WebMenuAdapter items
     * are restored and list is ignored. Otherwise each list entry supplies iconUrl, text and
     * callbackMethodName. A false return from cxWebView.onUpdateMenu becomes a system-busy error.
     */
    private void updateMenu(String commandId, Object jsDataObj, String callback) {
        boolean ret = false;
        String message = "";
        // Toolbar-related commands are refused with a dedicated message when the web view is
        // hosted inside a fragment.
        if (cxWebView.isInFragment()) {
            message = context.getString(R.string.js_forbidden_request_in_fragment);
            ret = false;
        } else if (jsDataObj != null && jsDataObj instanceof Map) {
            try {
                Map jsDataMap = (Map)jsDataObj;
                String reset = StringUtil.nullToEmpty(jsDataMap.get("reset"));
                boolean isNeedReset = "true".equalsIgnoreCase(reset);
                List menuList = (List)jsDataMap.get("list");
                if (isNeedReset) {
                    if (cxWebView.onUpdateMenu(WebMenuAdapter.WebMenuItem.getDefaultItems())) {
                        ret = true;
                    } else {
                        message = context.getString(R.string.system_busy);
                        ret = false;
                    }
                } else if (menuList == null) {
                    message = context.getString(R.string.js_param_error);
                } else {
                    List<WebMenuAdapter.WebMenuItem> items = new ArrayList<>();
                    for (Object menu : menuList) {
                        // An entry that is not a JSON object fails this cast. The whole request
                        // then becomes a parameter error before onUpdateMenu is called, so the
                        // menu stays unchanged.
                        Map menuMap = (Map)menu;
                        WebMenuAdapter.WebMenuItem item = new WebMenuAdapter.WebMenuItem();
                        item.iconUrl = StringUtil.nullToEmpty(menuMap.get("iconUrl"));
                        item.text = StringUtil.nullToEmpty(menuMap.get("text"));
                        item.callbackMethodName = StringUtil.nullToEmpty(menuMap.get("callbackMethodName"));
                        items.add(item);
                    }

                    if (cxWebView.onUpdateMenu(items)) {
                        ret = true;
                    } else {
                        message = context.getString(R.string.system_busy);
                        ret = false;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ret = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ret = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "customizeTopRightButton", ret ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void updateTitle(String commandId, Object jsDataObj, String callback) {
        // Sets the title from data.titleText. Any non-empty data map is accepted, and a missing
        // titleText sets an empty title. The change is queued on the UI thread while the reply
        // goes out at once, so success means queued, not applied.
        boolean ret = false;
        String message = "";

        if (cxWebView.isInFragment()) {
            message = context.getString(R.string.js_forbidden_request_in_fragment);
            ret = false;
        } else if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = (Map)jsDataObj;
                if (jsDataMap.size() > 0) {
                    final String titleTxt = StringUtil.nullToEmpty(jsDataMap.get("titleText"));
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cxWebView.setTitle(titleTxt);
                        }
                    });
                    ret = true;
                } else {
                    message = context.getString(R.string.js_param_error);
                    ret = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ret = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ret = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "customizeTitleText", ret ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void updateToolbarLeftTxt(String commandId, Object jsDataObj, String callback) {
        // Same pattern as updateTitle, except that data.backText becomes the toolbar's left text.
        boolean ok = false;
        String message = "";
        if (cxWebView.isInFragment()) {
            message = context.getString(R.string.js_forbidden_request_in_fragment);
            ok = false;
        } else if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = (Map)jsDataObj;
                if (jsDataMap.size() > 0) {
                    final String txt = StringUtil.nullToEmpty(jsDataMap.get("backText"));
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cxWebView.setToolbarLeftTxt(txt);
                        }
                    });
                    ok = true;
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "customizeBackText", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void ctrlToolbar(String commandId, Object jsDataObj, String callback) {
        // Builds a PageConfig for toolbar visibility and bar colors, then applies it on the UI
        // thread. The reply does not wait for it to be applied.
        boolean ok = false;
        String message = "";
        if (cxWebView.isInFragment()) {
            message = context.getString(R.string.js_forbidden_request_in_fragment);
            ok = false;
        } else if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = (Map)jsDataObj;
                if (jsDataMap.size() > 0) {
                    String showStatus = StringUtil.nullToEmpty(jsDataMap.get("showStatus"));
                    String titleBarBgColor = StringUtil.nullToEmpty(jsDataMap.get("titleBarBgColor"));
                    String statusBarBgColor = StringUtil.nullToEmpty(jsDataMap.get("statusBarBgColor"));
                    String reset = StringUtil.nullToEmpty(jsDataMap.get("reset"));
                    // Unlike updateMenu, reset here must be exactly lower-case true.
                    boolean isNeedReset = "true".equals(reset);
                    // Colors that CastUtil.castColor cannot parse fall back to -2, and that value
                    // goes into PageConfig unchanged.
                    int tb =  CastUtil.castColor(titleBarBgColor, -2);
                    int sb =  CastUtil.castColor(statusBarBgColor, -2);
                    final PageConfig pageConfig = new PageConfig();
                    // A reset shows the toolbar and paints both bars with the white color
                    // resource; showStatus and the two colors are ignored.
                    if (isNeedReset) {
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
                        pageConfig.statusBarBgColor = ContextCompat.getColor(context, R.color.white);
                        pageConfig.toolbarBgColor = pageConfig.statusBarBgColor;
                    } else {
                        // Any showStatus other than exactly show hides the toolbar, and so does a
                        // missing one.
                        pageConfig.toolBarStatus = "show".equals(showStatus) ? PageConfig.ToolbarStatus.SHOW : PageConfig.ToolbarStatus.HIDE;
                        pageConfig.statusBarBgColor = sb;
                        pageConfig.toolbarBgColor = tb;
                    }
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cxWebView.setPageConfig(pageConfig);
                        }
                    });
                    ok = true;
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "controlTitleLayout", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * Replies to a scanTwoDimension request with the scanned text in data.dimensionContent. The
     * map is the one prepared by callAppFromH5, so commandId and callback come from it. A null map
     * sends nothing, and an empty scan result is a parameter error with null data.
     */
    public void onScanQrCodeRst(Map jsMap, String rst) {
        if (jsMap == null) {
            return;
        }
        String commandId = StringUtil.nullToEmpty(jsMap.get("commandId"));
        String callback = StringUtil.nullToEmpty(jsMap.get("callback"));

        Map retData = null;
        boolean success = true;
        String message = "";
        if (TextUtils.isEmpty(rst)) {
            success = false;
            message = context.getString(R.string.js_param_error);
        } else {
            retData = new HashMap();
            retData.put("dimensionContent", StringUtil.nullToEmpty(rst));
        }
        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "scanTwoDimension", success ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, retData));
    }

    private void openToExternalBrowser(String commandId, Object jsDataObj, String callback) {
        // Opens data.url outside the app on the UI thread. An empty or missing url, or a context
        // that is not an Activity, is a parameter error.
        boolean ok = false;
        String message = "";
        if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = (Map)jsDataObj;
                String url = StringUtil.nullToEmpty(jsDataMap.get("url"));
                if (!TextUtils.isEmpty(url)) {
                    final Activity activity = (Activity)context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view is marked not running before it hands off to the external
                            // browser. openNewPage and startCustomerService take the same step
                            // before leaving the page.
                            cxWebView.setRunning(false);
                            JumpWebOrActivityManager.jumpToOutBrowser(activity, url);
                        }
                    });
                    ok = true;
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "openToExternalBrowser", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void ctrlLoading(String commandId, Object jsDataObj, String callback) {
        // showStatus of show or hide, in any case, shows or hides the loading page. Any other
        // value is a parameter error, and nothing is queued on the UI thread.
        boolean ok = false;
        String message = "";
        if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = (Map)jsDataObj;
                if (jsDataMap.size() > 0) {
                    String showStatus = StringUtil.nullToEmpty(jsDataMap.get("showStatus"));
                    ok = true;
                    boolean isLoading = false;
                    if ("show".equalsIgnoreCase(showStatus)) {
                        isLoading = true;
                    } else if ("hide".equalsIgnoreCase(showStatus)) {
                        isLoading = false;
                    } else {
                        message = context.getString(R.string.js_param_error);
                        ok = false;
                    }

                    if (ok) {
                        final boolean finalIsLoading = isLoading;
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cxWebView.ctrlLoadingPage(finalIsLoading);
                            }
                        });
                    }
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "controlLoading", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void sendBroadcast(String commandId, Object jsDataObj, String callback) {
        // Posts an in-app event through EventUtil, with data.eventId as its id and data.msgObj as
        // its payload. Null data throws on get, and a msgObj that is not an object fails its cast;
        // both reply with a parameter error. A missing msgObj is allowed and sends null.
        boolean ok = true;
        String message = "";

        try {
            Map jsDataMap = (Map)jsDataObj;
            String eventId = StringUtil.nullToEmpty(jsDataMap.get("eventId"));
            Map msgObj = (Map)jsDataMap.get("msgObj");

            if (!TextUtils.isEmpty(eventId)) {
                EventUtil.sendEvent(new MyEvent(eventId).setData(msgObj), false);
                ok = true;
            } else {
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "sendBroadcast", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void vibrate4Js(String commandId, String callback) {
        // Vibrates for 100 ms. Catching Error as well as Exception covers a missing service or
        // permission, so the page always gets a reply; a failure carries a fixed hint message.
        boolean ok;
        String message = "";
        try {
            Vibrator vibrator = (Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            ok = true;
        } catch (Exception | Error e) {
            LogUtils.e(TAG, e);
            ok = false;
            message = "您的手机不允许振动，请检查是否已开启相应权限";
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "shock", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void getPicture(String commandId, Map jsMap, String callback) {
        // Lets the user pick one image, compresses it and returns it base64-encoded. maxWidth and
        // maxHeight fall back to 0 and go to setZoomConfig. maxSize is in KB; a value of 0 or less
        // is replaced by ImageCacheUtil.H5_PIC_MAX_SIZE_DEFAULT_KB.
        if (checkGetPicParams(jsMap)) {
            Map params = (Map)jsMap.get("data");
            String maxWidth = StringUtil.nullToEmpty(params.get("maxWidth"));
            String maxHeight = StringUtil.nullToEmpty(params.get("maxHeight"));
            String maxSize = StringUtil.nullToEmpty(params.get("maxSize"));
            String isNeedCrop = StringUtil.nullToEmpty(params.get("isNeedCrop"));
            // Each value is turned into text, converted by CastUtil.cast with a 0.0 fallback, and
            // then truncated to int.
            int width = (int)CastUtil.cast(maxWidth, 0.0);
            int height = (int)CastUtil.cast(maxHeight, 0.0);
            int size = (int)CastUtil.cast(maxSize, 0.0);
            if (size <= 0) {
                size = ImageCacheUtil.H5_PIC_MAX_SIZE_DEFAULT_KB;// 200K
            }
            // Both the text 1 and 1.0 turn cropping on; any other value, or none, leaves it off.
            boolean needCrop = "1".equals(isNeedCrop) || "1.0".equals(isNeedCrop);
            final int finalMaxSize = size;
            // The helper is stored in picsHelper, replacing any earlier one. For a valid request,
            // the reply comes only from its callback below.
            picsHelper = new GetPicsHelper((ICxyActivity)context, new GetPicsHelper.OnPicsGotCallback() {
                @Override
                public void onPicsGot(@NonNull List<Uri> uris, @NonNull List<String> paths) {
                    boolean ok = false;
                    String message = "";

                    // An empty uri list, an empty path list or an empty first path is reported as
                    // a failure at once.
                    if (uris.size() == 0 || paths.size() == 0) {
                        message = "图片获取失败";
                        ok = false;
                    } else {// 回调出结果
                        final String path = paths.get(0);

                        if (TextUtils.isEmpty(path)) {
                            message = "图片获取失败";
                            ok = false;
                        } else {
                            // Decoding and compression run on
                            // Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR because Glide's get()
                            // blocks until the bitmap is ready. onPostExecute then sends the reply
                            // back on the UI thread.
                            new AsyncTask<Void, Void, byte[]>() {
                                @Override
                                protected byte[] doInBackground(Void... Void) {
                                    byte[] rst = null;

                                    File file = new File(path);
                                    if (file.exists() && file.isFile()) {
                                        try {
                                            // The memory and disk caches are both skipped and the
                                            // image is loaded at its original size, so the file is
                                            // decoded as it is on disk now.
                                            Bitmap bitmap = Glide.with(context).load(file).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                            if (bitmap != null) {
                                                // The KB limit is turned into bytes, so maxSize 200
                                                // gives a target of 204800 bytes.
                                                rst = ImageCacheUtil.compressBitmapInSizeToArray(bitmap, finalMaxSize*1024);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.e(TAG, e);
                                        }
                                    }

                                    return rst;
                                }

                                @Override
                                protected void onPostExecute(byte[] rst) {
                                    super.onPostExecute(rst);
                                    boolean ok;
                                    String message = "";
                                    Map resultMap = null;
                                    if (rst == null) {
                                        message = "图片获取失败";
                                        ok = false;
                                    } else {
                                        String dataBase64 = BitmapUtils.array2String(rst);
                                        resultMap = new HashMap(1);
                                        // The base64 text is returned as a data URL with a fixed
                                        // image/jpeg prefix.
                                        resultMap.put("dataBase64", "data:image/jpeg;base64," + dataBase64);
                                        LogUtils.d(TAG, "picture rst size: " + rst.length);
                                        ok = true;
                                    }
                                    cxWebView.loadUrl(genH5RespUrl(callback, commandId, "picture", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, resultMap));
                                }
                            }.executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
                            // Returning here skips the immediate reply below; the AsyncTask
                            // reports the result instead.
                            return;
                        }
                    }

                    cxWebView.loadUrl(genH5RespUrl(callback, commandId, "picture", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    // Helper errors pass the helper's own message straight to the page with an
                    // error status.
                    boolean ok = false;
                    cxWebView.loadUrl(genH5RespUrl(callback, commandId, "picture", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, errMsg, null));
                }
            })
                    .setMaxSelectable(1)
                    .setNeedCrop(needCrop)
                    .setZoomConfig(width, height, size)
                    .request();
        } else {
            // Fails when there is no data map, the map is empty, or the context is not an
            // Activity.
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "picture", JsApiConstants.RESP_STATUS_ERROR, context.getString(R.string.js_param_error), null));
        }
    }

    private void getPictures(String commandId, Map jsMap, String callback) {
        // Multi-select variant that returns the picked paths, File objects and uri strings rather
        // than image bytes. No compression happens here. maxSelectable falls back to 0 and is
        // passed to the helper unchanged.
        if (checkGetPicParams(jsMap)) {
            Map params = (Map)jsMap.get("data");
            String maxSelectable = StringUtil.nullToEmpty(params.get("maxSelectable"));
            String maxWidth = StringUtil.nullToEmpty(params.get("maxWidth"));
            String maxHeight = StringUtil.nullToEmpty(params.get("maxHeight"));
            String maxSize = StringUtil.nullToEmpty(params.get("maxSize"));
            String isNeedCrop = StringUtil.nullToEmpty(params.get("isNeedCrop"));
            int selectable = (int)CastUtil.cast(maxSelectable, 0.0);
            int width = (int)CastUtil.cast(maxWidth, 0.0);
            int height = (int)CastUtil.cast(maxHeight, 0.0);
            int size = (int)CastUtil.cast(maxSize, 0.0);
            boolean needCrop = "1".equals(isNeedCrop) || "1.0".equals(isNeedCrop);
            if (size <= 0) {
                size = ImageCacheUtil.H5_PIC_MAX_SIZE_DEFAULT_KB;// 200K
            }
            picsHelper = new GetPicsHelper((ICxyActivity)context, new GetPicsHelper.OnPicsGotCallback() {
                @Override
                public void onPicsGot(@NonNull List<Uri> uris, @NonNull List<String> paths) {
                    Map result = null;
                    boolean ok = true;
                    String message = "";

                    // Only empty lists count as failure here; individual paths are not checked for
                    // emptiness.
                    if (uris.size() == 0 || paths.size() == 0) {
                        message = "图片获取失败";
                        ok = false;
                    } else {// 回调出结果
                        result = new HashMap(2);
                        // The files list holds one File per path and uris holds each Uri's string
                        // form; all three lists are serialized into the reply by Gson.
                        result.put("paths", paths);

                        List<File> files = new ArrayList<>();
                        for (String path : paths) {
                            File file = new File(path);
                            files.add(file);
                        }
                        result.put("files", files);

                        List<String> uriStrs = new ArrayList<>();
                        for (Uri uri : uris) {
                            uriStrs.add(uri.toString());
                        }
                        result.put("uris", uriStrs);
                    }

                    cxWebView.loadUrl(genH5RespUrl(callback, commandId, "getPictures", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, result));
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    boolean ok = false;
                    cxWebView.loadUrl(genH5RespUrl(callback, commandId, "getPictures", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, errMsg, null));
                }
            })
                    .setMaxSelectable(selectable)
                    .setNeedCrop(needCrop)
                    .setZoomConfig(width, height, size)
                    .request();
        } else {
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "getPictures", JsApiConstants.RESP_STATUS_ERROR, context.getString(R.string.js_param_error), null));
        }
    }

    /**
     * Shared precondition for both picture commands: a non-empty request map, a non-empty data map
     * and an Activity context.
     */
    private boolean checkGetPicParams(Map jsMap) {
        if (jsMap == null || jsMap.size() == 0) {
            return false;
        }

        Map params = (Map)jsMap.get("data");
        if (params == null || params.size() == 0) {
            return false;
        }

        if (!(context instanceof Activity)) {
            return false;
        }

        return true;
    }

    private void closeCurPage(String commandId, String callback) {
        // The success reply is loaded first and the close is posted afterwards, so the page
        // receives its callback before the view is torn down.
        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "close", JsApiConstants.RESP_STATUS_SUCCESS, "", null));
        cxWebView.post(new Runnable() {
            @Override
            public void run() {
                cxWebView.closeCxWebView();
            }
        });
    }

    private void share4Js(final String commandId, Object dataObject, final String callback) {
        // Runs the share flow on the UI thread. Without an Activity context it replies system busy
        // right away.
        if (!(context instanceof Activity)) {
            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "share", JsApiConstants.RESP_STATUS_ERROR, context.getString(R.string.system_busy), null));
            return;
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String message = "";
                // Valid data produces no reply inside run; the reply comes only from
                // shareCallback. Invalid data gets a parameter-error reply at the end of run.
                if (dataObject != null && dataObject instanceof Map) {
                    try {
                        final Map dataMap = (Map)dataObject;
                        if (dataMap.size() > 0) {
                            String type = StringUtil.nullToEmpty(dataMap.get("type"));
                            String title = StringUtil.nullToEmpty(dataMap.get("title"));
                            String url = StringUtil.nullToEmpty(dataMap.get("url"));
                            String content = StringUtil.nullToEmpty(dataMap.get("content"));
                            String icon = StringUtil.nullToEmpty(dataMap.get("icon"));
                            String shareChannel = StringUtil.nullToEmpty(dataMap.get("shareChannel"));
                            String originalImageUrl = StringUtil.nullToEmpty(dataMap.get("originalImageUrl"));

                            ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
                                @Override
                                public void callback(int rst, String msg, SHARE_MEDIA shareMedia) {
                                    ToastUtil.toastFree(msg);
                                    // Result codes 0 and 3 count as success. ret is an error flag,
                                    // so it starts as the inverse of ok. The helper's message is
                                    // always shown as a toast and echoed back.
                                    final boolean ok = rst == 0 || rst == 3;
                                    String message = msg;
                                    boolean ret = !ok;
                                    try {
                                        // When the request carries transportMap, deviceId,
                                        // accountId and the channel name are added to it. The
                                        // whole request data map, transportMap included, is then
                                        // returned as the reply data. A failure here turns the
                                        // reply into a system-busy error.
                                        if (dataMap.containsKey("transportMap")) {
                                            Map map = (Map) dataMap.get("transportMap");
                                            map.put("deviceId", UserManager.getUser().getDeviceId());
                                            map.put("accountId", UserManager.getUser().getAccountId());
                                            map.put("shareChannel", ShareManager.getShareMediaName(shareMedia));
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, e);
                                        message = context.getString(R.string.system_busy);
                                        ret = true;
                                    }
                                    cxWebView.loadUrl(genH5RespUrl(callback, commandId, "share", ret ? JsApiConstants.RESP_STATUS_ERROR : JsApiConstants.RESP_STATUS_SUCCESS, message, dataMap));
                                }
                            };

                            // icon serves both as the web icon and, together with
                            // originalImageUrl, as the image. type goes through
                            // ShareManager.parseJsTypeStr.
                            new ShareHelper((Activity)context)
                                    .setType(ShareManager.parseJsTypeStr(type))
                                    .setWebTitle(title)
                                    .setDesc(content)
                                    .setWebIcon(icon)
                                    .setWebUrl(url)
                                    .setImg(icon, originalImageUrl)
                                    .setShareChannels(shareChannel)
                                    .setCallback(shareCallback)
                                    .share();
                            ok = true;
                            // Returning skips the reply at the end of run.
                            return;
                        } else {
                            message = context.getString(R.string.js_param_error);
                            ok = false;
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                        message = context.getString(R.string.js_param_error);
                        ok = false;
                    }
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }

                cxWebView.loadUrl(genH5RespUrl(callback, commandId, "share", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
            }
        });
    }

    /**
     * h5手机验证码登录接口
     */
    private void loginByVerifyCode(@NonNull Map jsMap) {
        // Stores the request so onLoginRst can reply, then logs in with data.phoneNumber and
        // data.verifyCode. Without both keys nothing runs and no reply is sent.
        this.jsMap4Login = jsMap;
        boolean isForce = false;
        Map data = (Map) jsMap.get("data");
        if (data != null && data.size() > 0) {
            String isForceStr = StringUtil.nullToEmpty(data.get("isForce"));
            // Only the exact string true forces a new login.
            isForce = "true".equals(isForceStr);
        }
        if (data != null && data.containsKey("phoneNumber") && data.containsKey("verifyCode")) {
            final String phoneNumber = (String)data.get("phoneNumber");
            final String verifyCode = (String)data.get("verifyCode");

            if (isForce) {
                startVerifyCodeLogin(phoneNumber, verifyCode);
            } else {
                // For a user already logged in, CheckTokenTimeOutTask runs with a loading dialog.
                // A true result still logs in again; false reports success without a user change.
                if (!UserManager.isLogined()) {
                    startVerifyCodeLogin(phoneNumber, verifyCode);
                } else {
                    CheckTokenTimeOutTask task = new CheckTokenTimeOutTask(new CheckTokenTimeOutTask.CheckTokenCallBack() {
                        @Override
                        public void callBack(boolean isSuccess) {
                            if (isSuccess) {
                                startVerifyCodeLogin(phoneNumber, verifyCode);
                            } else {
                                onLoginRst(true, false);
                            }
                            }
                        });
                    task.setNeedShowLoading(true, context).execute();
                }
            }
        }
    }

    private void startVerifyCodeLogin(final String phoneNumber, final String verifyCode) {
        // The network login runs on a new thread, so onLoginRst is called off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oldAccount = UserManager.getUser().getAccountId();
                String rst = "";
                boolean isChangedUser = false;
                try {
                    // UserNetManager.login returns an empty string on success. Any non-empty text
                    // counts as failure, and so does an exception.
                    rst = UserNetManager.login(phoneNumber, "", verifyCode, UserNetManager.LoginType.LOGIN_WITH_VERIFY_CODE);
                } catch (Exception e) {
                    boolean success = false;
                    onLoginRst(success, isChangedUser);
                    LogUtils.i("loginByVerifyCode_H5", e.getMessage());
                    return;
                }
                if (TextUtils.isEmpty(rst)) {
                    // The user counts as changed only when an account id existed before the login
                    // and differs afterwards. With no previous account it stays false.
                    if (!TextUtils.isEmpty(oldAccount) && !oldAccount.equals(UserManager.getUser().getAccountId())) {
                        isChangedUser = true;
                    }
                    onLoginRst(true, isChangedUser);
                } else {
                    onLoginRst(false, false);
                }
            }
        }).start();
    }

    private void login(@NonNull Map jsMap) {
        // Interactive login through cxWebView.startLogin, using the same force and token-check
        // rules as loginByVerifyCode. The reply is sent through the public onLoginRst.
        this.jsMap4Login = jsMap;
        boolean isForce = false;
        Map data = (Map) jsMap.get("data");

        if (data != null && data.size() > 0) {
            String isForceStr = StringUtil.nullToEmpty(data.get("isForce"));
            isForce = "true".equals(isForceStr);
        }

        if (isForce) {
            cxWebView.startLogin();
        } else {
            if (!UserManager.isLogined()) {
                cxWebView.startLogin();
            } else {
                CheckTokenTimeOutTask task = new CheckTokenTimeOutTask(new CheckTokenTimeOutTask.CheckTokenCallBack() {
                    @Override
                    public void callBack(boolean isSuccess) {
                        if (isSuccess) {
                            cxWebView.startLogin();
                        } else {
                            onLoginRst(true, false);
                        }
                    }
                });
                task.setNeedShowLoading(true, context).execute();
            }
        }
    }

    /**
     * isLoginSuccess  登录结果
     * isChangedUser   如果isLoginSuccess为true，即登录成功了，isChangedUser表示是不是切换用户了
     */
    public void onLoginRst(boolean isLoginSuccess, boolean isChangedUser) {
        // Does nothing before a login request has been stored. The stored request is not cleared,
        // so each later call replies to the same callback again.
        if (jsMap4Login == null || context == null) {
            return;
        }
        String callBackMethod = StringUtil.nullToEmpty(jsMap4Login.get("callback"));
        String commandId = StringUtil.nullToEmpty(jsMap4Login.get("commandId"));
        String command = StringUtil.nullToEmpty(jsMap4Login.get("command"));
        // Only a successful loginByVerifyCode with a logged-in user sends the broadcast, runs the
        // reset task on a user change and calls UserManager.onLogin. For the login command, this
        // method only sends the reply.
        if (isLoginSuccess && "loginByVerifyCode".equals(command) && UserManager.isLogined()) {
            // The broadcast intent carries token, isChangedUser and accountId extras.
            Intent loginSuccess = new Intent("com.drarinor.action_login_success");
            loginSuccess.putExtra("token", UserManager.getToken());
            loginSuccess.putExtra("isChangedUser", isChangedUser);
            loginSuccess.putExtra("accountId", UserManager.getUser().getAccountId());
            if (context != null) {
                context.sendBroadcast(loginSuccess);
            }
            if (isChangedUser) {
                new ResetAssertCouponIntagralTask().execute();
            }
            UserManager.onLogin(isChangedUser);
        }
        // On success the reply data holds accountId and isChangedUser as 1 or 0, or is an empty
        // map when no account id is set. On failure it holds an empty accountId and the fixed
        // failure message.
        if (!TextUtils.isEmpty(callBackMethod) && !TextUtils.isEmpty(command)) {
            Map loginSuccessMap = new HashMap();
            if (isLoginSuccess) {
                String accountId = UserManager.getUser().getAccountId();
                if (!TextUtils.isEmpty(accountId)) {
                    loginSuccessMap.put("accountId", accountId);
                    loginSuccessMap.put("isChangedUser", isChangedUser ? "1" : "0");
                }
            } else {
                loginSuccessMap.put("accountId", "");
            }
            String message = "";
            boolean success = isLoginSuccess;
            if (!success) {
                message = "登录失败";
            }
            cxWebView.loadUrl(genH5RespUrl(callBackMethod, commandId, command, success ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, loginSuccessMap));
        }
    }

    private void openNewPage(String commandId, Object dataObj, String callback) {
        // Opens data.url in a new web page through BaseWebViewManager.enter. Before that, it logs
        // the umengId event through AppStatistics, even when umengId is empty.
        boolean ok = false;
        String message = "";
        LogUtils.i(TAG, "openNewPage");
        if (dataObj != null && dataObj instanceof Map) {
            try {
                Map jsDataMap = (Map)dataObj;
                if (jsDataMap.size() > 0) {
                    String url = StringUtil.nullToEmpty(jsDataMap.get("url"));
                    String showTitleLayout = StringUtil.nullToEmpty(jsDataMap.get("showTitleLayout"));
                    String umengId = StringUtil.nullToEmpty(jsDataMap.get("umengId"));
                    String showLoading = StringUtil.nullToEmpty(jsDataMap.get("showLoading"));
                    AppStatistics.onEvent(umengId);
                    PageConfig.CtrlLoadingByJs showLoadingByJs  = null;
                    // showLoading maps inversely: true gives CtrlLoadingByJs.FALSE and false gives
                    // TRUE. Any other value leaves it null.
                    if ("true".equalsIgnoreCase(showLoading)) {
                        showLoadingByJs = PageConfig.CtrlLoadingByJs.FALSE;
                    } else if ("false".equalsIgnoreCase(showLoading)) {
                        showLoadingByJs = PageConfig.CtrlLoadingByJs.TRUE;
                    }
                    PageConfig.ToolbarStatus status = null;
                    if ("true".equalsIgnoreCase(showTitleLayout)) {
                        status = PageConfig.ToolbarStatus.SHOW;
                    } else if ("false".equalsIgnoreCase(showTitleLayout)) {
                        status = PageConfig.ToolbarStatus.HIDE;
                    }
                    PageConfig config = null;
                    // A PageConfig is created only when at least one of the two options was given;
                    // otherwise null is passed to enter.
                    if (status != null || showLoadingByJs != null) {
                        config = new PageConfig();
                        config.toolBarStatus = status;
                        config.ctrlLoadingByJs = showLoadingByJs;
                    }
                    cxWebView.setRunning(false);
                    LogUtils.i("openNewPage", "url=" + url);
                    BaseWebViewManager.enter(context, url, config);
                    ok = true;
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "openNewBrowserWithURL", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void startCustomerService(String commandId, String callback) {
        // Because the check is against null, an empty setting value is cached and reused as well.
        if (cscUrl == null) {
            cscUrl = AppBaseSettingManager.getAppBaseSettingByName("KeFuEntryUrl", "").getModelValue();
        }
        // The chat starts later on the UI thread, while the reply below goes out at once and
        // always reports success.
        cxWebView.post(new Runnable() {
            @Override
            public void run() {
                cxWebView.setRunning(false);
                cxWebView.onStartChat(cscUrl);
            }
        });

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "startAppCustomerService", JsApiConstants.RESP_STATUS_SUCCESS, "", null));
    }

    private void getCars(String commandId, String callback) {
        // 车辆列表
        List carList = new ArrayList();
        // Lists each car as carNumber and carId under data.carList. With no cars the list is empty
        // and the status is still success.
        List<Car> cars = CarManager.getCars();
        for (Car car : cars) {
            Map carMap = new HashMap();
            carMap.put("carNumber", car.getCarnumber());
            carMap.put("carId", car.getCarId());
            carList.add(carMap);
        }

        // 数据
        Map dataMap = new HashMap();
        dataMap.put("carList", carList);
        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "getCars", JsApiConstants.RESP_STATUS_SUCCESS, "", dataMap));
    }

    private void payH5Order(Map jsMap) {
        // Places the order synchronously through H5NetManager on the calling thread, then starts
        // payment. Replies carry status 0 or 1 and a tradeStatus: 1 paid, 2 failed, 3 order or
        // pay-type error, 4 invalid token, 5 required app missing.
        if (jsMap4Pay != null) {
            // The previous payment's request is cleared, so a late result for it finds no command
            // and onH5PayResp sends nothing.
            jsMap4Pay.clear();
        }
        try {
            Map params = (Map)jsMap.get("data");
            // Null data throws and, like an empty data map, ends in a parameter-error reply.
            if (params.size() > 0) {
                // 下单
                BaseResponse baseResponse = H5NetManager.payH5Order(params);
                Map data = baseResponse.getData();
                final String payTypeStr = StringUtil.nullToEmpty(data.get("payType"));// 支付方式
                final String orderId = StringUtil.nullToEmpty(data.get("orderId"));// 订单号
                // An invalid token is reported with tradeStatus 4 and keeps the returned orderId
                // and payType. Any other non-OK code reports tradeStatus 3 with both left blank.
                if (ProtocolUtil.INVALID_TOKEN.equals(baseResponse.getCode())) {
                    onH5PayResp(1, baseResponse.getMsg(), orderId, "4", payTypeStr, jsMap);
                    return;
                }
                if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
                    onH5PayResp(1, baseResponse.getMsg(), "", "3", "", jsMap);
                    return;
                }
                /** 开始支付 */
                final String orderType = StringUtil.nullToEmpty(data.get("orderType"));// 订单类型
                // paySign, or an empty string when it is absent, is passed to H5PayUtil as
                // needPayAmt.
                Object needPayAmt = data.get("paySign") == null ? "" : data.get("paySign");
                H5PayUtil.AsyncInterface payCallback = new H5PayUtil.AsyncInterface() {
                    @Override
                    public void payFinish(boolean success) {
                        String tradeStatus;
                        int status;
                        if (success) {
                            tradeStatus = "1";// 成功
                            status = 0;
                            // A successful payment also refreshes message categories through
                            // LoadMessageCategoryTask.
                            new LoadMessageCategoryTask(null).execute();
                        } else {
                            tradeStatus = "2";// 失败
                            status = 1;
                        }

                        onH5PayResp(status, "", orderId, tradeStatus, payTypeStr, jsMap);
                    }
                };
                // 支付方式
                PayManager.PayType payType = PayManager.PayType.parse(payTypeStr);
                // A pay type that parses to DEFAULT is refused with tradeStatus 3 and the
                // network-error text.
                boolean payTypeIsLegal = payType != PayManager.PayType.DEFAULT;
                if (!payTypeIsLegal) {
                    onH5PayResp(1, context.getString(R.string.net_error), orderId, "3", payTypeStr, jsMap);
                    return;
                }
                String message = "";
                boolean ok = true;
                if (payType == PayManager.PayType.WXPAY) {
                    // For WXPAY the required app package must be installed. Otherwise the fixed
                    // hint is shown as a toast and tradeStatus 5 is returned.
                    ok = MyAppUtils.isAppInstalled(MainApplication.getContext(), "com.tencent.mm");
                    message = "您未安装微信";
                }

                if (!ok) {
                    ToastUtil.toastFree(message);
                    onH5PayResp(1, message, orderId, "5", payTypeStr, jsMap);
                    return;
                }
                payBiz4H5 = new H5PayUtil(context, payType, needPayAmt, orderId, orderType, payCallback);
                // pay() and copying the request into jsMap4Pay both run on the UI thread.
                // onUnionPayRst and onPayResumeIfNeed reply through that copy, while payCallback
                // replies with the original map.
                cxWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        payBiz4H5.pay();
                        if (jsMap4Pay == null) {
                            jsMap4Pay = new HashMap();
                        }
                        jsMap4Pay.putAll(jsMap);
                    }
                });
                return;
            }
            onH5PayResp(1, context.getString(R.string.js_param_error), "", "", "", jsMap);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            onH5PayResp(1, context.getString(R.string.js_param_error), "", "", "", jsMap);
        }
    }

    /**
     * Finishes a payment whose result arrives as a string; only exactly success counts as paid.
     * Order id and channel come from payBiz4H5, or stay empty when it is null. The reply goes to
     * jsMap4Pay, so nothing is sent while that map is null or cleared.
     */
    public void onUnionPayRst(String str) {
        int status;
        String tradeStatus;
        if ("success".equals(str)) {
            tradeStatus = "1";// 成功
            status = 0;
            new LoadMessageCategoryTask(null).execute();
        } else {
            tradeStatus = "2";// 失败
            status = 1;
        }
        String orderId = "";
        String payChannel = "";
        if (payBiz4H5 != null) {
            orderId = payBiz4H5.getOrderId();
            payChannel = payBiz4H5.getPayType().codeStr();
        }
        onH5PayResp(status, "", orderId, tradeStatus, payChannel, jsMap4Pay);
    }

    /**
     * When a WXPAY payment's callback has not yet been consumed, waits 5000 ms and then asks the
     * server through QueryWeiXinOrderStatusTask. The same conditions are checked again after the
     * delay, because the callback may have been consumed in the meantime.
     */
    public void onPayResumeIfNeed() {
        if (payBiz4H5 != null && PayManager.PayType.WXPAY == payBiz4H5.getPayType() && !payBiz4H5.getCallback().isConsumed) {
            cxWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (payBiz4H5 != null && PayManager.PayType.WXPAY == payBiz4H5.getPayType() && !payBiz4H5.getCallback().isConsumed) {
                        // The query needs an Activity. Without one, a system-busy failure is
                        // reported through jsMap4Pay.
                        if (!(context instanceof Activity)) {
                            onH5PayResp(1, context.getString(R.string.system_busy), "", "", "", jsMap4Pay);
                            return;
                        }
                        new QueryWeiXinOrderStatusTask((Activity)context, payBiz4H5.getOrderType(), payBiz4H5.getOrderId(), new PayManager.WXPayQeuryFinishCallBack() {
                            @Override
                            public void onPayFinish(String rst, String message) {
                                // Only a SUCCESS result, in any case, finishes the payment; any
                                // other result sends nothing. isConsumed is set before payFinish,
                                // so a repeated check does not report the payment twice.
                                if ("SUCCESS".equalsIgnoreCase(rst)) {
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

    /**
     * Common payment reply: data holds orderNo, tradeStatus and payType, and status is passed
     * through as given (callers use 0 or 1). The reply's command is always payOrder. The request's
     * command and callback must both be present, or nothing is sent.
     */
    private void onH5PayResp(int status, String message, String orderNo, String tradeStatus, String payChannel, Map jsMap) {
        if (jsMap == null) {
            return;
        }
        String command = StringUtil.nullToEmpty(jsMap.get("command"));
        String commandId = StringUtil.nullToEmpty(jsMap.get("commandId"));
        String callback = StringUtil.nullToEmpty(jsMap.get("callback"));

        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(callback)) {
            return;
        }

        Map data = new HashMap();
        data.put("orderNo", orderNo);
        data.put("tradeStatus", tradeStatus);
        data.put("payType", payChannel);

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "payOrder", status, message, data));
    }

    private void jumpToApp(String commandId, Object jsDataObj, final String callback) {
        // Hands routing of the data map to Jump2Activity4Js. Its callback supplies the status and
        // message for the reply and may ask for this page to close after replying. A valid request
        // returns without an immediate reply.
        boolean ok = false;
        String message = "";
        if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = ((Map)jsDataObj);
                if (jsDataMap.size() > 0) {
                    Jump2Activity4Js.jump(context, jsDataMap, new Jump2Activity4Js.OnJumpHandledCallback() {
                        @Override
                        public void onHandled(int status, String message, boolean needClose) {
                            cxWebView.loadUrl(genH5RespUrl(callback, commandId, "jump", status, message, null));
                            if (needClose) {
                                cxWebView.closeCxWebView();
                            }
                        }
                    });
                    ok = true;
                    return;
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "jump", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    private void openGoodsDtlPage(String commandId, Object jsDataObj, String callback) {
        // Builds a Goods from itemId, itemType and itemUrl and asks GoodsManager.showGoodsDtl to
        // open it. A false return is reported as a parameter error.
        boolean ok = false;
        String message = "";
        if (jsDataObj != null && jsDataObj instanceof Map && context instanceof Activity) {
            try {
                Map jsDataMap = ((Map)jsDataObj);
                if (jsDataMap.size() > 0) {
                    String itemId = StringUtil.nullToEmpty(jsDataMap.get("itemId"));
                    String itemType = StringUtil.nullToEmpty(jsDataMap.get("itemType"));
                    String itemUrl = StringUtil.nullToEmpty(jsDataMap.get("itemUrl"));
                    Goods goods = new Goods();
                    goods.setNumIid(itemId);
                    goods.setCategory(itemType);
                    goods.setItemUrl(itemUrl);
                    ok = GoodsManager.showGoodsDtl(((Activity)context), goods);
                    if (!ok) {
                        message = context.getString(R.string.js_param_error);
                    }
                } else {
                    message = context.getString(R.string.js_param_error);
                    ok = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                message = context.getString(R.string.js_param_error);
                ok = false;
            }
        } else {
            message = context.getString(R.string.js_param_error);
            ok = false;
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "openGoodsDtl", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * 获取IM扩展参数
     */
    private void getIMExtendParams(String commandId, String callback){
        // Reads the imExtendParams extra, a JSON string, from the hosting activity's intent and
        // returns it parsed as a map. A missing or empty extra, or a context that is not an
        // Activity, gives the fixed not-found message with null data.
        boolean ok = false;
        String message = "";
        String imExtendParams = "";
        if (context != null && context instanceof Activity) {
            imExtendParams = StringUtil.nullToEmpty(((Activity) context).getIntent().getStringExtra("imExtendParams"));
        }

        Map resultMap = null;
        if (TextUtils.isEmpty(imExtendParams)) {
            ok = false;
            message = "附加参数未找到";
        } else {
            ok = true;
            resultMap = getGson().fromJson(imExtendParams, Map.class);
        }
        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "getIMExtendParams", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, resultMap));
    }

    /**
     * 发红包
     */
    private void sendRedPacket4IM(String commandId, Object jsDataObj, String callback) {
        // Passes data to EaseChatUtil.sendPayRedPacket as it is. A value that is not a map fails
        // the cast; a null value casts without error, counts as success and is passed on as null.
        boolean ok = false;
        String message = "";
        Map redPacket = new HashMap();

        try {
            redPacket = (Map)jsDataObj;
            ok = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            ok = false;
        }
        if (ok) {
            EaseChatUtil.sendPayRedPacket(redPacket);
        } else {
            message = context.getString(R.string.js_param_error);
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "showRedEnvelopeForIM", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * 发分享违章
     */
    private void sendShareViolation4IM(String commandId, Object jsDataObj, String callback) {
        // Same pattern as sendRedPacket4IM, forwarding to EaseChatUtil.sendShareViolations.
        boolean ok = false;
        String message = "";
        Map shareInfo = new HashMap();

        try {
            shareInfo = (Map)jsDataObj;
            ok = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            ok = false;
        }
        if (ok) {
            EaseChatUtil.sendShareViolations(shareInfo);
        } else {
            message = context.getString(R.string.js_param_error);
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "showShareViolationForIM", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * 确认收红包消息
     */
    private void sendConfirmRedPacket(String commandId, Object jsDataObj, String callback){
        // Same pattern as sendRedPacket4IM, forwarding to EaseChatUtil.sendConfirmRedPacket.
        boolean ok = false;
        String message = "";
        Map confirmInfo = new HashMap();

        try {
            confirmInfo = (Map)jsDataObj;
            ok = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            ok = false;
        }
        if (ok) {
            EaseChatUtil.sendConfirmRedPacket(confirmInfo);
        } else {
            message = context.getString(R.string.js_param_error);
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "showGetRedEnvelope", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * 打开IM
     */
    private void openIM(String commandId, Object jsDataObj, String callback){
        // Requests made while an IM start is in progress, or caught by the fast-click check in
        // MyAppUtils, are dropped with no reply at all.
        if (isIMStarting || MyAppUtils.isFastClickWith800Ms()) {
            return;
        }
        boolean ok = false;
        String message = "";

        try {
            Map jsDataMap = ((Map) jsDataObj);
            String userId = StringUtil.nullToEmpty(jsDataMap.get("userId"));
            String topic = StringUtil.nullToEmpty(jsDataMap.get("topic"));
            Map iMExtendParams = (Map)jsDataMap.get("iMExtendParams");
            final EaseShop shop = new EaseShop();
            shop.setShopId(userId);
            shop.setTopic(EaseChatUtil.ChatTopic.parse(topic));
            // iMExtendParams is serialized back into a JSON string; a missing or empty map becomes
            // an empty string.
            shop.setIMExtendParams(iMExtendParams == null || iMExtendParams.size() == 0 ? "" : gson.toJson(iMExtendParams));
            cxWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog and the chat start run on the UI thread. The reply below
                    // goes out at once, so success only means the start was queued.
                    final CxyProgressDialog pd = ProgressDialogManager.show(context, context.getString(R.string.fetch_ease_user_info), true);
                    EaseChatUtil.StartImCallback startImCallback = new EaseChatUtil.StartImCallback() {
                        @Override
                        public void success() {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            isIMStarting = false;
                        }

                        @Override
                        public void fail(final String message) {
                            // On failure, the dialog is dismissed and the message shown as a toast
                            // after a 10 ms delay on the view's queue. Both outcomes clear
                            // isIMStarting, so the next openIM is accepted.
                            cxWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    ToastUtil.toastFree(message);
                                    isIMStarting = false;
                                }
                            }, 10);
                        }
                    };
                    // The flag is set inside the posted runnable, so the guard at the top only
                    // blocks requests that arrive after this runnable has run.
                    isIMStarting = true;
                    // 请求码 129
                    new EaseChatUtil().startChatAfterLogin(((Activity) context), shop, false, startImCallback, 129);
                }
            });
            ok = true;
        } catch (Exception e) {
            // Any cast or lookup failure clears the flag and replies with a parameter error.
            LogUtils.e("", e);
            isIMStarting = false;
            ok = false;
        }
        if (!ok) {
            message = context.getString(R.string.js_param_error);
        }

        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "openIM", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, null));
    }

    /**
     * 获取红包参数
     */
    private void getRedPacket4IM(String commandId, String callback) {
        // Returns EaseChatUtil's red-packet parameters. An empty map is reported as system busy
        // but is still sent as the data.
        boolean ok = false;
        String message = "";
        Map redPacket = EaseChatUtil.getRedPacketParam();
        if (redPacket.size() == 0) {
            ok = false;
            message = context.getString(R.string.system_busy);
        } else {
            ok = true;
        }
        cxWebView.loadUrl(genH5RespUrl(callback, commandId, "getRedPackParams", ok ? JsApiConstants.RESP_STATUS_SUCCESS : JsApiConstants.RESP_STATUS_ERROR, message, redPacket));
    }

    /**
     * 生成回调H5的Url
     *
     * @param callback  回调方法
     * @return          本地请求H5的Url
     */
    public String genH5RespUrl(String callback, String commandId, String command, int status, String message, Object data) {
        // Every reply is built here. commandId, command, status, message and data form one JSON
        // object, which is passed inside single quotes as the callback's only argument.
        Map ret = new HashMap();
        ret.put("commandId", commandId);
        ret.put("command", command);
        ret.put("status", status);
        ret.put("message", message);
        ret.put("data", data);
        // Backslashes are doubled first and single quotes escaped second, so the JSON survives as
        // a JavaScript string literal. Reversing the order would double the backslashes added for
        // the quotes. For example, message a\b comes out of Gson as a\\b, becomes a\\\\b here, and
        // the page reads it back as a\\b, valid JSON for a\b.
        String retJsonStr = gson.toJson(ret, Map.class).replace("\\", "\\\\").replace("'", "\\'");
        StringBuffer url = new StringBuffer();
        url.append("javascript:");
        // For callback onResp and commandId 7, the result looks like
        // javascript:onResp('{"commandId":"7",...}'); the key order is whatever the HashMap
        // yields.
        url.append(callback + "(");
        url.append("'" + retJsonStr + "')");

        return url.toString();
    }
}
