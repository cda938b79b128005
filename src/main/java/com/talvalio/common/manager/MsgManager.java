/*
 * Decides whether a message-center entry shows an action button, and what tapping it opens, keyed
 * on the message type string. Tapping routes to a web view, a violation list after an asynchronous
 * car-existence check, an order or coupon detail page, or a toast.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.task.CheckCarExistTask;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Message;
import com.talvalio.ui.webview.common.BaseWebViewManager;

/**
 * 消息中心相关逻辑
 */
public class MsgManager {

    /**
     * 判断是否显示消息的action按钮
     *
     * @param msg
     * @return
     */
    public static boolean isShowMsgActionButton(Message msg) {
        String msgType = msg.getMsgType();
        boolean isShowButton;

        // Type "11" never shows a button. The other listed types show one only when msgObj is
        // non-empty, including type "8", even though its tap uses msgDetailLink instead. Types "3"
        // and "9" are handled on tap but never get a button here.
        if ("11".equals(msgType)) {
            isShowButton = false;
        } else {
            isShowButton = "4".equals(msgType)
                    || "8".equals(msgType)
                    || "2".equals(msgType)
                    || "1".equals(msgType)
                    || "7".equals(msgType);
            isShowButton = isShowButton && !TextUtils.isEmpty(msg.getMsgObj());
        }
        return isShowButton;
    }

    /**
     * 处理不同的消息类型的点击跳转
     *
     * @param baseActivity
     * @param msg
     */
    public static void handleDifferentMsgTypeAction(BaseActivity baseActivity, Message msg) {
        String msgObj = msg.getMsgObj();
        // msg.getMsgType() must not be null, since a switch on a null String throws
        // NullPointerException. Unlisted types do nothing.
        switch (msg.getMsgType()) {
            case "8":
                // Type "8" opens the detail link when one exists; otherwise it shows a toast.
                if (!TextUtils.isEmpty(msg.getMsgDetailLink())) {
                    BaseWebViewManager.enter(baseActivity, msg.getMsgDetailLink());
                    break;
                }
                ToastUtil.toastLong(baseActivity, "该订单无更多信息");
                break;
            case "4":
                if (!TextUtils.isEmpty(msgObj)) {
                    BaseWebViewManager.enter(baseActivity, msgObj);
                    break;
                }
                ToastUtil.toastLong(baseActivity, "未找到活动");
                break;
            case "1":
                if (TextUtils.isEmpty(msgObj)) {
                    return;
                }
                // The car check runs asynchronously, so the violation page opens later from its
                // callback.
                doWithViolationMsg(baseActivity, msgObj);
                break;
            case "2":
                if (TextUtils.isEmpty(msgObj)) {
                    return;
                }
                JumpManager.toViolationOrderDtl(baseActivity, msgObj);
                break;
            case "9": //通行证订单页面
                if (TextUtils.isEmpty(msgObj)) {
                    return;
                }
                doWithLaissezPasserOrderMsg(baseActivity, msgObj);
                break;
            case "3":
                if (TextUtils.isEmpty(msgObj)) {
                    return;
                }
                JumpManager.toCouponDtl(baseActivity, msg.getMsgObj(), false, false);
                // The activity finishes right after the coupon lookup is started. The detail page
                // itself opens later from the asynchronous settings callback, with no main-screen
                // fallback.
                baseActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 处理通行证的消息
     *
     * @param baseActivity
     * @param msgObj
     */
    private static void doWithLaissezPasserOrderMsg(final Activity baseActivity, String msgObj) {
        // For any non-empty id, only the offline-service toast is shown; no page opens.
        if (TextUtils.isEmpty(msgObj)) {
            ToastUtil.toastShort(baseActivity, MainApplication.getStringById(R.string.activity_message_order_not_exist));
        } else {
            //该服务已下线，仅作提示
            ToastUtil.toastFree(R.string.offline_service);
        }
    }

    /**
     * 处理查违章的消息
     *
     * @param baseActivity
     * @param msgObj
     */
    private static void doWithViolationMsg(final Activity baseActivity, String msgObj) {
        // Uses the car id returned by the check rather than msgObj. The violation list is opened
        // in a new task.
        new CheckCarExistTask(msgObj, new CheckCarExistTask.CheckCarExistCallback() {
            @Override
            public void callback(boolean isCarExist, Car car) {
                if (isCarExist) {
                    JumpManager.toViolationList(baseActivity, null, car.getCarId(), true);
                } else {
                    ToastUtil.toastShort(baseActivity,
                            MainApplication.getStringById(R.string.activity_message_car_not_exist));
                }
            }
        }).execute();
    }

}
