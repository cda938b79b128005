package com.drarinor.paymodule.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 一次支付的信息：支付方式和支付凭证（威富通为 token id），经 Intent 传给 PayActivity。
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public PayType payType;
    public String payKey;

    public PayInfo() {
    }

    /**
     * 支付方式和支付凭证都已设置时有效（支付方式本身是否完整由 PayType.isValid 判断）
     */
    public boolean isValid() {
        return payType != null && !TextUtils.isEmpty(payKey);
    }

    @Override
    public String toString() {
        return "PayInfo{payType=" + payType + ", payKey set=" + !TextUtils.isEmpty(payKey) + "}";
    }
}
