// Stand-in for the Tencent QQ open SDK's QQToken: access token, openid and expiry of a QQ session.
package com.tencent.connect.auth;

public class QQToken {

    private String mAccessToken;
    private String mOpenId;
    /** 过期时间（毫秒时间戳），0 为无 */
    private long mExpireTimeMillis;

    /**
     * @param expiresIn 有效期，秒
     */
    public void setAccessToken(String accessToken, String expiresIn) throws NumberFormatException {
        this.mAccessToken = accessToken;
        this.mExpireTimeMillis = 0;
        if (expiresIn != null && accessToken != null) {
            this.mExpireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null && mOpenId.length() > 0
                && System.currentTimeMillis() < mExpireTimeMillis;
    }
}
