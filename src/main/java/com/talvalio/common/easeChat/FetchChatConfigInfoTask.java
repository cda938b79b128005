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
import com.talvalio.model.entity.EaseChatConfig;

import java.util.ArrayList;
import java.util.List;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 获取聊天页面的功能菜单配置（appgw.service.IMservice.getFunctionList）。每次取完整列表，
 * 成功后替换本地缓存（EaseInfo.resetEaseChatConfig），再回调 FetchSuccess(List&lt;EaseChatConfig&gt;)。
 */
public class FetchChatConfigInfoTask extends AsyncTask<Void, Void, BaseResponse> {
    private static final String TAG = "FetchChatConfigInfoTask";

    private final Activity mActivity;
    private final boolean mShowLoadingPd;
    private final FetchEaseCallback mCallback;

    private CxyProgressDialog pd;
    private final List<EaseChatConfig> mConfigs = new ArrayList<>();
    private boolean parseSuccess;

    public FetchChatConfigInfoTask(Activity activity, boolean showLoadingPd, FetchEaseCallback callback) {
        mActivity = activity;
        mShowLoadingPd = showLoadingPd;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mShowLoadingPd && mActivity != null && !mActivity.isFinishing()) {
            pd = ProgressDialogManager.show(mActivity, true);
        }
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        BaseResponse response = null;
        try {
            // 不带更新时间，服务端返回完整的菜单列表
            response = EaseChatNetManager.FetchEaseConfig("");
            if (response != null && ProtocolUtil.HTTP_OK.equals(response.getCode())) {
                parseSuccess = EaseChatNetManager.parseEaseChatConfigs(response.getData(), mConfigs);
                if (parseSuccess) {
                    new EaseInfo().resetEaseChatConfig(mConfigs);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return response;
    }

    @SuppressWarnings("unchecked")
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
            // 回调的列表参数按会话类型声明，这里传的是配置列表
            mCallback.FetchSuccess((List) mConfigs);
        }
    }
}
