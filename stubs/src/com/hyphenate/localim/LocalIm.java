// Stand-in for the Hyphenate IM server and this device's IM client, used by the chat module's ChatUtil when the
// SDK's native client (libhyphenate.so) can't load. Everything is in memory for the session: accounts (user id and
// password, registered by whoever hands them out, e.g. the gateway), the messages between two users, and for each
// user the unread ones. User ids are compared without case, as the SDK does. A test sends a shop's message with
// send(shopImId, userImId, text, null); the logged-in user's listeners hear of messages sent to them.
package com.hyphenate.localim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalIm {

    /** 一条消息 */
    public static final class Message {
        public final String from;
        public final String to;
        public final String text;
        public final long time;
        /** 扩展字段 (msgType 等) */
        public final Map<String, Object> attrs;
        boolean unread;

        Message(String from, String to, String text, long time, Map<String, Object> attrs) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = time;
            this.attrs = attrs;
        }
    }

    /** 当前登录用户收到消息 */
    public interface Listener {
        void onMessageReceived(Message message);
    }

    private static final Map<String, String> accounts = new HashMap<>();
    /** 两人之间的消息, key 为两个 id 排序后以 "|" 相连 */
    private static final Map<String, List<Message>> conversations = new LinkedHashMap<>();
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static String currentUser;
    private static long lastTime;

    private LocalIm() {
    }

    private static String norm(String id) {
        return id == null ? "" : id.trim().toLowerCase();
    }

    private static String key(String a, String b) {
        String x = norm(a);
        String y = norm(b);
        return x.compareTo(y) <= 0 ? x + "|" + y : y + "|" + x;
    }

    // ---------------------------------------------------------------- server

    /** 在服务端开户或改密码 */
    public static synchronized void register(String user, String password) {
        accounts.put(norm(user), password);
    }

    /**
     * 发送一条消息: 存入两人的会话, 对接收方记为未读; 接收方正是本机登录用户时通知监听者.
     * 发送方或接收方不是服务端账号时不发送, 返回 null.
     */
    public static Message send(String from, String to, String text, Map<String, Object> attrs) {
        Message m;
        boolean toMe;
        synchronized (LocalIm.class) {
            if (!accounts.containsKey(norm(from)) || !accounts.containsKey(norm(to)) || text == null) {
                return null;
            }
            // 同一毫秒内的消息也保持先后
            long now = Math.max(System.currentTimeMillis(), lastTime + 1);
            lastTime = now;
            m = new Message(norm(from), norm(to), text, now,
                    attrs == null ? new HashMap<String, Object>() : new HashMap<>(attrs));
            m.unread = true;
            conversations.computeIfAbsent(key(from, to), k -> new ArrayList<>()).add(m);
            toMe = norm(to).equals(currentUser);
        }
        if (toMe) {
            for (Listener l : listeners) {
                l.onMessageReceived(m);
            }
        }
        return m;
    }

    /** 两人之间的全部消息, 按时间先后 (副本) */
    public static synchronized List<Message> history(String a, String b) {
        List<Message> list = conversations.get(key(a, b));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /** 清空账号、消息和登录状态 (新的会话) */
    public static synchronized void reset() {
        accounts.clear();
        conversations.clear();
        currentUser = null;
    }

    // ---------------------------------------------------------------- client

    /** 登录; 账号不存在或密码不对时返回 false */
    public static synchronized boolean login(String user, String password) {
        String pwd = accounts.get(norm(user));
        if (pwd == null || !pwd.equals(password)) {
            return false;
        }
        currentUser = norm(user);
        return true;
    }

    public static synchronized void logout() {
        currentUser = null;
    }

    /** 当前登录用户, 未登录为 null */
    public static synchronized String currentUser() {
        return currentUser;
    }

    /** 当前用户与 peer 的会话中未读的消息数 */
    public static synchronized int unreadCount(String peer) {
        if (currentUser == null) {
            return 0;
        }
        int n = 0;
        for (Message m : history(currentUser, peer)) {
            if (m.unread && m.to.equals(currentUser)) {
                n++;
            }
        }
        return n;
    }

    /** 当前用户与 peer 的最后一条消息, 没有时为 null */
    public static synchronized Message lastMessage(String peer) {
        if (currentUser == null) {
            return null;
        }
        List<Message> list = history(currentUser, peer);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** 当前用户已读与 peer 的全部消息 */
    public static synchronized void markAllRead(String peer) {
        if (currentUser == null) {
            return;
        }
        List<Message> list = conversations.get(key(currentUser, peer));
        if (list == null) {
            return;
        }
        for (Message m : list) {
            if (m.to.equals(currentUser)) {
                m.unread = false;
            }
        }
    }

    public static void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
