package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.LoadMessageCategoryTask;
import com.talvalio.http.network.MessageNetManager;
import com.talvalio.model.MsgCenterItemBean;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.MessageCenterListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 消息中心：上面是消息分类（系统、订单、违章、商家聊天等，带未读角标），下面是分页加载的群发公告。
 * 先显示本地缓存的分类，再从服务端刷新（appgw.service.message.biz.list）；公告按页加载
 * （appgw.service.message.notice.list），滚到底部时加载下一页，某页为空即到底。
 * 点分类进入该分类的消息列表（113）或商家会话列表（130），点公告打开网页。
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MessageCenterActivity";

    public static final int REQUEST_CODE = 112;
    private static final int REQUEST_CODE_MESSAGE_LIST = 113;
    private static final int REQUEST_CODE_CONVERSATIONS = 130;

    /** 列表行类型，见 MessageCenterListAdapter */
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_NOTHING = 2;
    private static final int VIEW_TYPE_FAILED = 3;
    private static final int VIEW_TYPE_BULK_DIV = 5;
    private static final int VIEW_TYPE_BULK_LOADING_MORE = 7;
    private static final int VIEW_TYPE_BULK_LOAD_MORE_FAILED = 8;
    private static final int VIEW_TYPE_BULK_END = 9;

    private RecyclerView rcvMsgCenter;
    private MessageCenterListAdapter adapter;
    /** 适配器持有的同一个列表，每次 rebuild 重新组装 */
    private final List<MsgCenterItemBean> itemBeen = new ArrayList<>();

    private List<MsgCenterItemBean> groupRows = new ArrayList<>();
    private final List<MsgCenterItemBean> bulkRows = new ArrayList<>();
    /** 分类区没有分类时显示的状态行类型（加载中 / 加载失败），0 为不显示 */
    private int groupStateType = VIEW_TYPE_LOADING;
    /** 公告区底部行类型（加载中 / 加载失败 / 到底），0 为不显示 */
    private int bulkFooterType = 0;

    private int bulkPage = 0;
    private boolean isBulkLoading = false;
    private boolean hasMoreBulk = true;

    private LoadMessageCategoryTask categoryTask;
    private BulkMsgTask bulkMsgTask;

    public static void enterWithRequestCode(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MessageCenterActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.activity_message_center);
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_message_center);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.ll_toolbar_left).setOnClickListener(this);

        rcvMsgCenter = (RecyclerView) findViewById(R.id.rcv_msg_center);
        rcvMsgCenter.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageCenterListAdapter(this, itemBeen);
        rcvMsgCenter.setAdapter(adapter);
        rcvMsgCenter.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && MessageCenterListAdapter.isScrollToBottomArea(recyclerView)) {
                    loadBulkMsg();
                }
            }
        });

        EventUtil.registerEventManger(this);

        showLocalMsgGroups();
        rebuild();
        loadMsgGroups();
        loadBulkMsg();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_toolbar_left) {
            finish();
        }
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_msg_msgCenter);
    }

    // ******** 消息分类 ********

    /**
     * 显示本地缓存的分类；没有缓存时保持当前状态行
     */
    private void showLocalMsgGroups() {
        List<MessageCategory> categories = MessageManager.getMessageCategory();
        if (categories.size() > 0) {
            groupRows = MessageCenterListAdapter.genItemBeen(categories);
            applyImUnreadCount();
        }
    }

    /**
     * 商家聊天分类的角标取本地记录的 IM 未读数
     */
    private void applyImUnreadCount() {
        int imUnread = SPManager.get(SPManager.MESSAGE_IM_UNREAD, 0);
        for (MsgCenterItemBean item : groupRows) {
            if ("merchant".equals(item.getItemType())) {
                item.setShowBadge(imUnread > 0);
                item.setBadge(imUnread > 0 ? String.valueOf(imUnread) : "");
            }
        }
    }

    private void loadMsgGroups() {
        if (categoryTask != null && categoryTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        categoryTask = new LoadMessageCategoryTask(new CategoryCallback(this));
        categoryTask.execute();
    }

    private static class CategoryCallback implements LoadMessageCategoryTask.AsyncInterfaceCallBack {
        private final WeakReference<MessageCenterActivity> mActivity;

        CategoryCallback(MessageCenterActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void gotMessageCategory(List<MessageCategory> list, boolean result, boolean isTokenTimeOut) {
            MessageCenterActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.onMsgGroupsLoaded(list, result, isTokenTimeOut);
        }
    }

    private void onMsgGroupsLoaded(List<MessageCategory> list, boolean result, boolean isTokenTimeOut) {
        if (isTokenTimeOut) {
            UserManager.goToLoginActivityByTokenTimeOut(this);
            groupStateType = groupRows.isEmpty() ? VIEW_TYPE_FAILED : 0;
        } else if (result && list != null) {
            groupRows = MessageCenterListAdapter.genItemBeen(list);
            applyImUnreadCount();
            groupStateType = 0;
        } else {
            // 失败时保留已显示的本地分类
            groupStateType = groupRows.isEmpty() ? VIEW_TYPE_FAILED : 0;
        }
        rebuild();
    }

    // ******** 群发公告 ********

    /**
     * 加载下一页公告；正在加载或已到底时不做任何事。加载失败的底部行点击时也调用这里重试。
     */
    public void loadBulkMsg() {
        if (isBulkLoading || !hasMoreBulk) {
            return;
        }
        isBulkLoading = true;
        bulkFooterType = VIEW_TYPE_BULK_LOADING_MORE;
        rebuild();
        bulkMsgTask = new BulkMsgTask(this, bulkPage + 1);
        bulkMsgTask.executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
    }

    private static class BulkMsgTask extends AsyncTask<Void, Void, List<MessageBulk>> {
        private final WeakReference<MessageCenterActivity> mActivity;
        private final int page;
        private Exception error;

        BulkMsgTask(MessageCenterActivity activity, int page) {
            mActivity = new WeakReference<>(activity);
            this.page = page;
        }

        @Override
        protected List<MessageBulk> doInBackground(Void... params) {
            try {
                Map<String, Object> data = MessageNetManager.getBulkMsgList(page);
                return MessageNetManager.parseBulkMsgDataMap(page, data);
            } catch (NormalException e) {
                error = e;
            } catch (Exception e) {
                LogUtils.e(TAG, e);
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<MessageBulk> list) {
            MessageCenterActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.onBulkMsgLoaded(page, list, error);
        }
    }

    private void onBulkMsgLoaded(int page, List<MessageBulk> list, Exception error) {
        isBulkLoading = false;
        if (error != null || list == null) {
            if (error instanceof NormalException && ProtocolUtil.INVALID_TOKEN.equals(((NormalException) error).getErrCode())) {
                UserManager.goToLoginActivityByTokenTimeOut(this);
            }
            // 第一页失败时显示本地缓存的公告
            if (page == 1 && bulkRows.isEmpty()) {
                bulkRows.addAll(MessageCenterListAdapter.genBulkItemBeen(MessageManager.getBulkMsgs()));
            }
            bulkFooterType = VIEW_TYPE_BULK_LOAD_MORE_FAILED;
            rebuild();
            return;
        }
        if (page == 1) {
            bulkRows.clear();
        }
        bulkRows.addAll(MessageCenterListAdapter.genBulkItemBeen(list));
        bulkPage = page;
        if (list.isEmpty()) {
            hasMoreBulk = false;
            bulkFooterType = VIEW_TYPE_BULK_END;
        } else {
            bulkFooterType = 0;
        }
        rebuild();
        if (hasMoreBulk) {
            // 内容不满一屏时不会滚动，直接继续加载
            rcvMsgCenter.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && MessageCenterListAdapter.isScrollToBottomArea(rcvMsgCenter)) {
                        loadBulkMsg();
                    }
                }
            });
        }
    }

    // ******** 列表 ********

    /**
     * 按 分类区（分类或状态行）、公告区（分隔行、公告、底部行）的顺序重新组装列表
     */
    private void rebuild() {
        itemBeen.clear();
        if (groupRows.isEmpty()) {
            int stateType = groupStateType;
            if (stateType == 0 && bulkRows.isEmpty() && bulkFooterType != VIEW_TYPE_BULK_LOADING_MORE) {
                stateType = VIEW_TYPE_NOTHING;
            }
            if (stateType != 0) {
                itemBeen.add(genTypeItem(stateType));
            }
        } else {
            itemBeen.addAll(groupRows);
        }
        if (!bulkRows.isEmpty()) {
            itemBeen.add(genTypeItem(VIEW_TYPE_BULK_DIV));
            itemBeen.addAll(bulkRows);
        }
        // 没有公告时不显示“到底了”
        if (bulkFooterType != 0 && !(bulkFooterType == VIEW_TYPE_BULK_END && bulkRows.isEmpty())) {
            itemBeen.add(genTypeItem(bulkFooterType));
        }
        adapter.notifyDataSetChanged();
    }

    private static MsgCenterItemBean genTypeItem(int viewType) {
        MsgCenterItemBean item = new MsgCenterItemBean();
        item.setViewType(viewType);
        return item;
    }

    // ******** 事件和返回结果 ********

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventReceived(MyEvent event) {
        if (event == null || !isRunning) {
            return;
        }
        if (EventUtil.EventTag.EVENT_NOTIFY_MESSAGE_CHANGED.equals(event.getEventId())) {
            showLocalMsgGroups();
            applyImUnreadCount();
            rebuild();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MESSAGE_LIST:
                // 分类内的消息已读数已更新到本地，先显示本地，再从服务端刷新
                showLocalMsgGroups();
                rebuild();
                loadMsgGroups();
                break;
            case REQUEST_CODE_CONVERSATIONS:
                MessageManager.syncIMMsgUnreadCount(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventUtil.unRegisterEventManger(this);
        if (bulkMsgTask != null) {
            bulkMsgTask.cancel(true);
        }
        super.onDestroy();
    }
}
