/*
 * Receives Xiaomi push SDK callbacks and hands the work to PushReceiverManager. Pass-through
 * messages and displayed-notification arrivals both trigger the blocks refresh. A click parses the
 * "message" extra from JSON into PushCustomContent, records a launch statistic when that parse
 * yields content, and routes through handleClickNotification. A registration result with a
 * non-empty first argument is stored under MI_PU_SH_REG_ID and uploaded when it differs from the
 * stored id or from the account last synced. Without one, registration is retried after a delay.
 */
package com.talvalio.ui.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.cxystatistics.base.EventBizBean;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.LoadMessageCategoryTask;
import com.talvalio.common.task.XiaoMiPushIdTask;
import com.talvalio.model.PushCustomContent;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppStatistics;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送消息接收类
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushMessageReceiver";
    /**
     * SPManager key holding the last registration id seen, compared against each new registration
     * result.
     */
    public static final String MI_PU_SH_REG_ID = "MiPuShRegId";

    /**
     * Pass-through messages display nothing here; like arrivals, they only trigger the refresh.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushReceiverManager.handleNotificationArrived();
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        LogUtils.i(TAG, "通知点击 title=\"" + message.toString());
        // Category loading starts on every click, before and regardless of the payload.
        new LoadMessageCategoryTask(null).execute();
        if (message != null) {
            try{
                if(message.getExtra()!=null){
                    // A missing "message" extra parses to null content, which the manager routes
                    // to the splash screen.
                    PushCustomContent content = AppUtils.genGson().
                            fromJson(message.getExtra().get("message"), PushCustomContent.class);
                    if (content != null) {
                        AppStatistics.onEvent(
                                new EventBizBean(context.getResources().getString(R.string.event_launch_app_type))
                                        .setAttr1("notificationClick")
                                        .setAttr2(Constants.MessageType.getMsgType(context, content.getType())));
                    }
                    PushReceiverManager.handleClickNotification(context, content);
                }
            }catch (Exception e){
                // Malformed JSON or a routing error is only logged, so the click opens nothing.
                LogUtils.e(TAG, e);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context content, MiPushMessage message) {
        PushReceiverManager.handleNotificationArrived();
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.d("--->", "MiPush onCommandResult " + (message == null ? "" : message.toString()));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.d("--->", "MiPush onReceiveRegisterResult " + (message == null ? "" : message.getCommandArguments()));

        boolean haveRegId = false;
        if(message != null
                && message.getCommandArguments() !=null
                && !message.getCommandArguments().isEmpty()
                && context!=null){
            String stRegId = SPManager.get(MI_PU_SH_REG_ID, "");
            if(!TextUtils.isEmpty(message.getCommandArguments().get(0))){
                haveRegId = true;
                // Uploads when the id changed, or when a logged-in account differs from the saved
                // one. For example, the same id with a stored account of "" and a current account
                // set still triggers an upload.
                if(!message.getCommandArguments().get(0).equals(stRegId)
                        ||(!TextUtils.isEmpty(UserManager.getUser().getAccountId())
                        && !UserManager.getUser().getAccountId().equals(SPManager.get("last_push_reg_id_async_account_id", "")))){
                    //更新本地stRegId，并且上传服务器
                    SPManager.set(MiPushMessageReceiver.MI_PU_SH_REG_ID, message.getCommandArguments().get(0));
                    new XiaoMiPushIdTask(context).execute(message.getCommandArguments().get(0));
                }
            }
        }
        // The delay is 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes. Re-registration then runs
        // only if the app is still running.
        if(!haveRegId){
            //注册推送不成功，稍后重新注册
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = MainApplication.getContext();
                    if(context != null && AppUtils.isAppRunning(context, context.getPackageName())){
                        AppManager.regMsgPush();
                    }
                }
            }, 30 * 60 * 1000);
        }
    }
}
