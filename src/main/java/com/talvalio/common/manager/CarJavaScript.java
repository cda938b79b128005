/*
 * Bridges JavaScript in a WebView to native code. sendEventFromHTML parses a JSON string into a
 * map, reads its command and commandId, and dispatches on the command. A few commands are handled
 * here: navigation, closing the page, opening a URL, dialing, a keyboard toast and a list-refresh
 * event. Most commands are forwarded to the owner's AsyncCallback, usually after adding the page's
 * JavaScript callback name under "callback". cxyFunctionNoExisted reports missing page functions
 * to an optional second callback.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.model.HtmlSwapCommand;
import com.talvalio.model.manager.CarManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.MyAppUtils;

import java.util.HashMap;
import java.util.Map;

public class CarJavaScript {
    private final static String TAG = "CarJavaScript";

    /**
     * The context used to start activities, dial and close the web page.
     */
    private Context mContext;
    public final static int CAMERA = 1;
    public final static int ORDER = 2;
    public final static int FILE_CHOOSER = 3;
    public final static int LOLLIPOP_INPUT_FILE_REQUEST_CODE = 4;

    /**
     * Required: every forwarding path calls it without a null check.
     */
    private AsyncCallback mCallback;


    /**
     * Optional; when null, missing-function reports are dropped.
     */
    private FunctionNoExistedCallback mFunctionNoExistedCallback;

    /**
     * Leaves the missing-function callback null.
     */
    public CarJavaScript(Context c, AsyncCallback callback) {
        mContext = c;
        mCallback = callback;
    }

    public CarJavaScript(Context c, AsyncCallback callback, FunctionNoExistedCallback functionNoExistedCallback) {
        mContext = c;
        mCallback = callback;
        mFunctionNoExistedCallback = functionNoExistedCallback;
    }

    /**
     * Usually receives the same parsed map that came from the page, with extra keys added.
     * uploadPicture and getNetWorkStatus pass a new map instead.
     */
    public interface AsyncCallback {
        public void callback(Map<String, Object> map);
    }

    public interface FunctionNoExistedCallback {
        public void callback(String functionName, String dataOfFunction);
    }

    public static String funtionName = "";
    public static boolean isFunctionExisted = false;

    public static class CustomizedFunctionName {


        public static final String CXY_SHAKE_AND_SHAKE = "cxyShakeAndShake";

        public static final String CXY_CONTROL_TITLE_LAYOUT = "cxyControlTitleLayout";
        public static final String CXY_PAGE_PAUSE = "cxyPagePause";
        public static final String CXY_PAGE_RESUME = "cxyPageResume";
        public static final String CXY_CLICK_TITLE_TEXT = "cxyClickTitleText";
        public static final String CXY_CLICK_BACK = "cxyClickBack";

        public static final String CXY_CUSTOMIZE_TITLE_TEXT = "cxyCustomizeTitleText";

        public static final String CXY_CUSTOMIZE_BACK_TEXT = "cxyCustomizeBackText";

        public static final String CXY_CUSTOMIZE_TOP_RIGHT_BUTTON = "cxyCustomizeTopRightButton";

        public static final String CXY_CONTROL_LOADING = "cxyControlLoading";




    }

    /**
     * Methods annotated with JavascriptInterface run on a WebView background thread, not the UI
     * thread, so every forwarded callback runs on that thread too.
     */
    @JavascriptInterface
    public void sendEventFromHTML(String data, String callback) {
        // data must be a JSON object string. Gson turns nested objects into maps and every number
        // into Double, which is why the code below reads values through toString or casts.
        Map map = AppUtils.genGson().fromJson(data, Map.class);
        Object object = map.get("command");
        Object object2 = map.get("commandId");
        // Both values default to empty strings, so a missing command matches no named branch and
        // reaches the final forwarding branch.
        String commandId = new String();
        String command = new String();
        if (object != null) {
            command = object.toString();
        }
        LogUtils.d(TAG, "got a h5 command: " + command + "----" + map);
        if (object2 != null) {
            commandId = object2.toString();
        }
        // Each comparison trims whitespace but keeps case. For example, " call " trims to "call"
        // and dials.
        if (HtmlSwapCommand.getPicture.equals(command.trim())) {
            startCamera(map, data, callback);
        } else if (HtmlSwapCommand.jumpView.equals(command.trim())) {
            Jump2Other(map);
        } else if (HtmlSwapCommand.closeHtml.equals(command.trim())) {
            closeHtml();
        } else if ("openNewBrowserWithURL".equals(command.trim())) {
            openNewBrowserWithURL(map);
        } else if (HtmlSwapCommand.uploadPicture.equals(command.trim())) {
            uploadPicture(map, callback, commandId, command);
        } else if (HtmlSwapCommand.getNetstat.equals(command.trim())) {
            getNetWorkStatus(commandId, command, callback);
        } else if (HtmlSwapCommand.gateway.equals(command.trim())) {
            gateway(map, callback);
        } else if (HtmlSwapCommand.payOrder.equals(command.trim())) {
            payH5Order(map, callback);
        } else if (HtmlSwapCommand.share.equals(command.trim())) {
            share(map, callback);
        } else if (HtmlSwapCommand.SHARE_WITH_ONE_CHANEL.equals(command.trim())) {
            shareWithOneChanel(map, callback);
        } else if (HtmlSwapCommand.login.equals(command.trim())) {
            Login(map, callback);
        } else if (HtmlSwapCommand.getCars.equals(command.trim())) {
            getCars(map, callback);
        } else if (HtmlSwapCommand.getSymbol.equals(command.trim())) {
            getSymbol(map, callback);
        } else if ("openSettingBusiness".equals(command.trim())) {
            openSettingBussinessgetSymbol(map, callback);
        } else if ("startAppCustomerService".equals(command.trim())) {
            startAppCustomerService(map);
        } else if ("call".equals(command.trim())) {
            call(map);
        } else if ("customizeTitleText".equals(command.trim())) {
            customizedTitleText(map);
        } else if ("controlTitleLayout".equals(command.trim())) {
            controlTitleLayout(map);
        } else if ("openToExternalBrowser".equals(command.trim())) {
            openToExternalBrowser(map);
        } else if ("scanTwoDimension".equals(command.trim())) {
            scanTwoDimension(map, callback);
        } else if ("customizeTopRightButton".equals(command.trim())) {
            customizeTopRightButton(map, callback);
        } else if ("customizeBackText".equals(command.trim())) {
            customizeBackText(map);
        } else if ("getCarViolationsByCarNumber".equals(command.trim())) {
            callbackToWebView(map, callback);
        } else if ("openALIBCGoodsDtl".equals(command.trim())) {
            openALIBCGoodsDtl(map);
        } else if ("controlKeyBoard".equals(command.trim())) {
            controlKeyBoard(map);
        } else if ("controlLoading".equals(command.trim())) {
            controlLoading(map, callback);
        } else if ("refreshViolationListPageTab".equals(command.trim())) {
            refreshViolationListPageTab();
        } else if ("openIM".equals(command.trim())) {
            opemIM(map, callback);
        } else if ("showGetRedEnvelope".equals(command.trim())) {
            sendConfirmRedPacket(map, callback);
        } else if ("showShareViolationForIM".equals(command.trim())) {
            sendShareViolation4IM(map, callback);
        } else if ("showRedEnvelopeForIM".equals(command.trim())) {
            sendRedPacket4IM(map, callback);
        } else if ("getRedPackParams".equals(command.trim())) {
            getRedPacketParam4IM(map, callback);
        } else if ("getIMExtendParams".equals(command.trim())) {
            getIMExtendParams(map, callback);
        } else {
            // Unknown commands are still forwarded with their callback name, so the owner can
            // handle new commands without changes here.
            map.put("callback", callback);
            mCallback.callback(map);
        }
    }

    /**
     * Also callable from JavaScript. Does nothing when no missing-function callback was supplied.
     */
    @JavascriptInterface
    public void cxyFunctionNoExisted(String functionName, String data) {
        if (mFunctionNoExistedCallback != null) {
            mFunctionNoExistedCallback.callback(functionName, data);
        }
    }

    /**
     * This helper and the similar ones below only add the JavaScript callback name and forward the
     * map. All real handling happens in the owner's AsyncCallback.
     */
    private void getIMExtendParams(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void getRedPacketParam4IM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void sendRedPacket4IM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void sendShareViolation4IM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void sendConfirmRedPacket(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void opemIM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void refreshViolationListPageTab() {
        EventUtil.sendEvent(new MyEvent("App_RefreshViolationListTab"), false);
    }

    private void controlLoading(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    /**
     * Only shows a toast. A status of exactly "open" picks the first message; any other value,
     * including a missing one, picks the second. A missing data object does nothing.
     */
    private void controlKeyBoard(Map map) {
        Map map2 = (Map) map.get("data");
        if (map2 != null) {
            if ("open".equals(StringUtil.nullToEmpty(map2.get("status")))) {
                ToastUtil.toastFree("\u6253\u5f00\u952e\u76d8");
            } else {
                ToastUtil.toastFree("\u5173\u95ed\u952e\u76d8");
            }
        }
    }

    /**
     * Forwards without adding the callback name, as do the other one-argument forwarders in this
     * class, so the owner gets no reply target for these commands.
     */
    private void openALIBCGoodsDtl(Map map) {
        mCallback.callback(map);
    }

    private void callbackToWebView(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void customizeBackText(Map map) {
        mCallback.callback(map);
    }

    private void customizeTopRightButton(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void scanTwoDimension(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void openToExternalBrowser(Map map) {
        mCallback.callback(map);
    }

    private void controlTitleLayout(Map map) {
        mCallback.callback(map);
    }

    private void customizedTitleText(Map map) {
        mCallback.callback(map);
    }

    private void startAppCustomerService(Map map) {
        mCallback.callback(map);
    }

    /**
     * Expects a data object. A missing phoneNumber is passed to callPhone as an empty string.
     */
    private void call(Map map) {
        Map map2 = (Map) map.get("data");
        String callNumber = map2.get("phoneNumber") == null ? "" : (String) map2.get("phoneNumber");
        MyAppUtils.callPhone(mContext, callNumber);
    }

    private void openSettingBussinessgetSymbol(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void getSymbol(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void payH5Order(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void getCars(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void Login(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void share(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void shareWithOneChanel(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    private void gateway(Map map, String callback) {
        map.put("callback", callback);
        mCallback.callback(map);
    }

    /**
     * Builds a new map instead of forwarding the parsed one. The owner sees only commandId,
     * command and callback, plus pictureId and pictureData when data is present. If data is not an
     * object, the cast failure is logged and the callback still fires without the picture keys.
     */
    private void uploadPicture(Map map, String callback, String commandId, String command) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("commandId", commandId);
        param.put("command", command);
        param.put("callback", callback);
        Object object5 = map.get("data");
        if (object5 != null) {
            try {
                Map map2 = (Map) object5;
                String pictureId = map2.get("id") == null ? "" : map2.get("id").toString();
                String pictureData = map2.get("dataBase64") == null ? "" : map2.get("dataBase64").toString();
                // Strips a JPEG data-URL prefix. For example, "data:image/jpeg;base64,QUJD" splits
                // into "" and "QUJD", giving "QUJD". A string that is only the prefix splits into
                // a single element, so the check below fails and the prefix is kept. Other image
                // types are left unchanged.
                if (pictureData.contains("data:image/jpeg;base64,")) {
                    String[] strings = pictureData.split("data:image/jpeg;base64,");
                    if (strings.length > 1) {
                        pictureData = new String();
                        // If the prefix occurs more than once, the pieces after the first
                        // occurrence are joined with the prefixes removed.
                        for (int i = 1; i < strings.length; i++) {
                            pictureData += strings[i];
                        }
                    }
                }

                param.put("pictureId", pictureId);
                param.put("pictureData", pictureData);
            } catch (Exception e) {
                LogUtils.e("CarJavaScript_uploadPicture", e);
            }
        }
        mCallback.callback(param);
    }

    /**
     * Forwards only identifiers; the owner works out the network status and answers the page.
     */
    private void getNetWorkStatus(String commandId, String command, String callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("commandId", commandId);
        param.put("command", command);
        param.put("callback", callback);
        mCallback.callback(param);
    }

    private void UploadData(Map map) {
        Object ob5 = map.get("data");
        String data = ob5 == null ? "" : ob5.toString();
        if (TextUtils.isEmpty(data)) {
            return;
        }
    }

    /**
     * Dispatches on data.target. An unknown target does nothing. A data or target value of the
     * wrong type throws inside the try, and the exception is logged.
     */
    private void Jump2Other(Map map) {
        Object ob5 = map.get("data");
        if (ob5 != null) {
            try {
                Map map2 = (Map) ob5;
                String target = (String) map2.get("target");
                if (HtmlSwapCommand.jump2Home.equals(target)) {
                    startMain();
                } else if (HtmlSwapCommand.jump2Orders.equals(target)) {
                    JumpManager.toOrderList(mContext, false, false);
                } else if (HtmlSwapCommand.jump2AddCar.equals(target)) {
                    startAddCar(map2);
                } else if (HtmlSwapCommand.jump2Coups.equals(target)) {
                    startCoupons();
                } else if (HtmlSwapCommand.jump2Viol.equals(target)) {
                    // 没有车牌号时回到首页
                    String carNumber = StringUtil.nullToEmpty(map2.get("carNumber"));
                    if (TextUtils.isEmpty(carNumber)) {
                        startMain();
                    } else {
                        startViolationlist(carNumber, StringUtil.nullToEmpty(map2.get("tabName")));
                    }
                }
            } catch (Exception e) {
                LogUtils.e("CarJavaScript_jump", e);
            }
        }
    }

    private void startAddCar(Map<String, String> map2) {
        JumpManager.toAddCar(mContext, null);
    }

    private void startViolationlist(String carNumber, String tabName) {
        // The plate is resolved to a stored car. If none is found, a toast is shown and no
        // navigation happens.
        String carId = CarManager.getCarIdByCarNumber(carNumber);
        if (TextUtils.isEmpty(carId)) {
            ToastUtil.toastFree("\u8f66\u8f86\u4fe1\u606f\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u65b0\u6dfb\u52a0");
        } else {
            JumpManager.toViolationList(mContext, null, carId, true);
        }
    }

    private void startMain() {
        Intent main = new Intent(mContext, MainActivity.class);
        // Starts the main screen and then closes the current web page through the web view
        // manager.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(main);
        BaseWebViewManager.finish(mContext);
    }

    private void startCamera(Map map, String data, String callback) {
        map.put("callback", callback);
        // Also passes the raw JSON text, so the owner sees the original string alongside the
        // parsed map.
        map.put("dataOfStartCamera", data);
        mCallback.callback(map);
    }

    private void startCoupons() {
        JumpManager.toCouponList(mContext, false, false);
    }

    public void closeHtml() {
        BaseWebViewManager.finish(mContext);
    }

    /**
     * Expects a data object. Nothing opens when url is missing or empty. A non-empty umengId is
     * recorded as a statistics event before the page opens.
     */
    public void openNewBrowserWithURL(Map map) {
        Map data = (Map) map.get("data");
        final String url = data.get("url") == null ? "" : (String) data.get("url");
        String showTitleText = StringUtil.nullToEmpty(data.get("showTitleLayout"));
        final String moblieId = data.get("umengId") == null ? "" : (String) data.get("umengId");
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(moblieId)) {
                AppStatistics.onEvent(moblieId);
            }

            // The flag is true only when showTitleLayout reads as the text "false". Any other
            // value, including a missing one, gives false.
            WebviewManager.enter(mContext, url, "false".equals(showTitleText));
        }
    }
}
