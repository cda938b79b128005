/*
 * Shows one message category, named by the "msgBizType" and "msgBizTypeName" extras, in a
 * pull-up-to-refresh list filled by LoadMessageTask. When offline or a load fails, it falls back
 * to messages stored through MessageManager. Every load passes messageIndex to the task, and
 * messageIndex grows by 10 after each successful load. A token timeout sends the user to login.
 * Leaving by the back key or the toolbar button stores the first 10 shown messages, uploads the
 * read state of flagged messages, updates the category through MessageManager, and sets result
 * 1007.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.task.LoadMessageTask;
import com.talvalio.common.task.UploadMessageStatusTask;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.MessageListAdapter;
import com.talvalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private BaseActivity mContext;
    private View viewEmpty;
    private View viewLoading;

    private TextView tvTitle;
    private PullToRefreshListView lvMessage;
    private MessageListAdapter mAdapterMessage;

    private String categoryName;
    private String categoryType;

    /**
     * Passed to every LoadMessageTask; showNetWorkResult raises it by 10 only after a successful
     * load.
     */
    private int messageIndex = 10;

    /**
     * Shared by the first load and the empty-view retry; it hides the loading view before showing
     * the result.
     */
    private LoadMessageTask.AsyncInterface asyncInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubActivityBeforeOnResume((BaseActivity) MessageActivity.this, getResources()
                .getString(R.string.fragment_message));
        setContentView(R.layout.activity_message);
        mContext = MessageActivity.this;
        // getIntentData may call finish(), but onCreate continues, so the views are still built
        // and the first load still starts.
        getIntentData();
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press saves the read state and closes the page;
        // repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            updateMessage();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toolbar_left: // 返回
                updateMessage();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Example: if 3 of 15 listed messages are flagged, the first 10 are stored locally, those 3
     * are uploaded, and updateMessageCategory receives 3. Result 1007 is set even when nothing is
     * flagged.
     */
    private void updateMessage() {
        List<Message> needUpdateMessageList = new ArrayList<>();

        MessageListAdapter mAdapter = mAdapterMessage;
        // Relies on mAdapterMessage, which initView creates during onCreate.
        List<Message> mMessageList = mAdapter.getMessageList();

        int readMsgCount = 0;
        for (Message message : mMessageList) {
            if (message.isMsgNeedUpdate()) {
                needUpdateMessageList.add(message);
                readMsgCount++;
            }
        }
        // Local storage comes first and does not depend on whether any message is flagged.
        saveMessage2Db(mMessageList);// 先保存到本地数据库
        if (needUpdateMessageList.size() > 0) {
            // A null callback means the upload result is not handled here.
            new UploadMessageStatusTask(null).execute(needUpdateMessageList);// 更新读取信息状态到服务器
            MessageManager.updateMessageCategory(categoryType, readMsgCount);
        }
        setResult(1007);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps only the first 10 messages in list order, e.g. a list of 15 stores indices 0 to 9.
     */
    private void saveMessage2Db(List<Message> list) {
        List<Message> needUpdateMessageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Message message = list.get(i);
            if (i >= 10) {
                break;
            }
            needUpdateMessageList.add(message);
        }
        MessageManager.resetMessages(needUpdateMessageList);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(MainApplication.getStringById(R.string.activity_message));
        viewEmpty = findViewById(R.id.view_empty);
        viewLoading = findViewById(R.id.view_loading);
        // The category name from the intent replaces the generic title set just above.
        tvTitle.setText(categoryName);
        lvMessage = (PullToRefreshListView) findViewById(R.id.lv_message);
        mAdapterMessage = new MessageListAdapter(mContext);
        lvMessage.setAdapter(mAdapterMessage);

        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));
    }

    private void getIntentData() {
        categoryType = getIntent().getStringExtra("msgBizType");
        categoryName = getIntent().getStringExtra("msgBizTypeName");
        if(TextUtils.isEmpty(categoryName)) {
            finish();
        }
    }

    private void initData() {
        // Only pulling up at the end of the list starts a reload.
        lvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        initPullList();
        asyncInterface = new LoadMessageTask.AsyncInterface() {
            @Override
            public void gotMessage(List<Message> list, boolean success, boolean isTokenTimeout) {
                viewLoading.setVisibility(View.GONE);
                showNetWorkResult(list, success, isTokenTimeout);
            }
        };

        // Offline goes straight to the stored messages; otherwise the list and empty view are
        // hidden behind the loading view until the task calls back.
        if (!Utils.NetworkUtils.isOnline(mContext)) {
            showLoalMessageInNoNetwork();
        } else {
            viewLoading.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);
            lvMessage.setVisibility(View.GONE);
            LoadMessageTask task = new LoadMessageTask(asyncInterface, categoryType);
            task.execute(messageIndex);
        }
    }

    private void initPullList() {
        ILoadingLayout layout = lvMessage.getLoadingLayoutProxy(true, false);
        // The labels are set on the end loading layout, which matches the PULL_FROM_END mode.
        layout = lvMessage.getLoadingLayoutProxy(false, true);
        layout.setPullLabel("上拉刷新...");
        layout.setRefreshingLabel("正在载入...");
        layout.setReleaseLabel("放开刷新...");
        lvMessage.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lvMessage.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        lvMessage.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");

        lvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reload uses its own callback, which ends the refresh animation instead of
                // hiding the full-page loading view.
                LoadMessageTask.AsyncInterface asyncInterface2 = new LoadMessageTask.AsyncInterface() {
                    @Override
                    public void gotMessage(List<Message> list, boolean success, boolean isTokenTimeout) {
                        lvMessage.onRefreshComplete();
                        showNetWorkResult(list, success, isTokenTimeout);
                    }
                };
                LoadMessageTask task2 = new LoadMessageTask(asyncInterface2, categoryType);
                // Uses the current messageIndex, which earlier successful loads may already have
                // raised.
                task2.execute(messageIndex);
            }
        });
    }

    private void showLoalMessageInNoNetwork() {
        String toTip = MainApplication.getStringById(R.string.network_ungelivable);
        List<Message> messages;
        List<Message> list = new ArrayList<>();
        String bizType = categoryType;
        // Only messages whose biz type equals this category are shown; a null result from the
        // manager leaves the list empty.
        List<Message> messageList = MessageManager.getBizTypeMessages(bizType);
        if(messageList == null) {
            messages = new ArrayList<>();
        } else {
            for (int i = 0; i < messageList.size(); i++) {
                Message message = messageList.get(i);
                if(message.getBizType().equals(bizType)) {
                    list.add(messageList.get(i));
                }
            }
        }

        lvMessage.setVisibility(View.VISIBLE);
        // The adapter is updated before the empty check, so a failed reload with nothing stored
        // also clears the rows shown earlier.
        mAdapterMessage.setListMessage(list);
        mAdapterMessage.notifyDataSetChanged();

        viewEmpty.setVisibility(View.GONE);
        if (list.size() == 0) {
            lvMessage.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
            TextView tvEmptyText = (TextView) findViewById(R.id.tv_emptyText1);
            TextView tvAction = (TextView) findViewById(R.id.tv_emptyText2);
            ImageView ivIcon = (ImageView) findViewById(R.id.iv_emptyIcon);
            tvEmptyText.setText(MainApplication.getStringById(R.string.net_error));
            ivIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
            tvEmptyText.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.GONE);
            // Tapping the network-error view retries the load with the shared callback and shows
            // the loading view meanwhile.
            viewEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewLoading.setVisibility(View.VISIBLE);
                    viewEmpty.setVisibility(View.GONE);
                    lvMessage.setVisibility(View.GONE);
                    LoadMessageTask task = new LoadMessageTask(asyncInterface,
                            categoryType);
                    task.execute(messageIndex);
                }
            });
        } else {
            // Stored messages are shown, and a toast says the network is unavailable.
            ToastUtil.toastShort(mContext, toTip);
        }
    }

    private void showNetMessage(List<Message> list) {// 无消息时显示空页面，否则显示列表
        if (list.size() == 0) {
            lvMessage.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
            TextView tvEmptyText = (TextView) findViewById(R.id.tv_emptyText1);
            TextView tvAction = (TextView) findViewById(R.id.tv_emptyText2);
            // Also hides the empty-view action, which the offline branch does not touch.
            findViewById(R.id.tv_emptyAction).setVisibility(View.GONE);
            ImageView ivIcon = (ImageView) findViewById(R.id.iv_emptyIcon);
            tvEmptyText.setText(MainApplication.getStringById(R.string.activity_message_nothing));
            ivIcon.setImageResource(R.drawable.img_iv_activity_message_nothing);
            tvEmptyText.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.GONE);
        } else {
            viewEmpty.setVisibility(View.GONE);
            lvMessage.setVisibility(View.VISIBLE);
            mAdapterMessage.setListMessage(list);
            mAdapterMessage.notifyDataSetChanged();
        }
    }

    private void showNetWorkResult(List<Message> list, boolean success, boolean isTokenTimeout) {
        // A token timeout is checked before the success flag, so it always leads to login,
        // whatever success says.
        if (isTokenTimeout) { // 重新登录
            UserManager.goToLoginActivityByTokenTimeOut(MessageActivity.this);
        } else if (!success) { // 读取本地消息提示
            showLoalMessageInNoNetwork();
        } else { // 网络消息的列表
            showNetMessage(list);
            // E.g. the first load passes 10; after it succeeds, the next pull or reload passes 20.
            messageIndex += 10;// 更新消息加载的index
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == 1002) {// 重新加载消息列表，其他结果则关闭页面

                LoadMessageTask.AsyncInterface asyncInterface2 = new LoadMessageTask.AsyncInterface() {
                    @Override
                    public void gotMessage(List<Message> list, boolean success, boolean isTokenTimeout) {
                        viewLoading.setVisibility(View.GONE);
                        showNetWorkResult(list, success, isTokenTimeout);
                    }
                };

                viewLoading.setVisibility(View.VISIBLE);
                viewEmpty.setVisibility(View.GONE);
                lvMessage.setVisibility(View.GONE);
                LoadMessageTask task = new LoadMessageTask(asyncInterface2, categoryType);
                // The reload passes the current messageIndex, so it asks for at least as much as
                // the last successful load.
                task.execute(messageIndex);
            } else {
                finish();
            }
        }
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_msg_msgList);
    }
}
