/*
 * Turns parsed push payloads into screen launches for the vendor receivers.
 * handleClickNotification picks a route by type: 4 opens the payload URL in a web view, and 1
 * checks that the car exists and opens its violation list. Any other type opens the message detail
 * over MainActivity, or SplashActivity when there is no msgId. SplashActivity is also the fallback
 * for null content, bad URLs and unknown cars. A clicked msgId is marked read at once when logged
 * in, otherwise it is queued in SPManager under pushMsgIdsToUpload. handleNotificationArrived
 * refreshes the "mine" blocks, and handleImPushMessage opens a chat over MainActivity.
 */
package com.talvalio.ui.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.CheckCarExistTask;
import com.talvalio.common.task.GetBlocksTask;
import com.talvalio.common.task.UploadMessageStatusTask;
import com.talvalio.model.PushCustomContent;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MessageDetailPageActivity;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 不同厂商PushReceiver接受数据统一处理管理类
 */
public class PushReceiverManager {

    public static void handleClickNotification(Context context, PushCustomContent content){
        if(content != null){
            // The type is compared as text, so the result of Utils.CastUtils.cast is joined with
            // an empty string before matching "4" or "1".
            final String type = Utils.CastUtils.cast(content.getType(), 1) + "";
            final String msgId = content.getMsgId();
            // For type 4 the id field carries the URL; for type 1 it carries the car id.
            if ("4".equals(type)) {
                openWebView(context, content.getId());
            } else if ("1".equals(type)) {
                handleViolation(context, content);
            } else {
                if(TextUtils.isEmpty(msgId)){
                    startApp(context, SplashActivity.class);
                }else{
                    handleMessageDetail(context, content);
                }
            }
            // Marking read runs for any type with a msgId, right after routing is started.
            if(!TextUtils.isEmpty(msgId)){
                setMsgReaded(msgId);
            }
        }else{
            startApp(context, SplashActivity.class);
        }
    }

    private static void setMsgReaded(String msgId){
        //更新消息模块为已读
        if(UserManager.isLogined()){
            List<Message> messages = new ArrayList<>();
            Message msg = new Message();
            msg.setMsgId(msgId);
            messages.add(msg);
            new UploadMessageStatusTask(null).execute(messages);
        }else {
            //未登录时先保存msgId，稍后上传
            String newMsgIds = "";
            // Ids saved while logged out accumulate as a semicolon list: stored "a" plus "b"
            // becomes "a;b". Repeats are not removed.
            String hwPushMsgIds = SPManager.get("pushMsgIdsToUpload", "");
            if (!TextUtils.isEmpty(hwPushMsgIds)) {
                newMsgIds = hwPushMsgIds + ";" + msgId;
            } else {
                newMsgIds = msgId;
            }
            SPManager.set("pushMsgIdsToUpload", newMsgIds);
        }
    }

    private static void handleMessageDetail(Context context, PushCustomContent content){
        if(TextUtils.isEmpty(content.getMsgId())){
            startApp(context, SplashActivity.class);
            return;
        }
        Intent messageDetailIntent = new Intent();
        messageDetailIntent.setClass(context, MessageDetailPageActivity.class);
        messageDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messageDetailIntent.putExtra("isPush", true);
        messageDetailIntent.putExtra("msgId", content.getMsgId());
        Intent homePageIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        homePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The main activity is started first and the detail on top, so leaving the detail returns
        // to the main screen.
        Intent[] intents = {homePageIntent, messageDetailIntent};
        context.getApplicationContext().startActivities(intents);
    }

    private static void handleViolation(final Context context, final PushCustomContent content){
        final String carId = content.getId();
        // The existence check runs as a task. Its callback opens the violation list for an
        // existing car and the splash screen otherwise.
        new CheckCarExistTask(carId, new CheckCarExistTask.CheckCarExistCallback() {
            @Override
            public void callback(boolean isExist, Car car) {
                if(isExist){
                    openViolation(context, car.getCarnumber(), carId);
                }else{
                    startApp(context, SplashActivity.class);
                }
            }
        }).execute();
    }


    @SuppressLint("NewApi")
    private static void openViolation(Context context, String carnumber, String carId){
        // Asks AppManager to initialise the app if needed before opening the violation list for
        // carId.
        AppManager.initAppIfNeed(context, null);
        JumpManager.toViolationList(context, null, carId, true);
    }


    private static void startApp(Context context, Class<?> cls){
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), cls);
        // NEW_TASK is required when starting an activity from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    private static void openWebView(Context cxt, String url){
        // A URL that is empty or lacks "http" falls back to the splash screen.
        if(!TextUtils.isEmpty(url) && url.contains("http")){
            BaseWebViewManager.enterInNewTask(cxt, url, true);
        }else{
            startApp(cxt, SplashActivity.class);
        }
    }

    public static void handleNotificationArrived() {
        // The static isLoading flag drops arrivals during a load rather than queueing them.
        if (!GetBlocksTask.isLoading) {
            new GetBlocksTask().execute("mine");
        }
    }

    public static void handleImPushMessage(Context cxt, String toChatUserName){
        Intent conversationIntent = new Intent();
        conversationIntent.putExtra("isPush", true);
        conversationIntent.putExtra("toChatUser", toChatUserName);
        conversationIntent.setClass(cxt.getApplicationContext(), ConversationsActivity.class);
        conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent homePageIntent = new Intent(cxt.getApplicationContext(), MainActivity.class);
        homePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same stacking as message detail, with the main screen below the conversation. SINGLE_TOP
        // lets a conversation screen already on top be reused.
        Intent[] intents = {homePageIntent,conversationIntent};
        cxt.startActivities(intents);
    }
}
