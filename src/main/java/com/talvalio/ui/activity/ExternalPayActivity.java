/*
 * Reads a JSON pay order from the launching intent's "payOrderJson" extra, turns it into a
 * BaseSubmitOrder, and starts an Alipay or WeChat payment through PayManager depending on the
 * order's pay type. The activity closes without paying if the extra is empty, the JSON is
 * malformed, the order id is empty, the sign is null or the type is DEFAULT. Alipay results come
 * back on a static Handler that only shows a toast for a cancelled or failed payment. After a
 * payment starts, this code does not close the activity.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.model.BaseSubmitOrder;
import com.talvalio.pay.PayManager;
import com.talvalio.pay.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外部应用的支付页面
 */
public class ExternalPayActivity extends BaseActivity {
    /**
     * The activity itself, passed to PayManager as the BaseActivity that starts the payment.
     */
    private BaseActivity mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String jsonOrder = intent.getStringExtra("payOrderJson");
        if (TextUtils.isEmpty(jsonOrder)) {
            finish();
            return;
        }

        Gson gson = AppUtils.genGson();
        Map payOrderMap;
        try {
            // The TypeToken makes Gson build a HashMap<String, Object>, so nested JSON objects and
            // arrays become maps and lists that parsePayOrderFromPayOrderJson casts later.
            payOrderMap = gson.fromJson(jsonOrder, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            // Malformed JSON is logged and the page closes, so no payment is attempted.
            LogUtils.e("", e);
            finish();
            return;
        }
        // This never returns null: if parsing fails it returns a BaseSubmitOrder made with the
        // default constructor, and the check below then sees that object's default fields.
        BaseSubmitOrder order = parsePayOrderFromPayOrderJson(payOrderMap);

        PayManager.PayType payType = order.getPayType();
        String orderId = order.getOrderId();
        Object paySign = order.getPaySign();
        if (TextUtils.isEmpty(orderId) || paySign == null || payType == PayManager.PayType.DEFAULT) {
            finish();
            return;
        }

        switch (payType) {
            case ALIPAY:
                // The Alipay sign must be a JSON string; any other JSON shape fails this cast with
                // a ClassCastException.
                PayManager.payByAlipay(mContext, (String) paySign, alipayHandler);
                break;
            case WXPAY:
                try {
                    // The WeChat sign must be a JSON object, which Gson parsed into a Map; a
                    // NormalException is only logged and the activity stays open.
                    PayManager.sendWxPayReq(mContext, (Map) paySign);
                } catch (NormalException e) {
                    LogUtils.e("", e);
                }
                break;
            case DEFAULT:
                break;
            default:
                break;
        }
    }

    /**
     * Being static, the handler keeps no reference to any activity instance, so its only output is
     * a toast.
     */
    private static Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Expects msg.obj to be the raw result string from the Alipay call.
            PayResult payResult = new PayResult((String) msg.obj);

            switch (msg.what) {
                case PayManager.ALIPAY_RQF_PAY:
                case PayManager.ALIPAY_RQF_LOGIN:
                    String resultStatus = payResult.getResultStatus();

                    // The status is trimmed before comparing, so surrounding whitespace does not
                    // stop a match; a success shows nothing.
                    if (TextUtils.equals(resultStatus.trim(), PayResult.STATUS_SUCCESS)) {
                        // 支付成功
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus.trim(), "6001")) {
                            // Status "6001" gets the cancel message, and any other non-success
                            // status gets the generic failure message.
                            ToastUtil.toastFree(R.string.pay_cancel);
                        } else {
                            ToastUtil.toastFree(R.string.pay_fail);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Each key is optional: a missing payType leaves DEFAULT, a missing paySign leaves null, a
     * missing payOrderId leaves "", and missing orderIds leaves an empty list. Any exception (a
     * null value, orderIds not a list of maps, an element without "id") throws away every field
     * read so far and returns a blank order.
     */
    public BaseSubmitOrder parsePayOrderFromPayOrderJson(Map<String, Object> map) {
        boolean success = true;
        String payOrderId = "";
        PayManager.PayType payType = PayManager.PayType.DEFAULT;
        Object paySign = null;
        List<String> subOrderIds = null;
        try {
            if (map.containsKey("payType")) {
                // Calling toString().trim() accepts padded or non-string values; a JSON null here
                // throws, so parsing fails.
                payType = PayManager.PayType.parse(map.get("payType").toString().trim());
            }

            if (map.containsKey("paySign")) {
                // The sign is kept as the raw parsed object: a String for Alipay, a Map for
                // WeChat.
                paySign = map.get("paySign");
            }

            if (map.containsKey("payOrderId")) {
                payOrderId = map.get("payOrderId").toString().trim();
            }

            subOrderIds = new ArrayList<String>();
            if (map.containsKey("orderIds")) {
                // Expects a list of objects that each have an "id", e.g. [{"id":"A1"},{"id":"A2"}]
                // gives ["A1","A2"].
                List<Map> subOrderList = (List<Map>) map.get("orderIds");
                for (Map tmp : subOrderList) {
                    subOrderIds.add(tmp.get("id").toString());
                }
            }
        } catch (Exception e) {
            success = false;
            LogUtils.e("", e);
        }

        if (success) {
            BaseSubmitOrder order = new BaseSubmitOrder();
            order.setOrderId(payOrderId);
            order.setPayType(payType);
            order.setPaySign(paySign);
            order.setSubOrderIds(subOrderIds);
            return order;
        } else {
            return new BaseSubmitOrder();
        }
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_externalPay);
    }
}
