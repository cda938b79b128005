package com.talvalio.model;

import java.io.Serializable;

/**
 * 交行信用卡快捷支付的卡信息; expiryDate 为界面输入的有效期, 上送前由 CreditCardPayManager 转换.
 */
public class CreditCard implements Serializable {

    private static final long serialVersionUID = 8562927217703523828L;

    private String cardId;
    private String cardNo;
    private String name;
    private String idCardNo;
    private String tel;
    private String expiryDate;
    private String cvv2;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }
}
