package com.talvalio.model.entity;

import java.io.Serializable;

/**
 * 签到信息 (points.getSignupMsg 的 data), 由 Gson 按字段名绑定; isSignIn 为字符串 "true" / "false".
 */
public class SignInInfo implements Serializable {

    private static final long serialVersionUID = 8689734554058900825L;

    private String currentSignInTip;
    private String nextSignInTip;
    private String currentSignInPoints;
    private String isSignIn;

    public String getNextSignInTip() {
        return nextSignInTip;
    }

    public String getCurrentSignInPoints() {
        return currentSignInPoints;
    }

    public String getIsSignIn() {
        return isSignIn;
    }
}
