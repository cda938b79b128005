// Gateway stand-in: the message centre and push commands (MessageNetManager, AppNetManager's push config).
// Messages are GatewayState.messages (by accountId), each kept under the app's own field names: msgId,
// groupType (the category, e.g. "violation"), bizType / bizTypeName (the kind within it), msgType, msgObj,
// msgTitle, msgContent, msgTime, level ("1" important, "2" normal), readed ("1" unread, "2" read),
// useDetailLink, detailLink, detailTip. The category catalogue (messageCategories) and the public notices
// (messageNotices) are sections of stubs/data/gateway.json read here; a device's push settings start from
// settings.push and are kept in this class, as are the push bindings.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MessageCommands {

    /** message.notice.list 每页条数 */
    public static final int NOTICE_PAGE_SIZE = 10;
    /** queryUserMsgListByBizType 一次最多返回的条数 */
    public static final int MAX_LIST_SIZE = 100;

    static final String READ = "2";
    static final String UNREAD = "1";

    /** 推送设置的四个开关 (AppNetManager MSG_CONF_*) */
    static final String[] PUSH_FLAGS = {"switch", "detailSwitch", "sound", "shake"};
    /** 消息详情的字段, 详情接口全部返回 (QueryMessageDetailTask 逐个 getString) */
    static final String[] DETAIL_FIELDS = {"msgId", "groupType", "bizType", "bizTypeName", "msgType", "msgObj",
            "msgTitle", "msgContent", "msgTime", "level", "readed", "useDetailLink", "detailLink", "detailTip"};

    private final GatewayState state;
    /** 消息分类目录, in the order the centre lists them: bizType, bizTypeName, iconUrl, level */
    public final List<Map<String, Object>> categories = new ArrayList<>();
    /** 群发公告, newest first: id, msgTitle, msgSummary, iconUrl, targetUrl, updateTime */
    public final List<Map<String, Object>> notices = new ArrayList<>();
    /** 每台设备保存过的推送设置 (deviceId -> switch, detailSwitch, sound, shake as "1"/"0"); guarded by the state */
    public final Map<String, Map<String, String>> pushConfigs = new LinkedHashMap<>();
    /** 每台设备绑定的小米推送参数 (deviceId -> alias, pushRegId, pushVersion, deviceType); guarded by the state */
    public final Map<String, Map<String, String>> pushBindings = new LinkedHashMap<>();

    private static final Map<GatewayStub, MessageCommands> OF = Collections.synchronizedMap(new WeakHashMap<GatewayStub, MessageCommands>());

    /** The message commands of a gateway stand-in (its push settings and bindings), for tests. */
    public static MessageCommands of(GatewayStub gw) {
        return OF.get(gw);
    }

    public MessageCommands(GatewayStub gw) {
        this.state = gw.state();
        OF.put(gw, this);
        loadSeed(StubFiles.dataFile("gateway.json"));
        gw.on("appgw.service.message.biz.list", this::bizList);
        gw.on("appgw.service.message.notice.list", this::noticeList);
        gw.on("appgw.service.user.queryUserMsgListByBizType", this::queryUserMsgListByBizType);
        gw.on("appgw.service.user.updateMessagesReaded", this::updateMessagesReaded);
        gw.on("appgw.service.user.queryUserMsgDetail", this::queryUserMsgDetail);
        gw.on("appgw.service.user.queryMessagePushConfig", this::queryMessagePushConfig);
        gw.on("appgw.service.user.updateMessagePushConfig", this::updateMessagePushConfig);
        gw.on("appgw.service.message.bindXiaoMiPushParameters", this::bindXiaoMiPushParameters);
    }

    private void loadSeed(File file) {
        if (!file.isFile()) {
            return;
        }
        try {
            Map<String, Object> root = Json.map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            for (Object o : Json.list(root.get("messageCategories"))) {
                categories.add(Json.map(o));
            }
            for (Object o : Json.list(root.get("messageNotices"))) {
                notices.add(Json.map(o));
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed " + file + ": " + e, e);
        }
    }

    // ---------------------------------------------------------------- state helpers

    /** The account's messages of one category, newest first. */
    public List<Map<String, Object>> messagesIn(String accountId, String groupType) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> m : state.messagesOf(accountId)) {
                if (Json.str(m.get("groupType")).equals(groupType)) {
                    out.add(m);
                }
            }
        }
        Collections.sort(out, (a, b) -> Json.str(b.get("msgTime")).compareTo(Json.str(a.get("msgTime"))));
        return out;
    }

    /** The account's message with this id, or null. */
    public Map<String, Object> message(String accountId, String msgId) {
        synchronized (state) {
            for (Map<String, Object> m : state.messagesOf(accountId)) {
                if (Json.str(m.get("msgId")).equals(msgId)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** How many of the account's messages are unread (the Mine tab's message badge). */
    public int unreadCount(String accountId) {
        synchronized (state) {
            int n = 0;
            for (Map<String, Object> m : state.messagesOf(accountId)) {
                if (isUnread(m)) {
                    n++;
                }
            }
            return n;
        }
    }

    private static boolean isUnread(Map<String, Object> m) {
        return UNREAD.equals(Json.str(m.get("readed")));
    }

    /** A device's push settings (the seed's settings.push until the device saves its own). */
    public Map<String, String> pushConfig(String deviceId) {
        synchronized (state) {
            Map<String, String> conf = pushConfigs.get(deviceId);
            if (conf == null) {
                conf = new LinkedHashMap<>();
                Map<String, Object> defaults = Json.map(state.settings.get("push"));
                for (String flag : PUSH_FLAGS) {
                    String v = Json.str(defaults.get(flag));
                    conf.put(flag, v.isEmpty() ? "1" : v);
                }
            }
            return new LinkedHashMap<>(conf);
        }
    }

    private static int positiveInt(String value, String name) {
        try {
            int n = Integer.parseInt(value.trim());
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // 落到下面的 901
        }
        throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "参数错误: " + name);
    }

    // ---------------------------------------------------------------- handlers

    /**
     * message.biz.list, params {accountId} → {bizTypeList: [{bizType, bizTypeName, iconUrl, level,
     * msgContent, msgDate (of the category's newest message), unreadNumber}], unreadNumbers: {"1": unread
     * important, "2": unread normal}}.
     */
    Object bizList(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            String type = Json.str(c.get("bizType"));
            List<Map<String, Object>> msgs = messagesIn(accountId, type);
            int unread = 0;
            for (Map<String, Object> m : msgs) {
                if (isUnread(m)) {
                    unread++;
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("bizType", type);
            item.put("bizTypeName", Json.str(c.get("bizTypeName")));
            item.put("iconUrl", Json.str(c.get("iconUrl")));
            item.put("level", Json.str(c.get("level")));
            item.put("msgContent", msgs.isEmpty() ? "" : Json.str(msgs.get(0).get("msgContent")));
            item.put("msgDate", msgs.isEmpty() ? "" : Json.str(msgs.get(0).get("msgTime")));
            item.put("unreadNumber", String.valueOf(unread));
            list.add(item);
        }
        int important = 0;
        int normal = 0;
        for (Map<String, Object> m : state.messagesOf(accountId)) {
            if (isUnread(m)) {
                if ("1".equals(Json.str(m.get("level")))) {
                    important++;
                } else {
                    normal++;
                }
            }
        }
        Map<String, Object> unreadNumbers = new LinkedHashMap<>();
        unreadNumbers.put("1", String.valueOf(important));
        unreadNumbers.put("2", String.valueOf(normal));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bizTypeList", list);
        data.put("unreadNumbers", unreadNumbers);
        return data;
    }

    /**
     * message.notice.list, params {accountId, page} (from 1) → {msgList: that page of the notices,
     * NOTICE_PAGE_SIZE a page; empty past the end}.
     */
    Object noticeList(GatewayStub.Call call) {
        call.ownSession();
        int page = positiveInt(call.required("page"), "page");
        List<Map<String, Object>> msgList = new ArrayList<>();
        for (int i = (page - 1) * NOTICE_PAGE_SIZE; i < Math.min(notices.size(), page * NOTICE_PAGE_SIZE); i++) {
            Map<String, Object> n = notices.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[]{"id", "msgTitle", "msgSummary", "iconUrl", "targetUrl", "updateTime"}) {
                item.put(key, Json.str(n.get(key)));
            }
            msgList.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgList", msgList);
        return data;
    }

    /**
     * user.queryUserMsgListByBizType, params {accountId, size, bizType (the category)} → {messageList: the
     * category's newest `size` messages}; the app pages by asking for 10 more each time.
     */
    Object queryUserMsgListByBizType(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        int size = positiveInt(call.required("size"), "size");
        if (size > MAX_LIST_SIZE) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "参数错误: size");
        }
        List<Map<String, Object>> msgs = messagesIn(accountId, call.required("bizType"));
        List<Map<String, Object>> messageList = new ArrayList<>();
        for (Map<String, Object> m : msgs.subList(0, Math.min(size, msgs.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : DETAIL_FIELDS) {
                if (!"groupType".equals(key)) {
                    item.put(key, Json.str(m.get(key)));
                }
            }
            messageList.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messageList", messageList);
        return data;
    }

    /**
     * user.updateMessagesReaded, params {messageIds: "id;id;..."}: the account's messages with those ids
     * become read ("2"); ids that are not the account's are left alone → {updated: count}.
     */
    Object updateMessagesReaded(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        int updated = 0;
        boolean anyId = false;
        for (String id : call.param("messageIds").split(";")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            anyId = true;
            Map<String, Object> m = message(accountId, id.trim());
            if (m != null && isUnread(m)) {
                m.put("readed", READ);
                updated++;
            }
        }
        if (!anyId) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "缺少参数: messageIds");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updated", String.valueOf(updated));
        return data;
    }

    /** user.queryUserMsgDetail, params {accountId, messageId} → every DETAIL_FIELDS value of the account's message. */
    Object queryUserMsgDetail(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        Map<String, Object> m = message(accountId, call.required("messageId"));
        if (m == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "消息不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : DETAIL_FIELDS) {
            data.put(key, Json.str(m.get(key)));
        }
        return data;
    }

    /** user.queryMessagePushConfig, params {deviceId} → the device's {switch, detailSwitch, sound, shake}. */
    Object queryMessagePushConfig(GatewayStub.Call call) {
        call.session();
        return new LinkedHashMap<String, Object>(pushConfig(call.required("deviceId")));
    }

    /** user.updateMessagePushConfig, params {deviceId, switch, detailSwitch, sound, shake}, each "1" or "0". */
    Object updateMessagePushConfig(GatewayStub.Call call) {
        call.session();
        String deviceId = call.required("deviceId");
        Map<String, String> conf = new LinkedHashMap<>();
        for (String flag : PUSH_FLAGS) {
            String v = call.required(flag);
            if (!"1".equals(v) && !"0".equals(v)) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "参数错误: " + flag);
            }
            conf.put(flag, v);
        }
        synchronized (state) {
            pushConfigs.put(deviceId, conf);
        }
        return new LinkedHashMap<String, Object>(conf);
    }

    /**
     * message.bindXiaoMiPushParameters, params {alias, pushRegId, pushVersion, deviceType, deviceId}: binds the
     * device's push registration (the alias is what pushes are addressed to).
     */
    Object bindXiaoMiPushParameters(GatewayStub.Call call) {
        call.session();
        String deviceId = call.required("deviceId");
        Map<String, String> binding = new LinkedHashMap<>();
        binding.put("alias", call.required("alias"));
        binding.put("pushRegId", call.required("pushRegId"));
        binding.put("pushVersion", call.param("pushVersion"));
        binding.put("deviceType", call.param("deviceType"));
        synchronized (state) {
            pushBindings.put(deviceId, binding);
        }
        return new LinkedHashMap<String, Object>();
    }
}
