/*
 * Runs a WeChat sign-in by sending a SendAuth request through the WeChat SDK, then waiting on the
 * event bus for an App_WechatLoginBack event that carries the SendAuth.Resp. From the response
 * code it fetches the access token, openid and unionid. It then asks the server whether the
 * unionid has an account and reports an existing or new user to the view. The presenter registers
 * on the event bus just before sending and unregisters on the first matching event. isGoWeChatAuth
 * limits event handling to a request that was sent.
 */
package com.talvalio.tencent.presenter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.common.task.GetWeChatTokenInfo;
import com.talvalio.common.task.LoginByThridPartyTask;
import com.talvalio.model.User;
import com.talvalio.tencent.biz.IAuthViewBiz;
import com.talvalio.tencent.model.ThirdUser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPresenter {

    public static final String SNSAPI_USERINFO = "snsapi_userinfo";
    public static final String CARJOB_WX_LOGIN = "cxy_wx_login";
    public final String ERRCODE = "errcode";
    public final String OPENID = "openid";
    public final String HEADIMGURL = "headimgurl";
    public final String UNIONID = "unionid";
    public final String NIKE_NAME = "nickname";

    ThirdUser mThirdUser;
    public IAuthViewBiz mIAuthViewBiz;
    /**
     * Set from sendReq's result; handEvent ignores login events while it is false.
     */
    public boolean isGoWeChatAuth = false;

    public WeChatPresenter(IAuthViewBiz iAuthViewBiz) {
        this.mIAuthViewBiz = iAuthViewBiz;
    }

    public void goWeChatAuthLogin(Activity mContext) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        // Without WeChat installed the method shows a toast and returns before registering for
        // events or notifying the view.
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShort(mContext, "您还没打开微信或是没安装");
            return;
        }

        // Registration comes before sendReq, so the subscriber is in place when the login callback
        // event is posted.
        EventUtil.registerEventManger(this);
        mIAuthViewBiz.doGoAuthBefore("weiXin");
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SNSAPI_USERINFO;
        req.state = CARJOB_WX_LOGIN;
        Boolean resultBoolean = api.sendReq(req);
        if (null != mIAuthViewBiz) {
            mIAuthViewBiz.doGoWeChatAuthResult(resultBoolean);
        }
        // The result of sendReq is both reported to the view and stored in isGoWeChatAuth.
        isGoWeChatAuth = resultBoolean;
    }

    /**
     * MAIN mode runs this on the main thread, so view callbacks from here are on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventReceived(MyEvent event) {

        // The event is wrapped in a Message and passed straight to handEvent; no Handler is
        // involved.
        Message message = new Message();
        message.obj = event;
        handEvent(message);

    }

    private void handEvent(Message message) {
        MyEvent myEvent;

        if (null == message.obj) {
            // A null payload becomes an empty MyEvent, which then goes through the same event-id
            // check.
            myEvent = new MyEvent();
        } else {
            myEvent = (MyEvent) message.obj;
        }

        if ("App_WechatLoginBack".equals(myEvent.getEventId()) && isGoWeChatAuth) {
            // Unregisters on the login callback, so one request handles at most one event.
            EventUtil.unRegisterEventManger(this);
            SendAuth.Resp resp = (SendAuth.Resp) myEvent.getData().get("resp");
            String code = resp.code;

            // Any non-zero errCode is reported as doAuthCancel, not doAuthFail.
            if (resp.errCode != 0) {
                mIAuthViewBiz.doAuthCancel("weiXin");
                return;
            }

            if (!TextUtils.isEmpty(code)) {
                // doGetUserInfo is sent as soon as a code is present, before the token request
                // runs.
                mIAuthViewBiz.doGetUserInfo();
                GetWeChatTokenInfo getWeChatTokenInfo = new GetWeChatTokenInfo(code, new GetWeChatTokenInfo.GetWeChatCallBack() {
                    @Override
                    public void getWeChatToken(String strAccessToken, String strOpenId, String strUnionId) {
                        // The server lookup is keyed by unionid; the access token and openid are
                        // passed as execute arguments.
                        LoginByThridPartyTask loginByThridPartyTask = new LoginByThridPartyTask(strUnionId, "weiXin", new LoginByThridPartyTask.LoginByThirdPartyCallBack() {
                            @Override
                            public void existUser(User user) {
                                mIAuthViewBiz.doExistUser(user, "weiXin");
                            }

                            @Override
                            public void noExistUser(String result) {
                                // flag becomes false only after every field has been read, so a
                                // parse error leaves it true.
                                boolean flag = true;
                                try {
                                    JSONObject entry = new JSONObject(result);
                                    mThirdUser = new ThirdUser();
                                    // The new-user profile is read from the server's reply text,
                                    // not from the token step's values.
                                    mThirdUser.setThirdId(entry.optString(UNIONID));
                                    mThirdUser.setAvatar(entry.optString(HEADIMGURL));
                                    mThirdUser.setNikeName(entry.optString(NIKE_NAME));
                                    mThirdUser.setAuthType("weiXin");
                                    flag = false;
                                } catch (JSONException e) {
                                    // flag stays true and is reported as an auth failure below
                                }

                                if (flag) {
                                    mIAuthViewBiz.doAuthFail("weiXin");
                                } else {
                                    mIAuthViewBiz.doNotExistUser("weiXin", mThirdUser);
                                }
                            }

                            @Override
                            public void errorMsg(String error) {
                                mIAuthViewBiz.doCXYGetUserInfoError(error, "weiXin");
                            }
                        });

                        loginByThridPartyTask.execute(strAccessToken, strOpenId);
                    }

                    @Override
                    public void getWeChatFail() {
                        mIAuthViewBiz.doAuthFail("weiXin");
                    }
                });

                getWeChatTokenInfo.execute();
            } else {
                // A successful response with an empty code is treated as a cancel.
                mIAuthViewBiz.doAuthCancel("weiXin");
            }
        }
    }
}
