/*
 * Registers the device with the server for Xiaomi push by sending the registration id passed as
 * the first argument together with the current user's device id. On a success code, it sets the
 * device id as the MiPush alias under the Android category. It then saves the registration id and
 * the current account id in SPManager.
 */
package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.MessageNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 向服务器提交小米推送所需信息的task
 * 通知后台设备可以接受推送
 */
public class XiaoMiPushIdTask extends AsyncTask<String,Integer,Boolean> {
    private final static String TAG = "XiaoMiPushIdTask";
    public final static String ANDROID = "Android";
    private final Context mContext;
    public XiaoMiPushIdTask(Context context){
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String deviceId = UserManager.getUser().getDeviceId();
            BaseResponse r = MessageNetManager.setXiaoMiPushId(params[0], deviceId);
            if(ProtocolUtil.HTTP_OK.equals(r.getCode())){//成功
                String category = ANDROID;
                MiPushClient.setAlias(mContext,deviceId,category);
                SPManager.set("MiPuShRegId", params[0]);
                SPManager.set("last_push_reg_id_async_account_id",UserManager.getUser().getAccountId());
                return true;
            }
        }catch (Exception e){
            LogUtils.e(TAG,"An error occur when "+TAG,e);
            return false;
        }
        // A non-success code ends here with false, as any exception does above; onPostExecute
        // ignores the result either way.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }
}
