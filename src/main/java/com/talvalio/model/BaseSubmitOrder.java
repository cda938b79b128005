package com.talvalio.model;

import com.talvalio.pay.PayManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待支付的订单: 订单号, 支付方式, 支付签名 (支付宝为字符串, 微信为参数 map) 和子订单号.
 */
public class BaseSubmitOrder implements Serializable {

    private static final long serialVersionUID = 8261790441208336510L;

    private String orderId;
    private PayManager.PayType payType = PayManager.PayType.DEFAULT;
    private Object paySign;
    private List<String> subOrderIds = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PayManager.PayType getPayType() {
        return payType;
    }

    public void setPayType(PayManager.PayType payType) {
        this.payType = payType;
    }

    public Object getPaySign() {
        return paySign;
    }

    public void setPaySign(Object paySign) {
        this.paySign = paySign;
    }

    public List<String> getSubOrderIds() {
        return subOrderIds;
    }

    public void setSubOrderIds(List<String> subOrderIds) {
        this.subOrderIds = subOrderIds;
    }
}
