package com.talvalio.common.easeChat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.OnDataGotCallback;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.hyphenate.cxyycdchatui.helper.ChatUtil;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.http.network.EaseChatNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.util.AppStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseChatUtil {
    private static final String TAG = EaseChatUtil.class.getSimpleName();
    private static String EVENT_ID_SHARE_VIOLATION = "imShareVialotion";//分享违章的event id

    /**
     * Background task that reports a chat start for one IM user name; with no argument it returns
     * false and makes no network call.
     */
    private static class ChatReportTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (params == null || params.length == 0) {
                return false;
            }
            return EaseChatNetManager.chatReport(params[0]);
        }
    }

    /**
     * Static, so it holds the shop of the latest startChat across all instances; getRedPacketParam
     * and getShopImId read it after the chat page has opened.
     */
    private static EaseShop mEaseShop;
    private StartImCallback mStartImCallback;
    private int mReqCode;
    /**
     * Callback, request code and these flags are per-instance state, so one instance should start
     * only one chat at a time or a later call overwrites the earlier one's callback.
     */
    private boolean msShowLoadingPd = true;
    private boolean needForceLogin = false;//是否需要退出当前登录环信账号重新登录


    /**
     * Shared entry point for both public variants, which set the flags first. A user who is not
     * logged in is sent to login with request code 111 and the callback fails with an empty
     * message.
     */
    private void startChat(Activity activity, EaseShop shop, StartImCallback callback, int RequstCode) {
        mStartImCallback = callback;
        mReqCode = RequstCode;

        String accountId = UserManager.getUser().getAccountId();
        if (!UserManager.isLogined()) {
            UserManager.goToLoginActivity(activity, 111);
            if (mStartImCallback != null) {
                mStartImCallback.fail("");
            }
            return;
        }

        mEaseShop = shop;
        fetchConnectionShopInfo(accountId, activity);
        AppStatistics.onEvent(R.string.event_cxyapp_e_im_hxStartChat);
    }

    /**
     * 启动和商家聊天
     *
     * @param activity        上下文
     * @param shop            聊天店铺
     * @param showLoadingPd   是否显示加载框
     * @param callback        回调
     * @param RequstCode      聊天页请求码
     */
    public void startChat(Activity activity, EaseShop shop, boolean showLoadingPd, StartImCallback callback, int RequstCode) {
        // Both flags are reset on every call so a previous call's choice does not carry over.
        msShowLoadingPd = showLoadingPd;
        needForceLogin = false;
        startChat(activity, shop, callback, RequstCode);
    }

    /**
     * 启动和商家聊天
     *
     * @param activity        上下文
     * @param shop            聊天店铺
     * @param showLoadingPd   是否显示加载框
     * @param callback        回调
     * @param RequstCode      聊天页请求码
     */
    public void startChatAfterLogin(Activity activity, EaseShop shop, boolean showLoadingPd, StartImCallback callback, int RequstCode) {
        msShowLoadingPd = showLoadingPd;
        // True makes loginAndStartChat use forceLogin instead of a normal login.
        needForceLogin = true;
        startChat(activity, shop, callback, RequstCode);
    }

    private void fetchConnectionShopInfo(String accountId, final Activity activity) {
        FetchEaseCallback callback = new FetchEaseCallback() {
            @Override
            public void FetchSuccess(Object... objs) {
                // objs[0] is always the IM user; an optional objs[1] is a shop whose head URL, IM
                // id and name overwrite the static shop's fields.
                EaseUser easeUser = (EaseUser) objs[0];
                if (objs.length > 1) {
                    EaseShop shop = (EaseShop) objs[1];
                    mEaseShop.setHeadUrl(shop.getHeadUrl());
                    mEaseShop.setImId(shop.getImId());
                    mEaseShop.setImName(shop.getImName());
                }
                easeUser.setHeadUrl(UserManager.getUser().getImage());
                List<EaseChatConfig> easeChatConfigs = new ArrayList();
                // Fills the list from cache or storage and returns true when a refresh is due, so
                // an empty list or a due refresh both go to the network.
                boolean needNetWork = new EaseInfo().getEaseChatConfigInfo(easeChatConfigs);
                if (easeChatConfigs.size() > 0 && !needNetWork) {//缓存配置可用时直接登录，否则重新获取配置
                    loginAndStartChat(easeUser, easeChatConfigs, activity);
                } else {
                    fetchEaseChatConfigs(activity);
                }
            }

            @Override
            public void FetchSuccess(List objs) {

            }

            @Override
            public void FetchFalse(String error) {
                if (mStartImCallback != null) {
                    mStartImCallback.fail(error);
                }
            }

            @Override
            public void tokenInvalid() {
                if (mStartImCallback != null) {
                    mStartImCallback.fail("");
                }
                UserManager.goToLoginActivity(activity, 111);
            }
        };

        // Without a working IM SDK no request is made and the caller gets the init error text.
        if (ChatUtil.isInitSuccess()) {
            EaseInfo easeInfo = new EaseInfo();
            easeInfo.fetchConnectionShopInfo(accountId, mEaseShop, activity, msShowLoadingPd, callback);
        } else {
            if (mStartImCallback != null) {
                mStartImCallback.fail(MainApplication.getStringById(R.string.im_init_error));
            }
        }
    }

    /**
     * 获取配置
     */
    private void fetchEaseChatConfigs(final Activity activity) {
        FetchEaseCallback callback = new FetchEaseCallback() {
            @Override
            public void FetchSuccess(List objs) {
                EaseInfo easeInfo = new EaseInfo();
                // On this path the IM user comes from local storage, not from the shop lookup.
                EaseUser easeUser = easeInfo.getEaseUser(UserManager.getUser().getAccountId());
                easeUser.setHeadUrl(UserManager.getUser().getImage());
                loginAndStartChat(easeUser, objs, activity);
            }

            @Override
            public void FetchSuccess(Object... objs) {

            }

            @Override
            public void FetchFalse(String error) {
                if (mStartImCallback != null) {
                    mStartImCallback.fail(error);
                }
            }

            @Override
            public void tokenInvalid() {
                if (mStartImCallback != null) {
                    mStartImCallback.fail("");
                }
                UserManager.goToLoginActivity(activity, 111);
            }
        };

        if (ChatUtil.isInitSuccess()) {
            new EaseInfo().FetchChatConfigInfo(activity, msShowLoadingPd, callback);
        } else {
            if (mStartImCallback != null) {
                mStartImCallback.fail(MainApplication.getStringById(R.string.im_init_error));
            }
        }
    }

    /**
     * 登录，并开启聊天
     *
     * @param easeUser
     * @param easeChatConfigs
     * @param activity
     */
    private void loginAndStartChat(final EaseUser easeUser, final List<EaseChatConfig> easeChatConfigs, final Activity activity) {
        // Returns without calling the callback when the SDK is not ready.
        if (!ChatUtil.isInitSuccess()) {
            return;
        }
        if (!needForceLogin) {
            ChatUtil.EaseLoginStatus callee = new ChatUtil.EaseLoginStatus() {
                @Override
                public void success() {
                    // The caller is told of success before the chat page is built, so it may still
                    // not open if the activity stops running.
                    if (mStartImCallback != null) {
                        mStartImCallback.success();
                    }
                    enterChat(easeUser, easeChatConfigs, activity);
                }

                @Override
                public void fail(String errorMessage) {
                    if (mStartImCallback != null) {
                        mStartImCallback.fail(errorMessage);
                    }
                }
            };
            ChatUtil.login(easeUser.getName(), easeUser.getPassword(), callee);
        } else {
            forceLogin(easeUser.getName(), easeUser.getPassword(), new ChatUtil.EaseLoginStatus() {
                @Override
                public void success() {
                    if (mStartImCallback != null) {
                        mStartImCallback.success();
                    }
                    enterChat(easeUser, easeChatConfigs, activity);
                }

                @Override
                public void fail(String errorMessage) {
                    if (mStartImCallback != null) {
                        mStartImCallback.fail(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * 进入会话界面
     *
     * @param easeUser
     * @param easeChatConfigs
     * @param activity
     */
    private void enterChat(final EaseUser easeUser, final List<EaseChatConfig> easeChatConfigs, final Activity activity) {
        ChatReportTask task = new ChatReportTask();
        task.execute(easeUser.getName());

        List<Map<String, Object>> menuChats = new ArrayList<>();

        String violationsRspUrl = "";
        for (EaseChatConfig chatConfig : easeChatConfigs) {
            Map<String, Object> menuChat = new HashMap<>();
            menuChat.put("iconUrl", chatConfig.getIconUrl());
            menuChat.put("title", chatConfig.getTitle());
            menuChat.put("type", chatConfig.getType());
            String umengEvent = chatConfig.getUmengEvent();
            menuChat.put("umengEvent", umengEvent);
            menuChat.put("rspUrl", chatConfig.getRspUrl());
            menuChat.put("actionType", chatConfig.getActionType());
            menuChats.add(menuChat);

            // Identifies which config's rspUrl becomes the violation action URL; the loop does not
            // stop, so the last matching config wins.
            if (EVENT_ID_SHARE_VIOLATION.equals(umengEvent)) {
                violationsRspUrl = chatConfig.getRspUrl();
            }
        }

        // && binds tighter than ||: the chat opens only for a BaseActivity or BaseFragmentActivity
        // whose isRunning is true; any other activity type counts as finishing.
        boolean isFinishing = !((activity instanceof BaseActivity) && ((BaseActivity) activity).isRunning ||
                (activity instanceof BaseFragmentActivity) && ((BaseFragmentActivity) activity).isRunning);


        if (isFinishing) {   //如果activity未在运行，则不显示会话界面
            return;
        }

        if (ChatUtil.isInitSuccess()) {
            genGoodsShortcut(activity, violationsRspUrl, new com.drarinor.applib.interfaces.OnDataGotCallback<GoodsShortcutViolation>() {
                @Override
                public void onFinish(@Nullable GoodsShortcutViolation violation) {
                    ChatUtil.startChatMenu(activity, mEaseShop.getImId(), mEaseShop.getImName(), mEaseShop.getHeadUrl(), mEaseShop.getIMExtendParams(), easeUser.getName(), easeUser.getPassword(), easeUser.getHeadUrl(), menuChats, violation, mReqCode);
                }
            });         //聊天
        } else {
            ToastUtil.toastFree(R.string.im_init_error);
        }
    }

    private void genGoodsShortcut(Activity activity, String violationsRspUrl, @NonNull final com.drarinor.applib.interfaces.OnDataGotCallback<GoodsShortcutViolation> callback) {
        // Only the violation-handling topic gets a shortcut; for any other shop the callback runs
        // at once on the calling thread with null.
        if (mEaseShop == null || !ChatTopic.WZBL.equals(mEaseShop.getTopic())) {
            callback.onFinish(null);
            return;
        }

        new AsyncTask<Void, Void, GoodsShortcutViolation>() {
            CxyProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // pd stays null when the activity is finishing, which the null check in
                // onPostExecute covers.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = ProgressDialogManager.show(activity, true);
                        }
                    });
                }
            }

            @Override
            protected GoodsShortcutViolation doInBackground(Void... params) {//允许快捷违章，获取shareId
                if (mEaseShop == null) {
                    return null;
                }

                GoodsShortcutViolation goodsShortcutViolation = null;
                List<Car> cars = CarManager.getCars();
                // Picks the shortcut from outlines of the user's cars that have pending
                // violations, pending ids and a share id.
                if (cars.size() > 0) {

                    List<ViolationOutline> violationOutlineList = ViolationOutlineManager.getAll();
                    for (Car car : cars) {
                        for (ViolationOutline vo : violationOutlineList) {
                            //匹配同一辆车
                            if (vo.getCarId().equals(car.getCarId())) {
                                //判断是否有违章
                                int violationCount = CastUtil.cast(vo.getWaitHandleCount(), 0);
                                if (violationCount > 0) {
                                    //获取违章ids，多个id使用逗号分隔拼成一个字符串
                                    List<String> ids = vo.getWaitHandleIds();
                                    if (ids != null && ids.size() > 0) {
                                        StringBuilder sb = new StringBuilder();
                                        for (String id : ids) {
                                            // Joins the pending ids with commas, e.g. ["a", "b",
                                            // "c"] becomes "a,b,c".
                                            sb.append(sb.length() > 0 ? "," : "")
                                                    .append(id);
                                        }

                                        String shareId;
                                        try {
                                            shareId = EaseChatNetManager.getViolationsShareId(car.getCarId(), car.getCarnumber(), sb.toString());
                                        } catch (NormalException e) {
                                            LogUtils.e(TAG, e);
                                            // A failed or empty share-id lookup moves on to the
                                            // next outline of the same car.
                                            continue;
                                        }

                                        //未获取到shareId则跳过
                                        if (TextUtils.isEmpty(shareId)) {
                                            continue;
                                        }

                                        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("imViolationShareMsgActionUrl");
                                        if (setting == null) {
                                            // These breaks, like the one after a success, leave
                                            // only the outline loop; the car loop goes on, so a
                                            // later car that qualifies replaces an earlier result.
                                            break;
                                        }
                                        String baseUrl = setting.getModelValue();
                                        if (TextUtils.isEmpty(baseUrl)) {
                                            break;
                                        }
                                        // The share id is appended as is, e.g. base URL "…?id="
                                        // and share id "42" give "…?id=42".
                                        String shareMsgJumpUrl = baseUrl + shareId;

                                        goodsShortcutViolation = new GoodsShortcutViolation();
                                        // toString gives the topic code, not the display name.
                                        goodsShortcutViolation.setType(ChatTopic.WZBL.toString());
                                        goodsShortcutViolation.setActionUrl(violationsRspUrl);
                                        goodsShortcutViolation.setShareMsgJumpUrl(shareMsgJumpUrl);
                                        goodsShortcutViolation.setShareId(shareId);
                                        goodsShortcutViolation.setCarId(car.getCarId());
                                        goodsShortcutViolation.setCarNumber(car.getCarnumber());
                                        // The count is sent as a string, e.g. 3 becomes "3".
                                        goodsShortcutViolation.setViolationCount(String.valueOf(violationCount));
                                        goodsShortcutViolation.setFine(vo.getTotalFine());
                                        goodsShortcutViolation.setDeductPoints(vo.getTotalDegree());

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                return goodsShortcutViolation;
            }

            @Override
            protected void onPostExecute(GoodsShortcutViolation goodsShortcutViolation) {
                super.onPostExecute(goodsShortcutViolation);

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                callback.onFinish(goodsShortcutViolation);
            }
        }.execute();
    }

    /**
     * 跳转对话列表页面
     *
     * @param activity 跳转来源
     */
    public void startConverstions(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ConversationsActivity.class);
        // Request code 130 identifies the return from the conversation list.
        activity.startActivityForResult(intent, 130);
    }


    /**
     * 发送支付红包消息
     *
     * @param paras 必传字段见函数
     */
    public static void sendPayRedPacket(Map<String, Object> paras) {
        ChatUtil.sendPayRedPacket(paras);
    }

    /**
     * 发送分享违章消息
     *
     * @param paras 必传字段见函数
     */
    public static void sendShareViolations(Map<String, Object> paras) {
        ChatUtil.sendShareViolations(paras);
    }

    /**
     * 发送领取红包消息
     *
     * @param paras 必传字段见函数
     */
    public static void sendConfirmRedPacket(Map<String, Object> paras) {
        ChatUtil.sendConfirmRedPacket(paras);
    }

    /**
     * 获取红包参数
     * businessId：商家id
     * businessName:商家名称
     * businessHeadUrl:商家头像
     * shopId:店铺id
     */
    public static Map<String, String> getRedPacketParam() {
        Map<String, String> map = new HashMap<>();
        // Empty map when no chat has been started yet.
        if (mEaseShop != null) {
            map.put("businessId", mEaseShop.getImId());
            map.put("businessHeadUrl", mEaseShop.getHeadUrl());
            map.put("businessName", mEaseShop.getImName());
            map.put("shopId", mEaseShop.getShopId());
        }

        return map;
    }

    /**
     * 获取会话最近聊天信息
     *
     * @param conversations 需要获取信息的会话
     * @return 是否获取成功
     */
    public static boolean getConversationLastInfo(List<Conversation> conversations) {
        // Returns false without touching the list when the SDK is not ready.
        if (!ChatUtil.isInitSuccess()) {
            return false;
        }

        boolean useAsync = true;
        MainApplication mainApplication = MainApplication.getContext();

        try {
            Map<String, Object> lastInfo;
            for (Conversation conversation : conversations) {
                lastInfo = ChatUtil.getConversationLastInfo(mainApplication, conversation.getShopIMId());
                String lastContent = conversation.getLastChatContent();
                String lastTime = conversation.getLastChatTime();
                int unReadCounts = 0;
                long lastTimeLong = 0;
                // Content and time keep their stored values when the SDK has none, but unread
                // count and numeric time fall back to 0.
                if (lastInfo.containsKey("lastContent")) {
                    lastContent = StringUtil.nullToEmpty(lastInfo.get("lastContent"));
                }

                if (lastInfo.containsKey("lastTime")) {
                    lastTime = StringUtil.nullToEmpty(lastInfo.get("lastTime"));
                }

                if (lastInfo.containsKey("unReadCounts")) {
                    unReadCounts = (Integer) lastInfo.get("unReadCounts");
                }

                if (lastInfo.containsKey("lastTimeLong")) {
                    lastTimeLong = (Long) lastInfo.get("lastTimeLong");
                }

                conversation.setLastChatTime(lastTime);
                conversation.setLastChatContent(lastContent);
                conversation.setUnReadCounts(unReadCounts);
                conversation.setLastChatTimeLong(lastTimeLong);
            }


        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            useAsync = false;
        }

        return useAsync;
    }

    /**
     * The callback may be null only when the SDK is not ready; every other path calls it directly.
     */
    public void getUnReadMessageCounts(final GetUnReadMessageCounts callback) {
        if (!ChatUtil.isInitSuccess()) {
            if (callback != null) {
                callback.getFail();
            }
            return;
        }

        FetchEaseCallback ec = new FetchEaseCallback() {
            @Override
            public void FetchSuccess(List objs) {
                int totalUnReadCounts = 0;
                if (objs != null && objs.size() > 0) {
                    for (Object obj : objs) {
                        Conversation conversation = (Conversation) obj;
                        // Sums unread counts over all conversations, e.g. 2, 0 and 5 give 7.
                        totalUnReadCounts += ChatUtil.getUnReadMessageCounts(conversation.getShopIMId(), conversation.getMyImId());
                    }
                }
                callback.getSuccess(totalUnReadCounts);
            }

            @Override
            public void FetchSuccess(Object... objs) {

            }

            @Override
            public void FetchFalse(String error) {
                callback.getFail();
            }

            @Override
            public void tokenInvalid() {
                callback.tokenInvalid();
            }
        };
        ConversationsTask task = new ConversationsTask(ec);
        task.execute();
    }

    /**
     * 获取商家ImId
     */
    public static String getShopImId() {
        return mEaseShop == null ? "" : mEaseShop.getImId();
    }

    /**
     * 获取用户ImId
     */
    public static String getUserImId() {
        // Empty string when the SDK is not ready or no account is logged in.
        String userImId = "";
        if (!ChatUtil.isInitSuccess()) {
            return userImId;
        }

        String accountId = UserManager.getUser().getAccountId();

        if (TextUtils.isEmpty(accountId)) {
            return userImId;
        }
        EaseInfo easeInfo = new EaseInfo();
        EaseUser easeUser = easeInfo.getEaseUser(accountId);
        userImId = easeUser.getName();

        return userImId;
    }

    /**
     * 其他地方触发登出逻辑
     */
    public static void logout() {
        if (ChatUtil.isInitSuccess()) {
            ChatUtil.logout();
        }
    }

    /**
     * Without a working SDK the status gets the init error text instead of a login attempt.
     */
    public static void forceLogin(String userId, String ImUserPassWord, final ChatUtil.EaseLoginStatus status) {
        if (ChatUtil.isInitSuccess()) {
            ChatUtil.forceLogin(userId, ImUserPassWord, status);
        } else if (status != null) {
            status.fail(MainApplication.getStringById(R.string.im_init_error));
        }
    }

    static public interface StartImCallback {
        void success();

        void fail(String errorMessage);
    }

    static public interface GetUnReadMessageCounts {
        void getSuccess(int unReadMsgCount);

        void getFail();

        void tokenInvalid();
    }

    public enum ChatTopic {
        WZBL("wzbl", "违章办理"),
        QCYH("qcyh", "汽车养护");

        private ChatTopic(String topic, String name) {
            this.topic = topic;
            this.name = name;
        }

        private String topic;
        private String name;

        public String getName() {
            return name;
        }

        /**
         * Only "wzbl" maps to WZBL; any other value, null included, maps to QCYH.
         */
        public static ChatTopic parse(String name) {
            if (WZBL.topic.equals(name)) {
                return WZBL;
            } else {
                return QCYH;
            }
        }

        @Override
        public String toString() {
            return topic;
        }
    }
}
