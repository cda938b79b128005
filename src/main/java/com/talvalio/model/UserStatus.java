/*
 * Plain in-memory holder for the VIP state and for the link and texts shown around login and
 * logout. It has no ORMLite annotations, so it is never stored as a table row, and its values come
 * only through its setters.
 */
package com.talvalio.model;

public class UserStatus {

    /**
     * All seven fields are strings with no defaults, so each getter returns null until its setter
     * has been called.
     */
    private String vipState;  // vip状态
    private String vipUrl;    // vip跳转url
    private String vipLoginText; //  vip登录文字

    private String vipType;
    private String vipTypeName;
    private String notVipLoginText; // 非vip登录文字

    private String vipLogoutText; // vip退出登录文字

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipTypeName() {
        return vipTypeName;
    }

    public void setVipTypeName(String vipTypeName) {
        this.vipTypeName = vipTypeName;
    }

    public String getVipState() {
        return vipState;
    }

    public void setVipState(String vipState) {
        this.vipState = vipState;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public String getVipLoginText() {
        return vipLoginText;
    }

    public void setVipLoginText(String vipLoginText) {
        this.vipLoginText = vipLoginText;
    }

    public String getNotVipLoginText() {
        return notVipLoginText;
    }

    public void setNotVipLoginText(String notVipLoginText) {
        this.notVipLoginText = notVipLoginText;
    }

    public String getVipLogoutText() {
        return vipLogoutText;
    }

    public void setVipLogoutText(String vipLogoutText) {
        this.vipLogoutText = vipLogoutText;
    }

    /**
     * Prints vipState and the four link and text fields, but not vipType or vipTypeName.
     */
    @Override
    public String toString() {
        return "UserStatus{" +
                "getVipState=" + vipState +
                ", vipUrl='" + vipUrl + '\'' +
                ", vipLoginText='" + vipLoginText + '\'' +
                ", notVipLoginText='" + notVipLoginText + '\'' +
                ", vipLogoutText='" + vipLogoutText + '\'' +
                '}';
    }
}
