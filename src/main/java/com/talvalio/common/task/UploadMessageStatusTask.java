/*
 * Reports message read status to the server on a background thread, updates the locally stored
 * messages of the same group, and passes the result to an optional callback on the UI thread. On
 * success, matching local messages are marked read and an App_MessageChanged event is sent. On
 * failure, uploaded messages that are missing from local storage are added back so they stay
 * stored.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.MessageNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;
import com.talvalio.util.protocol.ProtocolUtil;

public class UploadMessageStatusTask extends AsyncTask<List<Message>, Integer, Boolean> {

    private OnUpdatedCallBack callBack;

    public interface OnUpdatedCallBack{
        void onUpdateResult(boolean isSuccess);
    }

    public UploadMessageStatusTask(OnUpdatedCallBack callback){
        this.callBack = callback;
    }

    @Override
    protected Boolean doInBackground(List<Message>... params) {
        List<Message> messages = params[0];
        // An empty list makes no request and reports success to the callback.
        if(messages.size() == 0) return true;
        // The whole list is treated as one group, taken from the first message's bizType (the
        // category the messages are stored under). Local lookups and resets cover only that group.
        String bizGroupType = messages.get(0).getBizType();
        boolean isSuccess = false;
        try {
            BaseResponse r = MessageNetManager.updateMessageReadStatus(messages);
            isSuccess = ProtocolUtil.HTTP_OK.equals(r.getCode());
            if(isSuccess){
                List<Message> origMessages = MessageManager.getBizTypeMessages(bizGroupType);
                for( Message uploadedMsg : messages ){
                    for(int i = 0; i < origMessages.size(); i++){
                        Message msg = origMessages.get(i);
                        // Matching is by msgId across every pair, so n uploaded messages against m
                        // stored ones cost n times m comparisons.
                        if( uploadedMsg.getMsgId().equals(msg.getMsgId()) ){
                            // Each matched stored message gets the read flag "2" and needUpdate
                            // false before the group is saved.
                            origMessages.get(i).setMsgIsRead("2");
                            origMessages.get(i).setMsgNeedUpdate(false);
                        }
                    }
                }
                MessageManager.resetMessages(origMessages);
                MyEvent e = new MyEvent();
                e.setEventId("App_MessageChanged");
                EventUtil.sendEvent(e,false);
            }
        } catch (Exception e) {
            // An exception from the request, the lookup or the save counts as failure and runs the
            // restore step below.
            LogUtils.e(e.getMessage());
            isSuccess = false;
        }

        // 上传失败时，把本地没有的消息补回本地保存
        if(!isSuccess) {
            List<Message> curMessageList = MessageManager.getBizTypeMessages(bizGroupType);
            List<Message> needToResetList = new ArrayList<>();
            // Starts from the stored group and appends only uploaded messages whose msgId is
            // absent, so an id that is already stored is not added again.
            needToResetList.addAll(curMessageList);
            for ( Message m : messages) {
                boolean isCurMsgHaveThisMsg = false;
                for(Message curMessage : curMessageList){
                    if(curMessage.getMsgId().equals(m.getMsgId())){
                        isCurMsgHaveThisMsg = true;
                        break;
                    }
                }
                if(!isCurMsgHaveThisMsg){
                    needToResetList.add(m);
                }
            }
            MessageManager.resetMessages(needToResetList);
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if(null != callBack){
            callBack.onUpdateResult(isSuccess);
        }
    }
}
