/*
 * Drives a QQ sign-in through the Tencent SDK in stages. login opens the QQ auth UI, and the
 * result returns through onActivityResult to loginListener. loginListener stores the token and
 * openid on the shared Tencent instance. updateUserInfo then fetches the QQ profile and asks the
 * server whether that openid already has an account. The host Activity must forward its
 * onActivityResult here, or loginListener never fires. Outcomes reach the view as doExistUser,
 * doNotExistUser, doAuthFail, doAuthCancel or doCXYGetUserInfoError.
 */
package com.talvalio.tencent.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.talvalio.common.task.LoginByThridPartyTask;
import com.talvalio.model.User;
import com.talvalio.tencent.biz.IAuthViewBiz;
import com.talvalio.tencent.model.ThirdUser;

import org.json.JSONObject;

public class QQAuthPresenter {

    public static final String NICKNAME = "nickname";
    public static final String QQ_USER_ICON = "figureurl_qq_2";
    private IAuthViewBiz mIQQAuthBiz;
    private Tencent mTencent;
    private Context mContext;
    private UserInfo mInfo;


    public QQAuthPresenter(Tencent mTencent, IAuthViewBiz iqqAuthBiz) {
        // The view is cast to Context, so it must be one; that Context is later used to build
        // UserInfo.
        this.mContext = (Context) iqqAuthBiz;
        this.mIQQAuthBiz = iqqAuthBiz;
        this.mTencent = mTencent;
    }


    public void goQQAuthLogin(Activity mContext) {
        if(null == mTencent){
            return;
        }
        // With no Tencent instance the method returns silently, with no view callback; otherwise
        // doGoAuthBefore is sent after login has been started.
        mTencent.login(mContext, "all", loginListener);
        if (null != mIQQAuthBiz) {
            mIQQAuthBiz.doGoAuthBefore("qq");
        }
    }

    private void updateUserInfo() {

        // Needs the session set by initOpenidAndToken; without a valid session the view gets
        // doAuthFail and no profile request is made.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    if (null != mIQQAuthBiz) {
                        mIQQAuthBiz.doAuthFail("qq");
                    }
                }

                @Override
                public void onComplete(final Object response) {
                    // A null response or a missing view ends the flow with no callback to the
                    // view.
                    if (null == response || null == mIQQAuthBiz) {
                        return;
                    }
                    final JSONObject json = (JSONObject) response;
                    final ThirdUser thirdUser = new ThirdUser();
                    thirdUser.setAuthType("qq");
                    thirdUser.setNikeName(json.optString(NICKNAME));
                    thirdUser.setThirdId(mTencent.getOpenId());
                    thirdUser.setAvatar(json.optString(QQ_USER_ICON));
                    // The server lookup is keyed by the openid, the same value stored as the
                    // ThirdUser's thirdId.
                    LoginByThridPartyTask loginByThridPartyTask = new LoginByThridPartyTask(mTencent.getOpenId(), "qq", new LoginByThridPartyTask.LoginByThirdPartyCallBack() {
                        @Override
                        public void existUser(User user) {
                            mIQQAuthBiz.doExistUser(user, "qq");
                        }

                        @Override
                        public void noExistUser(String error) {
                            // The QQ profile built above goes to the view for creating a new
                            // account.
                            mIQQAuthBiz.doNotExistUser("qq", thirdUser);
                        }

                        @Override
                        public void errorMsg(String error) {
                            mIQQAuthBiz.doCXYGetUserInfoError(error, "qq");
                        }
                    });

                    loginByThridPartyTask.execute();

                }

                @Override
                public void onCancel() {
                    if (null != mIQQAuthBiz) {
                        mIQQAuthBiz.doAuthCancel("qq");
                    }
                }
            };
            // mInfo is kept in a field; profile results arrive through the listener above.
            mInfo = new UserInfo(mContext, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        } else {
            if (null != mIQQAuthBiz) {
                mIQQAuthBiz.doAuthFail("qq");
            }
        }
    }

    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty before the Tencent instance is updated; getString
            // throws if a key is absent, and that path reports doAuthFail.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            if (null != mIQQAuthBiz) {
                mIQQAuthBiz.doAuthFail("qq");
            }
        }

    }

    /**
     * Routes the SDK activity result to loginListener; call this from the host Activity's
     * onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    public IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {

            // A response missing any of the three fields gets doAuthFail before initOpenidAndToken
            // runs.
            if (TextUtils.isEmpty(values.optString("access_token")) || TextUtils.isEmpty(values.optString("expires_in"))
                    || TextUtils.isEmpty(values.optString("openid"))) {
                mIQQAuthBiz.doAuthFail("qq");
                return;
            }
            initOpenidAndToken(values);
            updateUserInfo();
            // doGetUserInfo fires after the profile request has been started, and only if the
            // session is valid; when it is invalid, updateUserInfo has already reported
            // doAuthFail.
            if (null != mTencent && mTencent.isSessionValid()) {
                mIQQAuthBiz.doGetUserInfo();
            }

        }
    };

    /**
     * onComplete screens out null and empty JSON responses, then delegates to doComplete, which
     * loginListener overrides; errors map to doAuthFail and cancels to doAuthCancel.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                mIQQAuthBiz.doAuthFail("qq");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object counts as a failure: a response of {} yields doAuthFail rather
            // than doComplete.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                mIQQAuthBiz.doAuthFail("qq");
                return;
            }
            doComplete((JSONObject) response);
        }


        @Override
        public void onError(UiError e) {
            if (null != mIQQAuthBiz) {
                mIQQAuthBiz.doAuthFail("qq");
            }
        }

        @Override
        public void onCancel() {
            if (null != mIQQAuthBiz) {
                mIQQAuthBiz.doAuthCancel("qq");
            }
        }

        /**
         * Does nothing in the base class; loginListener supplies the real handling.
         */
        protected void doComplete(JSONObject values) {
        }
    }
}
