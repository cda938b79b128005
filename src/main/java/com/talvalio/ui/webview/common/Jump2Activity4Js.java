/*
 * Routes a jump request sent by an H5 page to a native screen and reports the outcome through
 * OnJumpHandledCallback. jump reads the nested jumpData map and its target, then tries two
 * switches in order: first a group of compatibility targets opened through JumpManager, then
 * targets that each build an Intent for a specific Activity and start it on the given context.
 * When the callback is not null it is called exactly once per call, with success or error. It is
 * told to close the H5 container only when the jump succeeds and the request asked for it.
 */
package com.talvalio.ui.webview.common;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.utils.StringUtil;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.CarLimitActivity;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MessageDetailPageActivity;
import com.talvalio.ui.activity.MsgConfigActivity;
import com.talvalio.ui.activity.SetupActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;

import java.util.Map;

public class Jump2Activity4Js {
    /***
     * 供JS通信接口使用的路由调用方法
     */
    public static void jump(@NonNull Context context, @NonNull Map<String, Object> jumpDataMap, OnJumpHandledCallback callback) {
        // The request map carries jumpData, itself a map holding target and the fields each target
        // needs, and an optional closeH5WebView flag.
        Map jumpData = (Map) jumpDataMap.get("jumpData");
        // Only the text true in any letter case, for example "TRUE" or "True", gives true; null
        // becomes an empty string and so gives false. The flag is read before validation but
        // passed on only when the jump succeeds.
        boolean closeH5WebViewWhenFinish = "true".equalsIgnoreCase(StringUtil.nullToEmpty(jumpDataMap.get("closeH5WebView")));
        // A missing or empty jumpData map, or an empty target below, ends the call with an error
        // and no navigation.
        if (jumpData == null || jumpData.size() == 0) {
            if (callback != null) {
                callback.onHandled(JsApiConstants.RESP_STATUS_ERROR, context.getString(R.string.js_param_error), false);
            }
            return;
        }
        String target = StringUtil.nullToEmpty(jumpData.get("target"));
        if (TextUtils.isEmpty(target)) {
            if (callback != null) {
                callback.onHandled(JsApiConstants.RESP_STATUS_ERROR, context.getString(R.string.js_param_error), false);
            }
            return;
        }
        //旧版兼容的跳转
        int handled = 1;
        String handlingMsg = "";
        int jumpHandleResultCode = JsApiConstants.RESP_STATUS_HANDLING;
        switch (target) {
            case JsApiConstants.JUMP_TARGET_CAR_CREATE://新增车辆
                JumpManager.toAddCar(context,null);
                handlingMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;

            case JsApiConstants.JUMP_TARGET_ORDERS://我的优惠券订单
                JumpManager.toOrderList(context,false,false);
                handlingMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;

            case JsApiConstants.JUMP_TARGET_COUPON_LIST://我的优惠券
                JumpManager.toCouponList(context,false,false);
                handlingMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;

            // This route needs carNumber and a car id that CarManager finds for it. If either is
            // empty the call still returns through the compatibility path, but with an error and
            // no navigation.
            case JsApiConstants.JUMP_TARGET_VIOLATION_LIST://违章查询
                String carNumber = StringUtil.nullToEmpty(jumpData.get("carNumber"));
                if (TextUtils.isEmpty(carNumber)) {
                    jumpHandleResultCode = JsApiConstants.RESP_STATUS_ERROR;
                    handlingMsg = context.getString(R.string.js_param_error);
                } else {
                    String carId = CarManager.getCarIdByCarNumber(carNumber);
                    if (TextUtils.isEmpty(carId)) {
                        jumpHandleResultCode = JsApiConstants.RESP_STATUS_ERROR;
                        handlingMsg = carNumber + "未找到";
                    } else {
                        JumpManager.toViolationList(context, null, carId, false);
                        handlingMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
                        jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                    }
                }
                handled = 1;
                break;
            case JsApiConstants.JUMP_TARGET_VIOLATION_LIST_ALL://所有违章
                JumpManager.toInvestigateViolationList(context);
                handlingMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            case JsApiConstants.JUMP_TARGET_DRIVING_LICENSE_LIST://我的驾驶证
                JumpManager.toDrivingLicenceList(context,null,false);
                handlingMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            default:
                handled = 0;
                break;
        }
        // Only a successful compatibility jump passes on the page's close flag; an error always
        // sends false, so the page stays open.
        if (handled != 0) {
            if (callback != null) {
                if (jumpHandleResultCode == JsApiConstants.RESP_STATUS_SUCCESS) {
                    callback.onHandled(jumpHandleResultCode, handlingMsg, closeH5WebViewWhenFinish);
                } else {
                    callback.onHandled(jumpHandleResultCode, handlingMsg, false);
                }
            }
            return;
        }
        //跳转到原生页面，未成功时按错误返回
        jumpHandleResultCode = JsApiConstants.RESP_STATUS_ERROR;
        Intent intent = null;
        switch (target) {
            case JsApiConstants.JUMP_TARGET_GO_HOME://回到首页
                intent = new Intent(context, MainActivity.class);
                // tabType TAB2 to TAB5 map to 0 to 3 here and then to tab indexes 2 to 5 below.
                // Any other value, including a missing tabType (empty after nullToEmpty), stays -1
                // and becomes index 1. For example, TAB4 gives 2 here and then 4.
                int tabIndex = -1;
                switch (StringUtil.nullToEmpty(jumpData.get("tabType"))) {
                    case "TAB2":
                        tabIndex = 0;
                        break;
                    case "TAB3":
                        tabIndex = 1;
                        break;
                    case "TAB4":
                        tabIndex = 2;
                        break;
                    case "TAB5":
                        tabIndex = 3;
                        break;
                }
                switch (tabIndex) {
                    case 0:
                        tabIndex = 2;
                        break;
                    case 1:
                        tabIndex = 3;
                        break;
                    case 2:
                        tabIndex = 4;
                        break;
                    case 3:
                        tabIndex = 5;
                        break;
                    default:
                        tabIndex = 1;
                }
                intent.putExtra(Constants.IntentKey.TAB_INDEX, tabIndex);
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            case JsApiConstants.JUMP_TARGET_LBS_MAP://定位地图->各项小工具的跳转
                // pageType is passed through unchecked; an absent value is stored in the extra as
                // an empty string.
                String lbsMapPageType = StringUtil.nullToEmpty(jumpData.get("pageType"));
                intent = new Intent(context, LbsMapActivity.class);
                intent.putExtra("lbsMapPageType", lbsMapPageType);
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            case JsApiConstants.JUMP_TARGET_SETUP:
                intent = new Intent(context, SetupActivity.class);
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            case JsApiConstants.JUMP_TARGET_MSG_CONF:
                intent = new Intent(context, MsgConfigActivity.class);
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            case JsApiConstants.JUMP_TARGET_CAR_LIMIT:
                // The car must have a carNumber, and that number must resolve to a car id through
                // CarManager. Otherwise the break leaves intent null and the result code at error.
                String carNumber = StringUtil.nullToEmpty(jumpData.get("carNumber"));
                if (TextUtils.isEmpty(carNumber)) {
                    handlingMsg = "未找到车牌号";
                    break;
                }
                if (TextUtils.isEmpty(CarManager.getCarIdByCarNumber(carNumber))) {
                    handlingMsg = carNumber + "非本账号车辆";
                    break;
                }
                intent = new Intent(context, CarLimitActivity.class);
                intent.putExtra("carNumber", carNumber);
                jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                break;
            case JsApiConstants.JUMP_TARGET_MSG_CENTER:
                // When the login check returns false, no Intent is built and the page receives an
                // error.
                if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(context)) {
                    intent = new Intent(context, MessageCenterActivity.class);
                    jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                } else {
                    handlingMsg = "用户未登录";
                }
                break;
            case JsApiConstants.JUMP_TARGET_MSG_DTL://消息详情
                // msgId is checked before login, so a request without it fails without running the
                // login check.
                String msgId = StringUtil.nullToEmpty(jumpData.get("msgId"));
                if (TextUtils.isEmpty(msgId)) {
                    handlingMsg = "未找到msgId";
                    break;
                }
                if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(context)) {
                    intent = new Intent(context, MessageDetailPageActivity.class);
                    intent.putExtra("msgId", msgId);
                    jumpHandleResultCode = JsApiConstants.RESP_STATUS_SUCCESS;
                } else {
                    handlingMsg = "用户未登录";
                }
                break;
            default:
                // Any target not matched by either switch ends here with an error and no
                // navigation.
                handlingMsg = "跳转路径不可识别";
                break;
        }
        // startActivity runs only when a case built an Intent, and it runs before the callback, so
        // the page hears of success only after the new screen has been requested.
        if (intent!=null) {
            context.startActivity(intent);
        }
        if (callback != null) {
            if (jumpHandleResultCode == JsApiConstants.RESP_STATUS_SUCCESS) {
                callback.onHandled(jumpHandleResultCode, handlingMsg, closeH5WebViewWhenFinish);
            } else {
                callback.onHandled(jumpHandleResultCode, handlingMsg, false);
            }
        }
    }

    /**
     * Receives the single outcome of each jump call. resultMsg is empty on native successes,
     * because those cases set no message.
     */
    public interface OnJumpHandledCallback {
        /**
         * 处理完成后回调
         *
         * @param resultCode                {@link JsApiConstants#RESP_STATUS_SUCCESS}或{@link JsApiConstants#RESP_STATUS_ERROR}
         * @param resultMsg                 描述
         * @param closeH5WebViewWhenFinish  resultCode = {@link JsApiConstants#RESP_STATUS_SUCCESS}时，用以标识是否要将H5WebView容器关闭掉，置true时将关掉，false则不关掉
         */
        void onHandled(int resultCode, String resultMsg, boolean closeH5WebViewWhenFinish);
    }
}
