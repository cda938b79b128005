package com.talvalio.tencent.model;

import java.io.Serializable;

/**
 * 第三方 (QQ / 微信 / 支付宝) 授权得到的用户信息, 用于没有账号时绑定手机号创建账号.
 * authType 为 "qq" / "weiXin" / "alipay".
 */
public class ThirdUser implements Serializable {

    private static final long serialVersionUID = 3702894128830256741L;

    /** 第三方用户 id (QQ openId, 微信 unionId, 支付宝 userId) */
    private String thirdId;
    public String authType;
    /** 头像地址 */
    private String avatar;
    /** 昵称 */
    private String nikeName;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }
}
