/*
 * Fetches one message's detail on a background thread and hands a populated Message to a callback
 * on the UI thread. doInBackground takes the message id and the group type as its two arguments,
 * checks the response code, and on success copies the JSON fields into the message field. The
 * outcome travels through the isSuccess and isTokenOverTime fields rather than the returned
 * Boolean. onPostExecute passes those fields, together with the message, to the callback.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.utils.StringUtil;
import com.talvalio.http.network.MessageNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;

import org.json.JSONException;
import org.json.JSONObject;
import com.talvalio.util.protocol.ProtocolUtil;

public class QueryMessageDetailTask extends AsyncTask<String,String, Boolean> {
    QueryMessageDetailCallBack mQueryMessageDetailCallBack;
    /**
     * Stays false unless every field parses; onPostExecute reads this field, not the task result.
     */
    Boolean isSuccess = false;
    //是否token失效
    private Boolean isTokenOverTime = false;
    Activity mContext;
    /**
     * 消息列表中的单个项目实体
     */
    Message message = new Message();
    //初始化参数：第一，上下文；第二，触发异步任务后执行的具体逻辑方法
    public QueryMessageDetailTask(Activity context,QueryMessageDetailCallBack callBack){
        mQueryMessageDetailCallBack = callBack;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        BaseResponse baseResponse = MessageNetManager.queryMessageDetail(
                /**消息ID*/
                arg0[0]
                /**分组类型*/
                ,arg0[1]);
        // An invalid-token code only sets isTokenOverTime and leaves isSuccess false, so the
        // callback sees an empty message, false and true.
        if( ProtocolUtil.INVALID_TOKEN.equals(baseResponse.getCode()) ){
            isTokenOverTime = true;
        }else if( ProtocolUtil.HTTP_OK.equals(baseResponse.getCode()) ){
            try {
                // JSONObject.getString throws JSONException for a missing key, so a single absent
                // field, such as detailTip, jumps to the catch block and leaves isSuccess false.
                JSONObject messageJson = new JSONObject(baseResponse.getData());
                // 详情链接
                String detailLink = messageJson.getString("detailLink") == null ? "" : messageJson.getString("detailLink");
                // 详情提示语
                String detailTip = messageJson.getString("detailTip") == null ? "" : messageJson.getString("detailTip");
                // 转换详情链接
                String useDetailLink = messageJson.getString("useDetailLink") == null ? "" : messageJson.getString("useDetailLink");
                //收件箱消息 客户送达重要程度
                String level = messageJson.getString("level") == null ? "" : messageJson.getString("level");
                //收件箱消息是否已读
                String readed = messageJson.getString("readed") == null ? "" : messageJson.getString("readed");
                //消息推送时间
                String msgTime = messageJson.getString("msgTime") == null ? "" : messageJson.getString("msgTime");
                //消息行标题（避免关键字）
                String msgTitle = messageJson.getString("msgTitle") == null ? "" : messageJson.getString("msgTitle");
                //消息行文案内容（避免关键字）
                String msgContent = messageJson.getString("msgContent") == null ? "" : messageJson.getString("msgContent");
                //消息行加黑的关键字
                String msgObj = messageJson.getString("msgObj") == null ? "" : messageJson.getString("msgObj");

                String msgType = messageJson.getString("msgType") == null ? "" : messageJson.getString("msgType");
                String msgId = messageJson.getString("msgId") == null ? "" : messageJson.getString("msgId");
                String bizTypeName = messageJson.getString("bizTypeName") == null ? "" : messageJson.getString("bizTypeName");
                String bizType = messageJson.getString("bizType") == null ? "" : messageJson.getString("bizType");
                // The server's groupType becomes the message bizType, while the server's bizType
                // is stored as subBizType and bizTypeName as subBizTypeName.
                message.setBizType(StringUtil.nullToEmpty(messageJson.getString("groupType")));
                message.setSubBizType(bizType);
                message.setMsgDetailLink(detailLink);
                message.setMsgIsRead(readed);
                message.setMsgId(msgId);
                message.setSubBizTypeName(bizTypeName);
                message.setMsgLevel(level);
                message.setMsgType(msgType);
                message.setMsgObj(msgObj);
                message.setMsgContent(msgContent);
                message.setMsgTitle(msgTitle);
                message.setMsgTime(msgTime);

                // 设置详情内容
                message.setMsgDetailTip(detailTip);
                // 设置转换详情链接
                message.setMsgUseDetailLink(useDetailLink);
                isSuccess=true;
            } catch (JSONException e) {
                // Every setter runs only after all fields have been read, so a parse failure
                // leaves the message untouched.
                isSuccess=false;
                e.printStackTrace();
            }
        }else{
            isSuccess = false;
        }
        // The returned value is always false; the real outcome reaches callers only through the
        // callback arguments.
        return false;
    }
    /**
     * 执行参数：第一，实际上下文；第二，标示结果。
     * 触发执行具体页面执行ui显示，需要将状态码传回
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // With a null callback the result is dropped.
        if(mQueryMessageDetailCallBack != null){
            mQueryMessageDetailCallBack.queryMessageDetailCallBack(message,isSuccess,isTokenOverTime);
        }
    }

    public interface QueryMessageDetailCallBack{
        void queryMessageDetailCallBack(Message msg,Boolean isSuccess,Boolean isTokenOverTime);
    }

}
