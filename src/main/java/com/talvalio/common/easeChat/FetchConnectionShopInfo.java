package com.talvalio.common.easeChat;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.http.network.EaseChatNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 获取与商家建立聊天所需的信息（appgw.service.IMservice.connectionBusiness）：
 * 当前用户的环信账号和商家的环信 id、名称、头像。成功后把环信账号按 accountId 保存到本地，
 * 回调 FetchSuccess(easeUser, shop)。
 */
public class FetchConnectionShopInfo extends AsyncTask<Void, Void, BaseResponse> {
    private static final String TAG = "FetchConnectionShopInfo";

    private final String mAccountId;
    private final EaseShop mShop;
    private final Activity mActivity;
    private final boolean mShowLoadingPd;
    private final FetchEaseCallback mCallback;

    private CxyProgressDialog pd;
    private EaseUser mEaseUser;
    private EaseShop mResultShop;
    private boolean parseSuccess;

    public FetchConnectionShopInfo(String accountId, EaseShop shop, Activity activity, FetchEaseCallback callback) {
        this(accountId, shop, activity, true, callback);
    }

    public FetchConnectionShopInfo(String accountId, EaseShop shop, Activity activity, boolean showPd, FetchEaseCallback callback) {
        mAccountId = accountId;
        mShop = shop;
        mActivity = activity;
        mShowLoadingPd = showPd;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mShowLoadingPd && mActivity != null && !mActivity.isFinishing()) {
            pd = ProgressDialogManager.show(mActivity, mActivity.getString(R.string.fetch_ease_user_info), true);
        }
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        BaseResponse response = null;
        try {
            response = EaseChatNetManager.fetchConnectionShopInfo(mShop);
            if (response != null && ProtocolUtil.HTTP_OK.equals(response.getCode())) {
                EaseUser easeUser = new EaseUser();
                // 解析到一个新的商家对象，调用方决定是否覆盖自己的商家信息
                EaseShop shop = new EaseShop();
                shop.setShopId(mShop.getShopId());
                shop.setTopic(mShop.getTopic());
                shop.setIMExtendParams(mShop.getIMExtendParams());
                parseSuccess = EaseChatNetManager.parseEaseShopInfo(response.getData(), easeUser, shop);
                if (parseSuccess) {
                    easeUser.setAccountId(mAccountId);
                    new EaseInfo().setEaseUser(easeUser);
                    mEaseUser = easeUser;
                    mResultShop = shop;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(BaseResponse response) {
        super.onPostExecute(response);
        ProgressDialogManager.closedPdIfExsisted(pd);
        if (mCallback == null) {
            return;
        }
        if (response == null) {
            mCallback.FetchFalse(MainApplication.getStringById(R.string.net_error));
        } else if (ProtocolUtil.INVALID_TOKEN.equals(response.getCode())) {
            mCallback.tokenInvalid();
        } else if (!ProtocolUtil.HTTP_OK.equals(response.getCode())) {
            mCallback.FetchFalse(response.getMsg());
        } else if (!parseSuccess) {
            mCallback.FetchFalse(MainApplication.getStringById(R.string.system_busy));
        } else {
            mCallback.FetchSuccess(mEaseUser, mResultShop);
        }
    }
}
