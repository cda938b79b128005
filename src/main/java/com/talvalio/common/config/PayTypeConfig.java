/*
 * Returns the payment-type identifiers used elsewhere in the app, each read as a raw string from a
 * resource through MainApplication on every call. Nothing here parses or checks the values, so
 * callers compare against whatever text the resources hold.
 */
package com.talvalio.common.config;

import android.support.annotation.NonNull;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class PayTypeConfig {

    public static String getAlipay() {
        return MainApplication.getStringById(R.string.pay_type_alipay);
    }

    public static String getUnion() {
        return MainApplication.getStringById(R.string.pay_type_union);
    }

    public static String getWxpay() {
        return MainApplication.getStringById(R.string.pay_type_wxpay);
    }

    public static String getBocomPay() {
        return MainApplication.getStringById(R.string.pay_type_bocom_pay);
    }

    /**
     * 获取免费支付标识
     * @return
     */
    public static String getFreePay(){
        return MainApplication.getStringById(R.string.pay_type_free_pay);
    }

    /**
     * 获取钱包支付标识
     * @return
     */
    public static String getWalletPay(){
        return MainApplication.getStringById(R.string.pay_type_wallet_pay);
    }

    /**
     * Marked NonNull, so callers may use the result without a null check.
     */
    @NonNull
    public static String getSwitfpassAliPay() {
        return MainApplication.getStringById(R.string.pay_type_switfpass_ali);
    }
}
