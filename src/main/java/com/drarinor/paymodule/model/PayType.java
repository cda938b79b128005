package com.drarinor.paymodule.model;

import java.io.Serializable;

/**
 * 支付方式：支付渠道 + 该渠道下的支付类型。
 */
public class PayType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 支付渠道
     */
    public enum PayChannel {
        /** 威富通 */
        WFT
    }

    /**
     * 支付类型
     */
    public enum Type {
        /** 支付宝 WAP 支付 */
        ZFB_WAP
    }

    public PayChannel payChannel;
    public Type type;

    public PayType(PayChannel payChannel, Type type) {
        this.payChannel = payChannel;
        this.type = type;
    }

    /**
     * 渠道和类型都已设置时有效
     */
    public boolean isValid() {
        return payChannel != null && type != null;
    }

    @Override
    public String toString() {
        return "PayType{payChannel=" + payChannel + ", type=" + type + "}";
    }
}
