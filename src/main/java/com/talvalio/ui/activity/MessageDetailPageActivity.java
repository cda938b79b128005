/*
 * Shows the detail of one message, taken either from a serialized "message" extra or fetched by a
 * "msgId" extra through QueryMessageDetailTask. The fetch callback stores the result in mMessage
 * and hands it to showView. showView sends the user to login on token timeout, fills the page on
 * success, or shows a tap-to-retry error view. Tapping the message or its action button passes
 * mMessage to MsgManager, which decides what to open for that message type.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.MsgManager;
import com.talvalio.common.task.QueryMessageDetailTask;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.Utils;

/**
 * 消息详情页
 */
public class MessageDetailPageActivity extends BaseActivity implements View.OnClickListener {

    private boolean isFromPush=false;
    /**
     * Assigned in initData(), so it stays null until onCreate has run initView and initData.
     */
    private MessageDetailPageActivity mContext;

    private TextView tvTitle;
    private TextView messageContent;
    private View llMessage;
    private TextView tvMessageDate;
    private TextView tvMessageTitle;
    private TextView tvMessageNext;
    /**
     * Set only when the page is opened with a "msgId" extra and no "message" extra. A non-empty
     * value is what lets onActivityResult reload the page.
     */
    private String pushMsgId;
    /**
     * The message that clicks pass to MsgManager. It comes from the intent or from the last query
     * callback, and the callback may store null.
     */
    private Message mMessage;
    private View viewEmpty;
    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_page);
        // initView must run first, because both forms of initData write into the views it looks
        // up.
        initView();
        initData();
    }

    /**
     * 展示网络错误的View
     */
    private void showNetError() {
        // When offline, only a short toast appears and the method returns before the empty view or
        // its retry listener is set up.
        boolean isOnline = Utils.NetworkUtils.isOnline(mContext);
        if (!isOnline) {
            String string = MainApplication.getStringById(R.string.network_ungelivable);
            ToastUtil.toastShort(mContext, string);
            return;
        }
        //设置空
        llMessage.setVisibility(View.GONE);
        viewEmpty.setVisibility(View.VISIBLE);
        TextView tvEmptyText1 = (TextView) findViewById(R.id.tv_emptyText1);
        TextView tvEmptyText2 = (TextView) findViewById(R.id.tv_emptyText2);
        ImageView ivEmptyIcon = (ImageView) findViewById(R.id.iv_emptyIcon);
        tvEmptyText1.setText(MainApplication.getStringById(R.string.net_error));
        ivEmptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
        tvEmptyText1.setVisibility(View.VISIBLE);
        tvEmptyText2.setVisibility(View.GONE);
        // Tapping the error view reruns the query with the same pushMsgId, which hides this view
        // again.
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载
                queryMessageDetailTask();
            }
        });
    }


    /**
     * 展示 UI
     *
     * @param message
     */
    private void showView(Message message, Boolean isSuccess, Boolean isTokenTimeOut) {
        viewLoading.setVisibility(View.GONE);
        // A token timeout takes priority over isSuccess. These Boolean arguments are unboxed, so
        // the callback must pass non-null values.
        if (isTokenTimeOut) {
            //token 过期
            UserManager.goToLoginActivityByTokenTimeOut(MessageDetailPageActivity.this);
        } else {
            if (isSuccess) {
                //加载数据并显示
                initData(message);
            } else {
                //设置空
                showNetError();
            }
        }
    }

    //获取客户端所需数据
    private void initData() {
        mContext = this;
        //是否是从消息中心跳转过来的
        Bundle bundle = this.getIntent().getExtras();
        // If both extras are present, the passed message wins and no request is made. If neither
        // is present, nothing is loaded and the layout keeps its initial state.
        if (bundle != null && bundle.containsKey("message")) {
            mMessage = (Message) bundle.getSerializable("message");
            initData(mMessage);
        } else {
            //通过消息 id 来查
            pushMsgId = getIntent().getStringExtra("msgId");
            if (!TextUtils.isEmpty(pushMsgId)) {
                queryMessageDetailTask();
            }
        }
    }

    /**
     * 根据消息 id 调接口获取消息详情
     */
    private void queryMessageDetailTask() {
        // Only the loading view is visible while the request is in flight; showView hides it again
        // when the callback arrives.
        viewLoading.setVisibility(View.VISIBLE);
        llMessage.setVisibility(View.GONE);
        viewEmpty.setVisibility(View.GONE);
        new QueryMessageDetailTask(this, new QueryMessageDetailTask.QueryMessageDetailCallBack() {
            @Override
            public void queryMessageDetailCallBack(Message message, Boolean isSuccess, Boolean isTokenTimeOut) {
                mMessage = message;
                showView(message, isSuccess, isTokenTimeOut);
            }
        }).execute(UserManager.getUser().getAccountId(), pushMsgId);
    }

    private void initView() {
        // The title TextView is looked up inside the included title layout rather than in the
        // whole page.
        tvTitle = (TextView) findViewById(R.id.in_title).findViewById(R.id.tv_title);
        messageContent = (TextView) findViewById(R.id.tv_message_content);
        llMessage = findViewById(R.id.ll_message);
        tvMessageDate = (TextView) findViewById(R.id.tv_message_dete);
        tvMessageTitle = (TextView) findViewById(R.id.tv_message_title);
        tvMessageNext = (TextView) findViewById(R.id.tv_message_next);
        viewEmpty = findViewById(R.id.view_empty);
        viewLoading = findViewById(R.id.view_loading);
        this.findViewById(R.id.tv_message_next).setOnClickListener(this);
        llMessage.setOnClickListener(this);
    }

    /**
     * 填充页面数据
     */
    public void initData(Message message) {
        // A null message closes the page. This also covers a query reported as successful that
        // returned no message.
        if (message == null) {
            this.finish();
            return;
        }
        tvTitle.setText("消息通知详情");
        messageContent.setText(message.getMsgContent());
        tvMessageTitle.setText(message.getSubBizTypeName());
        tvMessageNext.setText(message.getMsgDetailTip());
        llMessage.setVisibility(View.VISIBLE);
        tvMessageDate.setText(message.getMsgTime());
        // MsgManager decides whether the action button is visible; its text is set before that
        // check either way.
        if (MsgManager.isShowMsgActionButton(message)) {
            tvMessageNext.setVisibility(View.VISIBLE);
        } else {
            tvMessageNext.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning to this page while logged out closes it. Otherwise result code 1002 reloads
        // the message by its id, if one was passed.
        if (!UserManager.isLogined()) {
            this.finish();
            return;
        }
        if (resultCode == 1002 && !TextUtils.isEmpty(pushMsgId)) {
            //刷新页面
            queryMessageDetailTask();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break here, so a tap on the action button falls through and runs the
            // same action as a tap on the message body.
            case R.id.tv_message_next:

            case R.id.ll_message:
                onEvent(MainApplication.getStringById(R.string.umeng_event_me_message_center_detail));
                MsgManager.handleDifferentMsgTypeAction(mContext, mMessage);
                break;
            case R.id.ll_toolbar_left:
                this.finish();
                break;

        }
    }

    @Override
    public String setPageEventId() {
        // Page event id used by the base activity.
        return MainApplication.getStringById(R.string.event_cxyapp_p_msg_msgDtl);
    }
}
