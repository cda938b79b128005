package com.talvalio.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5 订单支付：按服务端下发的支付方式和支付签名（paySign）调起 PayManager 中对应的支付，
 * 结果通过 AsyncInterface.payFinish 只回调一次（isConsumed 标记已回调）。
 * <ul>
 * <li>支付宝：paySign 为订单信息串，后台调起支付宝，resultStatus 9000 为成功；</li>
 * <li>微信：paySign 为预支付参数，结果由 WXPayEntryActivity 发出的 App_WxpayCallback 事件带回（rstCode 0 为成功）；
 * 未收到回调时页面恢复后由调用方查询订单状态；</li>
 * <li>钱包、免支付、威富通支付宝：走 PayManager 对应方法的成功/失败回调；</li>
 * <li>交通银行信用卡：paySign 含已签约卡列表和金额，打开卡列表或添卡页，页面关闭时宿主页面把结果交给 onActivityResult；</li>
 * <li>银联等其他方式：当前不支持，直接回调失败。</li>
 * </ul>
 */
public class H5PayUtil {
    private static final String TAG = "H5PayUtil";
    private static final String WX_PAY_EVENT_KEY_RST_CODE = "rstCode";

    private final Context context;
    private final PayManager.PayType payType;
    private final Object paySign;
    private final String orderId;
    private final String orderType;
    private final AsyncInterface callback;

    public H5PayUtil(Context context, PayManager.PayType payType, Object paySign, String orderId, String orderType, AsyncInterface callback) {
        this.context = context;
        this.payType = payType == null ? PayManager.PayType.DEFAULT : payType;
        this.paySign = paySign;
        this.orderId = orderId;
        this.orderType = orderType;
        this.callback = callback;
    }

    /**
     * 支付结果回调。isConsumed 为 true 表示结果已经回调过。
     */
    public static abstract class AsyncInterface {
        public boolean isConsumed = false;

        public abstract void payFinish(boolean success);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public PayManager.PayType getPayType() {
        return payType;
    }

    public AsyncInterface getCallback() {
        return callback;
    }

    /**
     * 调起支付，须在主线程调用。
     */
    public void pay() {
        switch (payType) {
            case ALIPAY:
                payByAlipay();
                break;
            case WXPAY:
                payByWx();
                break;
            case WALLETPAY:
                if (paySign instanceof Map) {
                    PayManager.payByWallet(context, orderId, orderType, (Map<String, Object>) paySign, payFinishCallback);
                } else {
                    onPayFailed("钱包支付参数错误");
                }
                break;
            case FREEPAY:
                PayManager.payFree(orderId, orderType, payFinishCallback);
                break;
            case SWITFPASS_ALI:
                if (context instanceof Activity) {
                    PayManager.payBySwitfpass((Activity) context, StringUtil.nullToEmpty(paySign), payType, payFinishCallback);
                } else {
                    onPayFailed("");
                }
                break;
            case BCMPAY:
                payByBcm();
                break;
            default:
                LogUtils.e(TAG, "unsupported pay type: " + payType.codeStr());
                onPayFailed("");
                break;
        }
    }

    private final PayManager.OnPayFinishCallback payFinishCallback = new PayManager.OnPayFinishCallback() {
        @Override
        public void onPaySuccess() {
            finish(true);
        }

        @Override
        public void onPayFailed(Exception e) {
            LogUtils.e(TAG, e);
            finish(false);
        }
    };

    private void payByAlipay() {
        if (!(context instanceof Activity) || !(paySign instanceof String)) {
            onPayFailed("");
            return;
        }
        final Activity activity = (Activity) context;
        final String orderInfo = (String) paySign;
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PayManager.ALIPAY_RQF_PAY) {
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtils.d(TAG, "alipay result: " + payResult);
                    finish(payResult.isSuccess());
                }
            }
        };
        // 支付宝接口会阻塞到支付结束，必须在子线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayManager.payByAlipay(activity, orderInfo, handler);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish(false);
                        }
                    });
                }
            }
        }, "H5AlipayThread").start();
    }

    private void payByWx() {
        if (!(context instanceof Activity) || !(paySign instanceof Map)) {
            onPayFailed("");
            return;
        }
        EventUtil.registerEventManger(this);
        try {
            PayManager.sendWxPayReq((Activity) context, toStringMap((Map) paySign));
        } catch (NormalException e) {
            LogUtils.e(TAG, e);
            EventUtil.unRegisterEventManger(this);
            onPayFailed(e.getMessage());
        }
    }

    /**
     * 微信支付结果，WXPayEntryActivity 收到微信回调后发出。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(MyEvent event) {
        if (event == null || !EventUtil.EventTag.EVENT_NOTIFY_WXPAY_CALLBACK.equals(event.getEventId())) {
            return;
        }
        EventUtil.unRegisterEventManger(this);
        Map<String, Object> data = event.getData();
        Object rstCode = data == null ? null : data.get(WX_PAY_EVENT_KEY_RST_CODE);
        boolean success = rstCode != null && "0".equals(String.valueOf(rstCode));
        finish(success);
    }

    private void payByBcm() {
        if (!(context instanceof Activity)) {
            onPayFailed("");
            return;
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        int amount = 0;
        Object cardsObj = paySign;
        if (paySign instanceof Map) {
            Map signMap = (Map) paySign;
            cardsObj = signMap.containsKey("creditCardList") ? signMap.get("creditCardList") : signMap.get("cardList");
            Object amountObj = signMap.containsKey("amount") ? signMap.get("amount") : signMap.get("payAmount");
            amount = (int) CastUtil.cast(StringUtil.nullToEmpty(amountObj), 0.0);
        }
        if (cardsObj instanceof List) {
            for (Object card : (List) cardsObj) {
                if (card instanceof Map) {
                    cards.add((Map<String, Object>) card);
                }
            }
        }
        PayManager.payByBcmPay((Activity) context, cards, amount, orderId);
    }

    /**
     * 信用卡支付页面（添卡页 117、卡列表 119）关闭的结果：1008 为支付成功，其他为未支付。
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (payType == PayManager.PayType.BCMPAY && (requestCode == 117 || requestCode == 119)) {
            finish(resultCode == 1008);
        }
    }

    /**
     * 微信预支付参数转成字符串；Gson 把数字解析成 double，整数值去掉 ".0"。
     */
    private static Map<String, String> toStringMap(Map<?, ?> map) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            String str;
            if (value instanceof Double && ((Double) value) == Math.rint((Double) value)
                    && !Double.isInfinite((Double) value)) {
                str = String.valueOf(((Double) value).longValue());
            } else {
                str = StringUtil.nullToEmpty(value);
            }
            result.put(String.valueOf(entry.getKey()), str);
        }
        return result;
    }

    private void onPayFailed(String message) {
        ToastUtil.toastFree(message);
        finish(false);
    }

    /**
     * 回调支付结果，已回调过则忽略。
     */
    private void finish(boolean success) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventUtil.unRegisterEventManger(this);
        }
        if (callback == null || callback.isConsumed) {
            return;
        }
        callback.isConsumed = true;
        callback.payFinish(success);
    }
}
