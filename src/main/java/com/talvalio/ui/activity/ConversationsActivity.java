/*
 * Shows the user's chat conversations in a swipeable list, loading them with a background
 * ConversationsTask and switching among loading, content, empty and network-error views. When
 * launched from a push that names a chat target, it finds that conversation, opens its chat screen
 * with request code 129, and then shows the list. Event-bus messages from the IM layer arrive on a
 * background thread and are relayed through a main-looper handler, which refreshes last-message
 * info and re-sorts the list. A swipe-delete calls the server in an AsyncTask and removes the row
 * on success. onActivityResult handles login and chat results and often passes them up with
 * setResult before finishing.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.easeChat.ConversationsTask;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.easeChat.FetchEaseCallback;
import com.talvalio.http.network.ConversationNetManger;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.ConversationsAdapter;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 聊天对话列表
 *
 */
public class ConversationsActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private SwipeMenuRecyclerView srvConversation;
    private ConversationsAdapter mAdapter;
    private View vEmpty;
    private LinearLayout llLoading;

    private EventBusHandler eventBusHandler;

    /**
     * An empty value means normal list mode. A non-empty value, set only from a push intent, sends
     * the loaded list through startIM instead of straight to display.
     */
    private String mToChatUser = "";
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.activity_converstions);
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_conversations);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        mContext = this;
        findviews();
        initViews();
        initData();
        // The loading view is shown before the task starts, so the task's callback always replaces
        // it with content, the empty view or the error view.
        showLoading();
        loadConverstions();
        // When the device language does not start with "zh", the default locale and this
        // activity's resource configuration are switched to Locale.CHINA. This runs after the
        // layout was inflated.
        boolean isChinaLan = Locale.getDefault().getLanguage().startsWith("zh");
        if (!isChinaLan) {
            setLanguage(Locale.CHINA);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A push launch needs a chat target. Without a non-empty "toChatUser", a toast is shown
        // and finish() is called, but finish() does not return, so the registration below and the
        // load in onCreate still run.
        if (intent.hasExtra("isPush") && intent.getBooleanExtra("isPush", false)) {
            if (intent.hasExtra("toChatUser")) {
                mToChatUser = intent.getStringExtra("toChatUser");
            }
            if (TextUtils.isEmpty(mToChatUser)) {
                ToastUtil.toastLong(mContext, R.string.activity_loading_push_message_no_conversations);
                finish();
            }
        }

        // This registration is paired with unregistration in onDestroy; eventReceived is the
        // subscriber it enables.
        EventUtil.registerEventManger(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing isRunning makes the delayed runnable in startIM's success path skip drawing
        // into a destroyed activity.
        this.isRunning = false;
        mAdapter.mActivity.isRunning = false;
        EventUtil.unRegisterEventManger(this);
        super.onDestroy();
    }

    /** 加载会话列表 */
    private void loadConverstions() {
        FetchEaseCallback fetchCallback = new FetchEaseCallback() {
            @Override
            public void FetchSuccess(List<Conversation> conversations) {
                // Copying into a fresh list turns a null or empty result into an empty list.
                // startIM treats that as "no conversations", and showDataContent shows the empty
                // state for it.
                List<Conversation> newConversations = new ArrayList<>();
                if (conversations != null && conversations.size() > 0) {
                    newConversations.addAll(conversations);
                }
                if (!TextUtils.isEmpty(mToChatUser)) {
                    startIM(newConversations);
                } else {
                    showDataContent(newConversations);
                }
            }

            @Override
            public void FetchFalse(String msg) {
                // Any fetch failure, whatever the message, shows the network-error view, and
                // clicking that view retries.
                showNetErr();
            }

            @Override
            public void tokenInvalid() {
                UserManager.goToLoginActivityByTokenTimeOut(ConversationsActivity.this);
            }

            @Override
            public void FetchSuccess(Object... objects) {

            }
        };
        // A new task is created on every call because an AsyncTask instance can run only once.
        // Retries from the error view and reloads after login both come back through this method.
        ConversationsTask task = new ConversationsTask(fetchCallback);
        task.execute();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    private void startIM(List<Conversation> conversations) {
        // With nothing to match against, the push target cannot be opened, so the user is told and
        // the activity closes.
        if (conversations == null || conversations.size() == 0) {
            ToastUtil.toastLong(mContext, R.string.activity_loading_push_message_no_conversations);
            finish();
            return;
        }
        Conversation topConversation = null;
        // The shop IM id is compared with the push target case-insensitively, and the first match
        // wins.
        for (Conversation cov : conversations) {
            if (cov.getShopIMId().equalsIgnoreCase(mToChatUser)) {
                topConversation = cov;
                break;
            }
        }
        if (topConversation != null) {
            EaseShop shopInfo = new EaseShop(topConversation);
            EaseChatUtil.StartImCallback callback = new EaseChatUtil.StartImCallback() {

                @Override
                public void success() {
                    //需要等待环信消息更新完成后再获取最新消息
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ConversationsActivity.this.isRunning ) {
                                showDataContent(conversations);
                            }
                        }
                    }, 1000);
                }

                @Override
                public void fail(final String msg) {
                    // On failure the list is still shown. It is posted through the list view after
                    // 100 ms so it runs on the UI thread, and the failure message is toasted after
                    // the list is drawn.
                    srvConversation.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDataContent(conversations);
                            ToastUtil.toastFree(msg);
                        }
                    }, 100);
                }
            };
            // 129：聊天页的请求码，结果在onActivityResult中处理
            new EaseChatUtil().startChat(this, shopInfo, false, callback, 129);
        } else {
            ToastUtil.toastLong(mContext, R.string.activity_loading_push_message_no_conversations);
            finish();
        }
    }

    /**
     * A non-empty list has its last-message info refreshed and is sorted in place before the
     * content view is shown; an empty or null list shows the empty view.
     */
    private void showDataContent(List<Conversation> datas) {
        if (datas != null && datas.size() > 0) {
            EaseChatUtil.getConversationLastInfo(datas);
            sortConversations(datas);
            showContent();
        } else {
            showEmpty();
        }
        // This runs for both branches, so the adapter is reset with the same list object even when
        // it is empty or null.
        mAdapter.resetDatas(datas);
        mAdapter.notifyDataSetChanged();
    }

    private void sortConversations(List<Conversation> conversations) {
        // Lists of zero or one element are left as they are.
        if (1 < conversations.size()) {
            Comparator comp = new ConversationComparatorByTime();
            Collections.sort(conversations, comp);
        }
    }

    private void showLoading() {
        srvConversation.setVisibility(View.GONE);
        vEmpty.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
    }
    
    private void showEmpty() {
        srvConversation.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        ImageView emptyIv = (ImageView) findViewById(R.id.iv_emptyIcon);
        TextView emptyTv1 = (TextView) findViewById(R.id.tv_emptyText1);
        TextView emptyTv2 = (TextView) findViewById(R.id.tv_emptyText2);
        findViewById(R.id.tv_emptyAction).setVisibility(View.GONE);
        emptyIv.setImageResource(R.drawable.img_iv_activity_message_nothing);
        emptyTv1.setVisibility(View.VISIBLE);
        emptyTv2.setVisibility(View.GONE);
        emptyTv1.setText(R.string.activity_converstions_empty);
    }

    private void showNetErr() {
        srvConversation.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        ImageView emptyIv = (ImageView) findViewById(R.id.iv_emptyIcon);
        TextView emptyTv1 = (TextView) findViewById(R.id.tv_emptyText1);
        TextView emptyTv2 = (TextView) findViewById(R.id.tv_emptyText2);
        emptyIv.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
        emptyTv1.setVisibility(View.VISIBLE);
        emptyTv2.setVisibility(View.GONE);
        emptyTv1.setText(R.string.network_unavailable);
        // The whole empty view becomes a retry button. A tap starts a new load, and the loading
        // state is shown while the task runs, until its callback draws the result.
        vEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConverstions();
                showLoading();
            }
        });
    }

    private void showContent() {
        srvConversation.setVisibility(View.VISIBLE);
        vEmpty.setVisibility(View.GONE);
        llLoading.setVisibility(View.GONE);
    }

    private void findviews() {
        srvConversation = (SwipeMenuRecyclerView) findViewById(R.id.rcv_conversation);
        vEmpty = findViewById(R.id.view_empty);
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
    }

    private void initViews() {
        srvConversation.setLayoutManager(new LinearLayoutManager(this));
        srvConversation.setHasFixedSize(true);
        srvConversation.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ConversationsAdapter(this);
        // 每行右侧滑出"删除"菜单，点击由下面的监听处理
        srvConversation.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Each row gets a single right-side delete item, 75 dp wide converted to pixels,
                // filling the row height.
                rightMenu.addMenuItem(new SwipeMenuItem(ConversationsActivity.this).setBackground(R.drawable.btn_selector_common_red)
                        .setText(R.string.common_delete).setTextColor(ContextCompat.getColor(ConversationsActivity.this, R.color.text_white))
                        .setWidth(DisplayUtils.dip2px(ConversationsActivity.this, 75)).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        //设置item滑出菜单的监听事件
        srvConversation.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                // The menu is closed before deleting. adapterPosition indexes mAdapter.getDatas()
                // directly, so that list's order must match the rows on screen.
                closeable.smoothCloseMenu();
                deleteConversation(mAdapter.getDatas().get(adapterPosition));
            }
        });
        // 1.1.4 的 SwipeMenuRecyclerView 只在 setAdapter 之前接受菜单和菜单监听
        srvConversation.setAdapter(mAdapter);

        // The status bar is made transparent, and the title view is passed so the library can
        // adjust around it.
        AppUtils.setStatusBarColor(ConversationsActivity.this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_toolbar_left) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 111, a result of 1002 goes to handleLoginSuccess. Every other result is
        // passed up with setResult and the activity finishes; for 1014 with "isChangedUser" set, a
        // toast is shown first and "isLoginTipConsumed" is added to the intent.
        switch (requestCode) {
            case 111:
                if (resultCode == 1002) {
                    handleLoginSuccess(requestCode, resultCode, data);
                } else if (resultCode == 1014) {
                    if (data != null && data.getBooleanExtra("isChangedUser", false)) {
                        ToastUtil.toastFree(R.string.common_account_changed_tip);
                        data.putExtra("isLoginTipConsumed", true);
                        setResult(resultCode, data);
                        finish();
                    } else {
                        setResult(resultCode, data);
                        finish();
                    }
                } else {
                    setResult(resultCode, data);
                    finish();
                }
                break;
            // For the chat request, RESULT_OK refreshes last-message info and re-sorts a copy only
            // when getConversationLastInfo reports a change. 1002, 1006 and 1014 are handled as
            // below, and any other code, such as RESULT_CANCELED, leaves the activity as it is.
            case 129:
                if (resultCode == RESULT_OK) {
                    List<Conversation> datas = mAdapter.getDatas();
                    if (datas != null && datas.size() > 0) {
                        boolean hasNewConversation = EaseChatUtil.getConversationLastInfo(datas);
                        if (hasNewConversation) {
                            List<Conversation> newConversations = new ArrayList<>();
                            newConversations.addAll(datas);
                            sortConversations(newConversations);
                            mAdapter.resetDatas(newConversations);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (resultCode == 1002) {
                    handleLoginSuccess(requestCode, resultCode, data);
                } else if (resultCode == 1006) {
                    setResult(resultCode, data);
                    finish();
                } else if (resultCode == 1014) {
                    if (data != null && data.getBooleanExtra("isChangedUser", false)) {
                        ToastUtil.toastFree(R.string.common_account_changed_tip);
                        data.putExtra("isLoginTipConsumed", true);
                        setResult(resultCode, data);
                        finish();
                    } else {
                        setResult(resultCode, data);
                        finish();
                    }
                }
                break;
        }
    }

    /** 处理登录成功的反馈结果 */
    private void handleLoginSuccess(int requestCode, int resultCode, Intent data) {
        // When the login switched accounts, the tip is marked consumed, a toast is shown, and the
        // result is passed up before finishing. Otherwise the list is reloaded and the loading
        // view is shown.
        boolean isConsumed = false;
        if (data != null && data.getBooleanExtra("isChangedUser", false)) {
            data.putExtra("isLoginTipConsumed", true);
            isConsumed = true;
            ToastUtil.toastFree(R.string.common_account_changed_tip);
            data.putExtra("isLoginTipConsumed", true);
            setResult(resultCode, data);
            finish();
        }
        if (!isConsumed) {
            loadConverstions();
            showLoading();
        }
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_im_sessionList);
    }

    private void deleteConversation(final Conversation conversation) {
        new DeleteConversationTask(conversation).execute();
    }

    /**
     * ASYNC mode runs this on an EventBus background thread, so the event is handed to the handler
     * as Message.obj instead of touching views here. The handler is created on the first event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void eventReceived(MyEvent myEvent) {
        if (eventBusHandler == null) {
            eventBusHandler = new EventBusHandler(this);
        }
        Message msg = eventBusHandler.obtainMessage();
        msg.obj = myEvent;
        eventBusHandler.sendMessage(msg);
    }

    protected void updateUnReadMsgCounts() {
        //需要等待环信消息数更新完成后再获取最新消息数
        srvConversation.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Conversation> datas = mAdapter.getDatas();
                if (datas != null && datas.size() > 0) {
                    boolean hasNewConversation = EaseChatUtil.getConversationLastInfo(datas);
                    if (hasNewConversation) {
                        List<Conversation> newConversations = new ArrayList<>();
                        newConversations.addAll(datas);
                        sortConversations(newConversations);
                        mAdapter.resetDatas(newConversations);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, 100);
    }

    /**
     * The handler is static and holds the activity only weakly, so queued messages do not keep a
     * destroyed activity alive. Messages that arrive after the activity is collected or finishing
     * are dropped.
     */
    static class EventBusHandler extends Handler {
        WeakReference<ConversationsActivity> mActivity;

        public EventBusHandler(ConversationsActivity activity) {
            // 在 EventBus 的后台线程里创建，要用主线程的 Looper
            super(Looper.getMainLooper());
            mActivity = new WeakReference<ConversationsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ConversationsActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            MyEvent myEvent;
            // A null payload is replaced by a new MyEvent so that getEventId can be called without
            // a null check.
            if (msg.obj == null) {
                myEvent = new MyEvent();
            } else {
                myEvent = (MyEvent) msg.obj;
            }
            final String eventId = myEvent.getEventId();
            if ("App_MessageChangedFromIM".equals(eventId)) {
                // Only "App_MessageChangedFromIM" events trigger anything. A "PageFinishEvent"
                // value of true suppresses the refresh. A missing key leaves the flag false, and a
                // null or non-Boolean value throws, is logged, and also leaves it false.
                boolean isPageFinish = false;
                try {
                    Map<String, Object> datas = myEvent.getData();
                    if (datas != null && datas != null && datas.containsKey("PageFinishEvent")) {
                        isPageFinish = (Boolean) datas.get("PageFinishEvent");
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }

                if (!isPageFinish) {
                    activity.updateUnReadMsgCounts();
                }
            }
        }
    }



    /*******************************************************************
     ******************************Inner***Classes**********************
     ****************************************************
     **********************************************************/

    public class DeleteConversationTask extends AsyncTask<Void, Integer, BaseResponse> {
        CxyProgressDialog pd;
        Conversation mConversation;
        /**
         * This is written in doInBackground on the worker thread and read in onPostExecute.
         * AsyncTask makes that write visible to the UI thread.
         */
        boolean successed;

        public DeleteConversationTask(Conversation conversation) {
            super();
            successed = false;
            this.mConversation = conversation;
        }

        @Override
        protected void onPreExecute() {
            String text = mContext.getString(R.string.activity_converstions_delete_message);
            // The progress dialog is shown on the UI thread before the network call and is
            // dismissed in onPostExecute whatever the outcome.
            pd = ProgressDialogManager.show(mContext, text, false);
        }

        @Override
        protected BaseResponse doInBackground(Void... params) {
            // The item is removed from the adapter's list and the view is refreshed in
            // onPostExecute.
            BaseResponse resp = ConversationNetManger.deleteConversation(mConversation.getShopId());
            // Success is only an exact match of the response code with ProtocolUtil.HTTP_OK; any
            // other code counts as a failure.
            if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
                successed = true;
            } else {
                successed = false;
            }
            return resp;
        }

        @Override
        protected void onPostExecute(BaseResponse baseResponse) {
            super.onPostExecute(baseResponse);
            if (pd != null) {
                pd.dismiss();
            }

            if (successed) {
                // The conversation is removed from the adapter's own list by equality. When it was
                // the last one, the empty view replaces the list.
                mAdapter.getDatas().remove(mConversation);
                List<Conversation> datas = mAdapter.getDatas();
                mAdapter.notifyDataSetChanged();
                if (datas != null && datas.size() > 0) {
                    showContent();
                } else {
                    showEmpty();
                }
            } else {
                // 4001：token失效
                if (ProtocolUtil.INVALID_TOKEN.equals(baseResponse.getCode())) {
                    UserManager.goToLoginActivityByTokenTimeOut(ConversationsActivity.this);
                } else {
                    ToastUtil.toastLong(mContext, baseResponse.getMsg());
                }
            }
        }
    }

    /*** 按联系人最后一次对话时间降序排序 */
    private class ConversationComparatorByTime implements Comparator<Conversation>{

        @Override
        public int compare(Conversation conversation1, Conversation conversation2) {
            // Conversations with a time of zero sort after those with a positive time, and the
            // rest are ordered by descending time. For example, times 0, 500 and 300 sort to 500,
            // 300, 0, and two zeros compare as equal.
            long time1 = conversation1.getLastChatTimeLong();
            long time2 = conversation2.getLastChatTimeLong();
            if (time1 == 0 && time2 > 0) {
                return 1;
            } else if (time1 > 0 && time2 == 0) {
                return -1;
            } else {
                return Long.compare(time2, time1);
            }
        }
    }

       /**
     * 需要指定语言时候调用该方法
     * */
    public void setLanguage(@NonNull Locale locale){
        // Locale.setDefault changes the default for the whole process, while updateConfiguration
        // changes only this activity's Resources. Any exception is logged and swallowed, leaving
        // the previous locale in place.
        try {
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Locale.setDefault(locale);
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

}
