/*
 * Runs one payment in its own activity. The static pay() stores the caller's listener in a static
 * field and starts this activity for result with a PayInfo extra. onCreate reads the extra, checks
 * the pay type and, for channel WFT with type ZFB_WAP, hands the token to PayPlugin.unifiedH5Pay.
 * onActivityResult then routes to onPaySuccess or onPayFail, which notify the listener, set a
 * result code and finish.
 */
package com.drarinor.paymodule.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarinor.paymodule.R;
import com.drarinor.paymodule.common.Utils;
import com.drarinor.paymodule.interfaces.PayListener;
import com.drarinor.paymodule.model.PayInfo;
import com.drarinor.paymodule.model.PayType;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity {

    public static final String PAY_INFO = "payInfo";

    public static final int REQUEST_CODE_PAY = 33333;
    /** 支付失败，ResultCode 44444  */
    public static final int RESULT_CODE_PAY_ERROR = 44444;
    /**支付成功，ResultCode  66666*/
    public static final int RESULT_CODE_PAY_OK = 66666;

    private PayInfo mPayInfo = null;

    /**
     * Static so that pay() can pass the listener to the instance it starts; each call to pay()
     * with valid arguments replaces it.
     */
    private static PayListener mPayListener;

    /**
     * Maps the current listener to its running PayActivity, so a later pay() with the same
     * listener can finish that screen.
     */
    private static WeakReference<Map<PayListener, PayActivity>> mSafeRef;


    /**
     * Null arguments are reported to the listener when it exists. An unfinished earlier activity
     * registered under the same listener is finished first. The shared state is then reset before
     * the new listener is stored and the activity launched.
     */
    public static void pay(Activity activity, PayInfo payInfo, PayListener payListener) {
        if (activity == null || payInfo == null || payListener == null) {
            if (payListener != null) {
                payListener.callback(false, "支付信息无效");
            }

            return;
        }

        if (mSafeRef != null) {
            Map<PayListener, PayActivity> map = mSafeRef.get();
            if (map != null) {
                Activity payActivity = map.get(payListener);
                if (payActivity != null && !payActivity.isFinishing()) {
                    payActivity.finish();
                }
            }

            mSafeRef = null;
            mPayListener = null;
        }
        mPayListener = payListener;


        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        intent.putExtra(PayActivity.PAY_INFO, payInfo);
        activity.startActivityForResult(intent, PayActivity.REQUEST_CODE_PAY);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before invokePayPlugin, which reads mPayInfo; mPayInfo stays null if the extra
        // is missing or is not a PayInfo.
        getIntentData();
        invokePayPlugin(mPayInfo);
    }


    public void getIntentData() {
        Intent data = getIntent();
        if (data.hasExtra(PAY_INFO)) {
            Serializable payInfo = data.getSerializableExtra(PAY_INFO);
            if (payInfo instanceof PayInfo) {
                mPayInfo = (PayInfo) payInfo;
            }
        }

        if (mPayListener != null) {
            Map<PayListener, PayActivity> map = new HashMap<>();
            map.put(mPayListener, this);
            mSafeRef = new WeakReference<Map<PayListener, PayActivity>>(map);
        }

        if (mPayInfo == null) {
            onPayFail("请使用pay(Activity activity, PayInfo payInfo, PayListener payListener)方法实例化");
            return;
        }
    }


    public void invokePayPlugin(PayInfo payInfo) {
        // A null or invalid PayInfo or pay type fails with the generic pay_module_net_error
        // string.
        if (payInfo == null || !payInfo.isValid() || !payInfo.payType.isValid()) {
            onPayFail(getString(R.string.pay_module_net_error));
            return;
        }

        String error = isPayTypeSupport(this, payInfo.payType);
        if (!TextUtils.isEmpty(error)) {
            onPayFail(error);

            return;
        }

        // Only channel WFT with type ZFB_WAP starts a payment, sending payKey as the token; other
        // types or channels fail with their own not-supported strings.
        switch (payInfo.payType.payChannel) {
            case WFT:
                switch (payInfo.payType.type) {
                    case ZFB_WAP:
                        RequestMsg msg = new RequestMsg();
                        msg.setTokenId(payInfo.payKey);
                        msg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
                        PayPlugin.unifiedH5Pay(this, msg);
                        break;

                    default:
                        onPayFail(getString(R.string.pay_module_not_pay_type));
                        break;
                }
                break;

            default:
                onPayFail(getString(R.string.pay_module_not_pay_channel));
                break;
        }
    }


    /**
     * Returns an empty string when the type is usable or context is null, and otherwise a reason.
     * For example, WFT with ZFB_WAP and no app installed under ALI_PAY yields
     * pay_module_not_install_zfb.
     */
    public static String isPayTypeSupport(Context context, PayType payType) {
        if (context == null || !payType.isValid()) {
            return "";
        }

        if (PayType.PayChannel.WFT == payType.payChannel && PayType.Type.ZFB_WAP == payType.type && !Utils.isAppInstalled(context, Utils.AppPackageName.ALI_PAY)) {
            return context.getString(R.string.pay_module_not_install_zfb);
        }

        return "";
    }

    public void onPaySuccess() {
        if (mPayListener != null) {
            mPayListener.callback(true, "");
        }

        setResult(RESULT_CODE_PAY_OK);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Null becomes an empty string for the listener. A non-empty message also goes back to the
     * launcher as the errorMsg extra, beside RESULT_CODE_PAY_ERROR.
     */
    public void onPayFail(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "";
        }

        if (TextUtils.isEmpty(errorMsg)) {
            setResult(RESULT_CODE_PAY_ERROR);
        } else {
            Intent intent = new Intent();
            intent.putExtra("errorMsg", errorMsg);
            setResult(RESULT_CODE_PAY_ERROR, intent);
        }

        if (mPayListener != null) {
            mPayListener.callback(false, errorMsg);
        }
        if (!isFinishing()) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a returned Intent whose resultCode extra equals success, ignoring case, counts as
        // paid; a null Intent or any other value fails with a fixed message.
        boolean isSuccess = false;
        if (data != null) {
            String result = data.getExtras().getString("resultCode");
            if ("success".equalsIgnoreCase(result)) {
                isSuccess = true;
            }
        }

        if (isSuccess) {
            onPaySuccess();
        } else {
            onPayFail("未支付");
        }
    }
}
