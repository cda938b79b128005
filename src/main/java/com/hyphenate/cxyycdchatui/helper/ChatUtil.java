package com.hyphenate.cxyycdchatui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.cxyycdchatui.ui.ChatActivity;
import com.hyphenate.cxyycdchatui.ui.ChatFragment;
import com.hyphenate.localim.LocalIm;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.hyphenate.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天模块对外的入口，包装环信 SDK：初始化、登录登出、会话未读数和最后一条消息、打开聊天页、
 * 在当前聊天中发送红包/分享违章/领取红包消息。SDK 的原生库不可用时改用内存 IM（LocalIm），两者都不可用时
 * isInitSuccess 为 false，调用方在调用其他方法前先检查它；各方法在未初始化时也只返回空结果或回调失败。
 * 登录结果在主线程回调。
 */
public class ChatUtil {
    private static final String TAG = "ChatUtil";

    /** 打开聊天页时传给 ChatActivity / ChatFragment 的参数 */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_NAME = "imName";
    public static final String EXTRA_USER_HEAD_URL = "headUrl";
    public static final String EXTRA_MY_HEAD_URL = "myHeadUrl";
    public static final String EXTRA_IM_EXTEND_PARAMS = "imExtendParams";
    /** 单聊 */
    public static final int CHAT_TYPE_SINGLE = 1;

    /** 自定义消息的类型扩展字段及取值 */
    public static final String MSG_ATTR_TYPE = "msgType";
    public static final String MSG_TYPE_PAY_RED_PACKET = "payRedPacket";
    public static final String MSG_TYPE_SHARE_VIOLATIONS = "shareViolations";
    public static final String MSG_TYPE_CONFIRM_RED_PACKET = "confirmRedPacket";

    private static volatile boolean initSuccess = false;
    /** 原生客户端不可用，消息走内存 IM */
    private static volatile boolean useLocalIm = false;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ChatFragment chatFragmentInstance;
    private static List<Map<String, Object>> chatMenus = new ArrayList<>();
    private static GoodsShortcutViolation goodsShortcutViolation;

    /**
     * 登录结果
     */
    public interface EaseLoginStatus {
        void success();

        void fail(String errorMessage);
    }

    /**
     * 初始化环信 SDK，应用启动时在主进程调用一次。原生库不可用等任何失败都只记录日志并返回 false。
     */
    public static synchronized boolean init(Context context) {
        if (initSuccess) {
            return true;
        }
        try {
            EMOptions options = new EMOptions();
            options.setAcceptInvitationAlways(false);
            options.setAutoLogin(true);
            EMClient.getInstance().init(context.getApplicationContext(), options);
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
            EMClient.getInstance().addConnectionListener(connectionListener);
            initSuccess = EMClient.getInstance().isSdkInited();
        } catch (Throwable t) {
            LogUtils.e(TAG, "IM sdk init failed: " + t);
            initSuccess = false;
        }
        if (!initSuccess) {
            LocalIm.addListener(new LocalIm.Listener() {
                @Override
                public void onMessageReceived(LocalIm.Message message) {
                    EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_MESSAGE_CHANGED_FROM_IM), false);
                }
            });
            useLocalIm = true;
            initSuccess = true;
        }
        return initSuccess;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * 收到新消息时通知应用更新未读数
     */
    private static final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_MESSAGE_CHANGED_FROM_IM), false);
        }
    };

    /**
     * 账号在其他设备登录或被移除时通知应用
     */
    private static final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int error) {
            if (error == EMError.USER_LOGIN_ANOTHER_DEVICE || error == EMError.USER_REMOVED
                    || error == EMError.USER_KICKED_BY_OTHER_DEVICE || error == EMError.USER_KICKED_BY_CHANGE_PASSWORD) {
                EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_IM_LOG_OUT), false);
            }
        }
    };

    /**
     * 登录；已用同一账号登录时直接成功。
     */
    public static void login(final String userName, final String password, final EaseLoginStatus status) {
        if (!initSuccess) {
            postFail(status, "");
            return;
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            postFail(status, "");
            return;
        }
        if (isLoggedInBefore() && userName.equalsIgnoreCase(getCurrentUser())) {
            postSuccess(status);
            return;
        }
        if (isLoggedInBefore()) {
            // 已登录其他账号时先退出再登录
            forceLogin(userName, password, status);
            return;
        }
        doLogin(userName, password, status);
    }

    /**
     * 退出当前账号（如有）后重新登录。
     */
    public static void forceLogin(final String userName, final String password, final EaseLoginStatus status) {
        if (!initSuccess) {
            postFail(status, "");
            return;
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            postFail(status, "");
            return;
        }
        if (!isLoggedInBefore()) {
            doLogin(userName, password, status);
            return;
        }
        if (useLocalIm) {
            LocalIm.logout();
            doLogin(userName, password, status);
            return;
        }
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                doLogin(userName, password, status);
            }

            @Override
            public void onError(int code, String error) {
                LogUtils.e(TAG, "logout before login failed: " + code + " " + error);
                doLogin(userName, password, status);
            }
        });
    }

    private static void doLogin(String userName, String password, final EaseLoginStatus status) {
        if (useLocalIm) {
            if (LocalIm.login(userName, password)) {
                postSuccess(status);
            } else {
                postFail(status, "用户名或密码错误");
            }
            return;
        }
        try {
            EMClient.getInstance().login(userName, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        EMClient.getInstance().chatManager().loadAllConversations();
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                    }
                    postSuccess(status);
                }

                @Override
                public void onError(int code, String error) {
                    if (code == EMError.USER_ALREADY_LOGIN) {
                        postSuccess(status);
                    } else {
                        postFail(status, error);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            postFail(status, e.getMessage());
        }
    }

    public static void logout() {
        if (!initSuccess) {
            return;
        }
        if (useLocalIm) {
            LocalIm.logout();
            return;
        }
        try {
            EMClient.getInstance().logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String error) {
                    LogUtils.e(TAG, "logout failed: " + code + " " + error);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    private static boolean isLoggedInBefore() {
        return useLocalIm ? LocalIm.currentUser() != null : EMClient.getInstance().isLoggedInBefore();
    }

    private static String getCurrentUser() {
        return useLocalIm ? LocalIm.currentUser() : EMClient.getInstance().getCurrentUser();
    }

    private static void postSuccess(final EaseLoginStatus status) {
        if (status == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                status.success();
            }
        });
    }

    private static void postFail(final EaseLoginStatus status, final String message) {
        if (status == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                status.fail(message == null ? "" : message);
            }
        });
    }

    /**
     * 会话最后一条消息和未读数：lastContent、lastTime（显示用）、unReadCounts（Integer）、lastTimeLong（Long）。
     * 会话不存在或没有消息时返回空 Map。
     */
    public static Map<String, Object> getConversationLastInfo(Context context, String imId) {
        Map<String, Object> info = new HashMap<>();
        if (!initSuccess || TextUtils.isEmpty(imId)) {
            return info;
        }
        if (useLocalIm) {
            LocalIm.Message last = LocalIm.lastMessage(imId);
            if (last != null) {
                info.put("unReadCounts", LocalIm.unreadCount(imId));
                info.put("lastContent", last.text);
                info.put("lastTime", DateUtils.getTimestampString(new Date(last.time)));
                info.put("lastTimeLong", last.time);
            }
            return info;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(imId.toLowerCase());
        if (conversation == null) {
            return info;
        }
        info.put("unReadCounts", conversation.getUnreadMsgCount());
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            long msgTime = lastMessage.getMsgTime();
            info.put("lastContent", getMessageDigest(lastMessage));
            info.put("lastTime", DateUtils.getTimestampString(new Date(msgTime)));
            info.put("lastTimeLong", msgTime);
        }
        return info;
    }

    private static String getMessageDigest(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return message.getBody() instanceof EMTextMessageBody
                        ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    /**
     * 与商家会话的未读消息数。当前登录的不是 myImId 对应账号时，本地没有该账号的会话，返回 0。
     */
    public static int getUnReadMessageCounts(String shopImId, String myImId) {
        if (!initSuccess || TextUtils.isEmpty(shopImId)) {
            return 0;
        }
        if (!TextUtils.isEmpty(myImId) && !myImId.equalsIgnoreCase(getCurrentUser())) {
            return 0;
        }
        if (useLocalIm) {
            return LocalIm.unreadCount(shopImId);
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(shopImId.toLowerCase());
        return conversation == null ? 0 : conversation.getUnreadMsgCount();
    }

    /**
     * 打开与商家的聊天页，带上聊天功能菜单和违章快捷入口。当前未用 user 登录时先登录。
     *
     * @param imId        商家环信 id
     * @param imName      商家名称
     * @param headUrl     商家头像
     * @param imExtParams 扩展参数（json），随聊天页传给 H5
     * @param user        用户环信账号
     * @param pwd         用户环信密码
     * @param userHead    用户头像
     * @param menus       功能菜单（iconUrl、title、type、umengEvent、rspUrl、actionType）
     * @param violation   违章快捷入口，可为 null
     * @param reqCode     聊天页请求码
     */
    public static void startChatMenu(final Activity activity, final String imId, final String imName, final String headUrl,
                                     final String imExtParams, String user, String pwd, final String userHead,
                                     List<Map<String, Object>> menus, GoodsShortcutViolation violation, final int reqCode) {
        if (!initSuccess || activity == null || TextUtils.isEmpty(imId)) {
            return;
        }
        chatMenus = menus == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(menus);
        goodsShortcutViolation = violation;
        final Runnable open = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra(EXTRA_USER_ID, imId);
                intent.putExtra(EXTRA_CHAT_TYPE, CHAT_TYPE_SINGLE);
                intent.putExtra(EXTRA_USER_NAME, imName);
                intent.putExtra(EXTRA_USER_HEAD_URL, headUrl);
                intent.putExtra(EXTRA_MY_HEAD_URL, userHead);
                intent.putExtra(EXTRA_IM_EXTEND_PARAMS, imExtParams);
                activity.startActivityForResult(intent, reqCode);
            }
        };
        if (isLoggedInBefore() && !TextUtils.isEmpty(user) && user.equalsIgnoreCase(getCurrentUser())) {
            open.run();
        } else {
            login(user, pwd, new EaseLoginStatus() {
                @Override
                public void success() {
                    open.run();
                }

                @Override
                public void fail(String errorMessage) {
                    ToastUtil.toastFree(errorMessage);
                }
            });
        }
    }

    /**
     * 当前打开的聊天页 fragment，页面关闭时置 null
     */
    public static void setChatFragmentInstance(ChatFragment fragment) {
        chatFragmentInstance = fragment;
    }

    /**
     * 当前聊天页的功能菜单
     */
    public static List<Map<String, Object>> getChatMenus() {
        return chatMenus;
    }

    /**
     * 当前聊天页的违章快捷入口，可能为 null
     */
    public static GoodsShortcutViolation getGoodsShortcutViolation() {
        return goodsShortcutViolation;
    }

    /**
     * 在当前聊天中发送支付红包消息，paras 的各项作为消息扩展字段
     */
    public static void sendPayRedPacket(Map<String, Object> paras) {
        sendExtMessage(MSG_TYPE_PAY_RED_PACKET, "[红包]", paras);
    }

    /**
     * 在当前聊天中发送分享违章消息
     */
    public static void sendShareViolations(Map<String, Object> paras) {
        sendExtMessage(MSG_TYPE_SHARE_VIOLATIONS, "[违章分享]", paras);
    }

    /**
     * 在当前聊天中发送领取红包消息
     */
    public static void sendConfirmRedPacket(Map<String, Object> paras) {
        sendExtMessage(MSG_TYPE_CONFIRM_RED_PACKET, "[领取红包]", paras);
    }

    /**
     * 当前聊天对象：优先取聊天页 fragment 的参数，其次取聊天页
     */
    private static String getCurrentChatUser() {
        ChatFragment fragment = chatFragmentInstance;
        if (fragment != null && fragment.getArguments() != null) {
            String userId = fragment.getArguments().getString(EXTRA_USER_ID);
            if (!TextUtils.isEmpty(userId)) {
                return userId;
            }
        }
        ChatActivity activity = ChatActivity.activityInstance;
        return activity == null ? null : activity.getToChatUsername();
    }

    private static void sendExtMessage(String msgType, String defaultText, Map<String, Object> paras) {
        if (!initSuccess) {
            return;
        }
        String to = getCurrentChatUser();
        if (TextUtils.isEmpty(to)) {
            LogUtils.e(TAG, "no chat is open, " + msgType + " not sent");
            return;
        }
        Map<String, Object> attrs = paras == null ? new HashMap<String, Object>() : paras;
        Object content = attrs.containsKey("content") ? attrs.get("content") : attrs.get("title");
        String text = content == null || TextUtils.isEmpty(content.toString()) ? defaultText : content.toString();
        if (useLocalIm) {
            Map<String, Object> ext = new HashMap<>(attrs);
            ext.put(MSG_ATTR_TYPE, msgType);
            if (LocalIm.currentUser() != null && LocalIm.send(LocalIm.currentUser(), to, text, ext) != null) {
                EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_MESSAGE_CHANGED_FROM_IM), false);
            }
            return;
        }
        try {
            EMMessage message = EMMessage.createTxtSendMessage(text, to.toLowerCase());
            message.setAttribute(MSG_ATTR_TYPE, msgType);
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                setAttribute(message, entry.getKey(), entry.getValue());
            }
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_MESSAGE_CHANGED_FROM_IM), false);
                }

                @Override
                public void onError(int code, String error) {
                    LogUtils.e(TAG, "send message failed: " + code + " " + error);
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    private static void setAttribute(EMMessage message, String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null || MSG_ATTR_TYPE.equals(key)) {
            return;
        }
        if (value instanceof Boolean) {
            message.setAttribute(key, (Boolean) value);
        } else if (value instanceof Integer) {
            message.setAttribute(key, (Integer) value);
        } else if (value instanceof Long) {
            message.setAttribute(key, (Long) value);
        } else if (value instanceof Number) {
            message.setAttribute(key, ((Number) value).doubleValue());
        } else if (value instanceof Map) {
            message.setAttribute(key, new JSONObject((Map) value));
        } else if (value instanceof Collection) {
            message.setAttribute(key, new JSONArray((Collection) value));
        } else {
            message.setAttribute(key, value.toString());
        }
    }
}
